/*
 * Checks the SAX handlers that read a model file. ActivityListReader, ArcListReader and
 * DiagramReader run in the three passes that Processor uses, and Processor's searches find the
 * activities at each end of a concept. Sink is the single-pass handler that XMLAnalyzer uses. Two
 * inline models cover a join breakdown and text delivered in pieces, and data/A11.xml covers a
 * split inside diagram 45.
 */
package xmlReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.Activity;
import model.Arc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import torvirix.Place;

public class ReadersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The path is relative, so the tests expect the project root as their working folder.
	 */
	static final File A11 = new File("data/A11.xml");

	// concept 7 leaves activities 2 and 3 and joins into 4
	static final String JOIN = """
			<model>
			<activity_pool><activity id="2"/><activity id="3"/><activity id="4"/></activity_pool>
			<concept_pool><concept id="7"><name>piece</name></concept></concept_pool>
			<diagram id="8" parent="">
				<activity_use id="12" activity="2"/><activity_use id="13" activity="3"/><activity_use id="14" activity="4"/>
				<concept_use id="15" concept="7" breakdown="20"><attached_activity type="Input" use="14"/></concept_use>
				<concept_use id="16" concept="7" breakdown="20"><attached_activity type="Output" use="12"/></concept_use>
				<concept_use id="17" concept="7" breakdown="20"><attached_activity type="Output" use="13"/></concept_use>
				<breakdown id="20" parent_concept_use_id="15" branch_type="Join"/>
			</diagram>
			</model>
			""";

	// names that the parser hands over in pieces, and a concept_use without a breakdown
	static final String PIECES = """
			<model>
			<activity_pool><activity id="2"><name>l&apos;entree &amp; la sortie</name></activity></activity_pool>
			<concept_pool><concept id="7"><name>plan d&apos;essais</name></concept></concept_pool>
			<diagram id="8" parent=""><name>A&amp;B</name>
				<activity_use id="12" activity="2"/>
				<concept_use id="15" concept="7"><attached_activity type="Output" use="12"/></concept_use>
			</diagram>
			</model>
			""";

	/** The three passes of Processor.main, with the tables handed on as it does. */
	static Processor read(File xml) throws Exception {
		// One parser parses the same file three times, once for each handler.
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		ActivityListReader activities = new ActivityListReader();
		parser.parse(xml, activities);
		ArcListReader arcs = new ArcListReader();
		parser.parse(xml, arcs);
		// DiagramReader is built from tables that the first two passes filled, so it has to run
		// last.
		DiagramReader diagrams = new DiagramReader(activities.activityTable, arcs.bTable, arcs.arcTable,
				activities.activityUseToPool);
		parser.parse(xml, diagrams);
		// The tables are placed on a Processor directly, leaving main and its file output out of
		// these checks.
		Processor p = new Processor();
		p.activityTable = activities.activityTable;
		p.arcTable = arcs.arcTable;
		p.diagramTable = diagrams.diagramTable;
		return p;
	}

	private Processor readJoin() throws Exception {
		File xml = folder.newFile("join.xml");
		Files.writeString(xml.toPath(), JOIN);
		return read(xml);
	}

	/** XMLAnalyzer's reading, without its trace. */
	static Sink sink(File xml) throws Exception {
		Sink sink = new Sink();
		PrintStream console = System.out;
		// Sink prints a trace as it reads, so standard output is swapped for a discarding stream
		// and restored in finally even when the parse throws.
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		try {
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(sink);
			reader.parse(new InputSource(xml.getPath()));
		} finally {
			System.setOut(console);
		}
		return sink;
	}

	@Test
	public void namesInPiecesAreReadWholeAndAConceptUseNeedsNoBreakdown() throws Exception {
		File xml = folder.newFile("pieces.xml");
		Files.writeString(xml.toPath(), PIECES);
		Processor p = read(xml);
		// The name contains entity references, so it arrives in several character callbacks and
		// must be joined whole.
		assertEquals("l'entree & la sortie", p.activityTable.get("2").activityName);
		assertEquals("plan d'essais", p.arcTable.get("7").arcName);
		assertEquals("A&B", p.diagramTable.get("8").diagramName);
		// Concept use 15 maps to concept 7 even though it has no breakdown attribute.
		assertSame(p.arcTable.get("7"), p.arcTable.get("15").mapsTo);

		Sink sink = sink(xml);
		assertEquals("l'entree & la sortie", sink.activityList.get(0).activityName);
		assertEquals("A&B", sink.diagramList.get(0).diagramName);
		// The single concept use is an output with no activity at its other end, so it gives
		// exactly one place.
		assertEquals(1, sink.placeList.size());
		assertEquals("plan d'essais", sink.placeList.get(0).name);
	}

	@Test
	public void diagramReaderMapsSplitAndJoinBranchesToTheParentConcept() throws Exception {
		Processor split = read(A11);
		Arc specification = split.arcTable.get("22");
		// 55 is the split's parent use, so it maps to concept 22 but splits from nothing, while
		// branch 56 both maps to and splits from 22.
		assertSame(specification, split.arcTable.get("55").mapsTo);
		assertNull(split.arcTable.get("55").splitsFrom);
		assertSame(specification, split.arcTable.get("56").mapsTo);
		assertSame(specification, split.arcTable.get("56").splitsFrom);
		assertNull(split.arcTable.get("56").mergesInto);
		// Activity 10 is the one broken down into diagram 45.
		assertSame(split.diagramTable.get("45"), split.activityTable.get("10").expanded);

		Processor join = readJoin();
		Arc piece = join.arcTable.get("7");
		assertSame(piece, join.arcTable.get("16").mapsTo);
		// In a join, branch 16 both maps to and merges into concept 7, and does not split from it.
		assertSame(piece, join.arcTable.get("16").mergesInto);
		assertNull(join.arcTable.get("16").splitsFrom);
	}

	@Test
	public void processorFindsTheActivitiesThatAConceptLinks() throws Exception {
		Processor p = read(A11);
		// the split's parent reaches one of its branches, and each branch finds the producer
		Activity target = p.findTarget(p.arcTable.get("55"));
		assertTrue(target == p.activityTable.get("12") || target == p.activityTable.get("13"));
		// Branch 57 finds the producing activity 11.
		assertSame(p.activityTable.get("11"), p.findSource(p.arcTable.get("57")));
		assertSame(p.activityTable.get("14"), p.findTarget(p.arcTable.get("59")));
		// the diagram's boundary concepts have no activity at their other end
		assertNull(p.findSource(p.arcTable.get("54")));
		// A boundary concept has no activity at its other end, so findSource and findTarget return
		// null.
		assertNull(p.findTarget(p.arcTable.get("61")));

		Processor join = readJoin();
		assertSame(join.activityTable.get("4"), join.findTarget(join.arcTable.get("16")));
		// Both join branches reach activity 4, the activity that use 14 names, through parent use
		// 15, which is an Input of use 14.
		assertSame(join.activityTable.get("4"), join.findTarget(join.arcTable.get("17")));
	}

	@Test
	public void sinkMakesPlacesForBoundaryConceptsAndLinksBrokenDownActivities() throws Exception {
		Sink sink = sink(A11);
		// 31 and 54 are inputs, 32 and 61 outputs; the split and the linked concepts make none
		assertEquals(4, sink.placeList.size());
		for (Place place : sink.placeList) {
			// Only the places named cahier des charges carry a token, and they carry one.
			assertEquals(place.name.equals("cahier des charges") ? 1 : 0, place.tokens);
			assertTrue(place.name, place.name.equals("cahier des charges") || place.name.equals("dossier de developpement"));
		}

		// Expanded links are set only by this call, after reading.
		sink.linkExpandedDiagrams();
		// The first activity is linked to the second diagram, while the second activity stays
		// unlinked.
		assertSame(sink.diagramList.get(1), sink.activityList.get(0).expanded);
		assertNull(sink.activityList.get(1).expanded);
	}
}
