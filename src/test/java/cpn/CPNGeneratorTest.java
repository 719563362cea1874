/*
 * Checks the .cpn file that CPNGenerator.generate writes for a list of places. A place holding
 * three tokens should give a marking with one 1` term per token. A name with XML-special
 * characters should come out escaped, with its accented letter kept. A place with no edges should
 * not appear at all.
 */
package cpn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvirix.Edge;
import torvirix.Place;
import torvirix.Transition;

public class CPNGeneratorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesOneTokenTermPerTokenEscapesNamesInTheDeclaredEncodingAndLeavesIsolatedPlacesOut() throws Exception {
		Place lone = new Place("lone");
		Place place = new Place("a&b<c é");
		// Three tokens should give the marking "1` 1++ 1` 2++ 1` 3", counting up to the token
		// number.
		place.tokens = 3;
		Edge edge = new Edge();
		place.addOutgoingEdge(edge);
		// The edge runs out of the place and into the transition, so its arc is expected with
		// orientation PtoT.
		new Transition("t").addIncomingEdge(edge);

		File net = new File(folder.getRoot(), "net");
		CPNGenerator.generate(new ArrayList<Place>(Arrays.asList(lone, place)), net.getPath());
		// read in the encoding that the file declares
		String cpn = Files.readString(new File(net.getPath() + ".cpn").toPath(), StandardCharsets.ISO_8859_1);

		assertTrue(cpn.contains("version=\"1.4.0\">\n1` 1++ 1` 2++ 1` 3</text>"));
		assertTrue(cpn.contains("<text>a&amp;b&lt;c é</text>"));
		assertFalse(cpn.contains("lone"));
		assertTrue(cpn.contains("orientation=\"PtoT\""));
	}
}
