/*
 * Runs DOMReader with no arguments in a folder holding copies of data/PN.xml and PN.dtd. A valid
 * file should print the document node and the PetriNet element with nothing on standard error.
 * Dropping one place's tokens attribute should give a validation error and no output.
 */
package telneVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.MainProcess;

public class DOMReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void validatesPnXmlAgainstItsDtdAndPrintsItsTopNodes() throws Exception {
		Path dir = folder.getRoot().toPath();
		Files.copy(Paths.get("data/PN.dtd"), dir.resolve("PN.dtd"));
		Files.copy(Paths.get("data/PN.xml"), dir.resolve("PN.xml"));
		MainProcess run = MainProcess.run(dir.toFile(), DOMReader.class);
		assertEquals("", run.err);
		assertTrue(run.out.startsWith("#document\n[PetriNet: null]\n"));

		String net = Files.readString(dir.resolve("PN.xml"));
		// Removes only the first tokens attribute, which the DTD requires.
		Files.writeString(dir.resolve("PN.xml"), net.replaceFirst(" tokens=\"\\d+\"", ""));
		run = MainProcess.run(dir.toFile(), DOMReader.class);
		assertEquals("", run.out);
		assertTrue(run.err.contains("Attribute \"tokens\" is required"));
	}
}
