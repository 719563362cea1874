/*
 * Runs Atom3PNGenerator as a child program on a small Petri net file and checks both of its modes,
 * then checks the SAXReader handler on its own. The -st mode should write net_MDL.py, with places
 * and transitions numbered in the order the file first names them and transition names prefixed
 * with Trans. The -cpn mode should write net.cpn, whose arcs are located through the generated ids
 * of their transition and place. A missing file argument should print the usage line.
 */
package telneVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.MainProcess;
import torvirix.Place;
import torvirix.Transition;

public class Atom3PNGeneratorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// The layout that xmlReader.Processor writes: I1 loops through I1O, which feeds C-I1-A2, which
	// feeds A2 through A2I.
	static final String NET = """
			<?xml version="1.0"?>
			<PetriNet>
			<place name="I1" tokens="1">
				<input><edge name="0" transition="I1O" weight="1"></edge></input>
				<output><edge name="1" transition="I1O" weight="1"></edge></output>
			</place>
			<place name="C-I1-A2" tokens="0">
				<input><edge name="2" transition="I1O" weight="1"></edge></input>
				<output><edge name="3" transition="A2I" weight="1"></edge></output>
			</place>
			<place name="A2" tokens="0">
				<input><edge name="4" transition="A2I" weight="1"></edge></input>
				<output></output>
			</place>
			</PetriNet>
			""";

	@Test
	public void writesAnAtom3ModelAndACpnFileFromAPetriNetFile() throws Exception {
		Files.writeString(folder.getRoot().toPath().resolve("net.xml"), NET);

		// The relative file name resolves because MainProcess starts the program with the
		// temporary folder as its working folder.
		MainProcess.run(folder.getRoot(), Atom3PNGenerator.class, "-st", "net.xml");
		String py = Files.readString(folder.getRoot().toPath().resolve("net_MDL.py"));
		assertTrue(py.contains("def net_MDL(self, rootNode, PetriNetsRootNode=None):"));
		assertTrue(py.contains("self.objP0.name.setValue('I1')\n"));
		assertTrue(py.contains("self.objP0.tokens.setValue(1)\n"));
		assertTrue(py.contains("self.objP2.tokens.setValue(0)\n"));
		// I1O is T0 because it is the first transition named in the file, and A2I follows as T1.
		assertTrue(py.contains("self.objT0.name.setValue('TransI1O')\n"));
		assertTrue(py.contains("self.objT1.name.setValue('TransA2I')\n"));
		// C-I1-A2 (P1) to A2I (T1), then A2I to A2 (P2)
		assertTrue(py.contains("self.objEP1T1=pl2tran(self)\n"));
		assertTrue(py.contains("self.objET1P2=tran2pl(self)\n"));

		MainProcess.run(folder.getRoot(), Atom3PNGenerator.class, "-cpn", "net.xml");
		String cpn = Files.readString(folder.getRoot().toPath().resolve("net.cpn"));
		// I1 holds one token, so its marking is the single term 1` 1.
		assertTrue(cpn.contains("version=\"1.4.0\">\n1` 1</text>"));
		assertTrue(cpn.contains("<text>C-I1-A2</text>"));
		assertArc(cpn, "PtoT", id(cpn, "trans", "A2I"), id(cpn, "place", "C-I1-A2"));
		assertArc(cpn, "TtoP", id(cpn, "trans", "A2I"), id(cpn, "place", "A2"));
		assertArc(cpn, "TtoP", id(cpn, "trans", "I1O"), id(cpn, "place", "C-I1-A2"));

		// A flag without a file name should print only the usage line to standard output.
		MainProcess usage = MainProcess.run(folder.getRoot(), Atom3PNGenerator.class, "-st");
		assertEquals("args: -st filename.xml   OR    -cpn filename.xml\n", usage.out);
	}

	/**
	 * Finds the element whose text is the given name and returns its generated ID. Self-closing
	 * child tags may sit between the opening tag and the text.
	 */
	private static String id(String cpn, String element, String name) {
		Matcher m = Pattern.compile("<" + element + " id=\"(ID\\d+)\">(\\s*<\\w+ [^>]*/>)*\\s*<text>"
				+ Pattern.quote(name) + "</text>").matcher(cpn);
		assertTrue(element + " " + name, m.find());
		return m.group(1);
	}

	/**
	 * Passes when an arc of the given orientation refers first to the transition id and then to
	 * the place id. Any self-closing tags may come before those references.
	 */
	private static void assertArc(String cpn, String orientation, String trans, String place) {
		assertTrue(orientation + " " + trans + " " + place, Pattern.compile("orientation=\"" + orientation
				+ "\">(\\s*<\\w+ [^>]*/>)*\\s*<transend idref=\"" + trans + "\"/>\\s*<placeend idref=\"" + place
				+ "\"/>").matcher(cpn).find());
	}

	@Test
	public void saxReaderRunsInputEdgesIntoPlacesAndOutputEdgesIntoTransitionsSharingEachName() throws Exception {
		SAXReader reader = new SAXReader();
		// SAXReader is the content handler itself, passed straight to the parser.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(NET.getBytes()), reader);
		Place link = reader.placeList.get(1);
		Place a2 = reader.placeList.get(2);
		Transition i1o = reader.transitionTable.get("I1O");
		Transition a2i = reader.transitionTable.get("A2I");

		assertEquals(2, reader.transitionTable.size());
		// input edge: transition to place
		assertSame(a2i, a2.incomingEdges.get(0).start);
		assertSame(a2, a2i.outgoingEdges.get(0).end);
		// output edge: place to transition
		assertSame(a2i, link.outgoingEdges.get(0).end);
		assertSame(link, a2i.incomingEdges.get(0).start);
		// I1O is one transition for the three edges that name it
		assertEquals(1, i1o.incomingEdges.size());
		// I1O gets one incoming edge, from I1's output, and two outgoing edges, to I1 and then to
		// C-I1-A2, in the order the file lists them.
		assertEquals(2, i1o.outgoingEdges.size());
		assertSame(link, i1o.outgoingEdges.get(1).end);
	}
}
