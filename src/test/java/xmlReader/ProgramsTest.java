/*
 * Runs XMLAnalyzer and Processor as child programs in a temporary folder holding a copy of
 * data/A11.xml, then checks what they print and the files they write. XMLAnalyzer should trace its
 * parse, list the places and write A11_MDL.py. Processor should write GenericA11.xml, A11_MDL.py
 * and A11.cpn, and print a usage line when given no argument. For a model without diagram 45 it
 * should report an error and write no files.
 */
package xmlReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.MainProcess;

public class ProgramsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Copying the model into the temporary folder keeps every output file out of the data folder.
	 */
	private Path model() throws Exception {
		Path dir = folder.getRoot().toPath();
		Files.copy(new File("data/A11.xml").toPath(), dir.resolve("A11.xml"));
		return dir;
	}

	@Test
	public void xmlAnalyzerPrintsWhatItReadAndThePlacesAndWritesTheModel() throws Exception {
		Path dir = model();
		MainProcess run = MainProcess.run(dir.toFile(), XMLAnalyzer.class);

		assertEquals("", run.err);
		assertTrue(run.out.contains("characters: planifier les essais\n"));
		// activities, concepts, diagrams
		assertTrue(run.out.contains("endElement: model\n5\n5\n2\n"));
		assertTrue(run.out.contains("Place:valider le dossier has \nincoming edges from:"));
		String py = Files.readString(dir.resolve("A11_MDL.py"));
		assertTrue(py.contains(".name.setValue('valider le dossier')"));
		assertTrue(py.contains(".name.setValue('cahier des charges')"));
	}

	@Test
	public void processorWritesTheGenericNetThenTheAtom3ModelAndTheCpnFile() throws Exception {
		Path dir = model();
		MainProcess run = MainProcess.run(dir.toFile(), Processor.class, "A11.xml");

		assertEquals("", run.err);
		String net = Files.readString(dir.resolve("GenericA11.xml"));
		for (String place : new String[] {"A11", "A12", "A13", "A14", "I20", "O21",
				"C-I20-A11", "C-A12-A14", "C-A13-A14", "C-A14-O21"}) {
			assertTrue(place, net.contains("<place name=\"" + place + "\""));
		}
		// The boundary input place I20 is the one expected to start with a token.
		assertTrue(net.contains("<place name=\"I20\" tokens=\"1\">"));
		// the split joins A11 to one of its two branches
		assertTrue(net.contains("<place name=\"C-A11-A12\"") || net.contains("<place name=\"C-A11-A13\""));
		assertTrue(Files.readString(dir.resolve("A11_MDL.py")).contains(".name.setValue('C-A13-A14')"));
		assertTrue(Files.readString(dir.resolve("A11.cpn")).contains("<text>C-A13-A14</text>"));

		assertEquals("args:  filename.xml\n", MainProcess.run(dir.toFile(), Processor.class).out);
	}

	@Test
	public void processorWritesNothingForAModelWithoutDiagram45() throws Exception {
		Path dir = folder.getRoot().toPath();
		// The join model's only diagram has id 8, so there is no diagram 45 to process.
		Files.writeString(dir.resolve("join.xml"), ReadersTest.JOIN);
		MainProcess run = MainProcess.run(dir.toFile(), Processor.class, "join.xml");

		assertEquals("no diagram 45 in join.xml\n", run.err);
		assertFalse(Files.exists(dir.resolve("Genericjoin.xml")));
		assertFalse(Files.exists(dir.resolve("join.cpn")));
	}
}
