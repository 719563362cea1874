/*
 * Checks the Python model that PythonPNGenerator writes for a net in which one place feeds
 * transition t and t feeds another place. Each edge becomes an object named after the place and
 * transition indexes that it joins. Each edge is drawn as two drawConnections calls that share the
 * edge object's point. The expected strings match tabs and line breaks exactly.
 */
package python;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvirix.Edge;
import torvirix.Place;
import torvirix.Transition;

public class PythonPNGeneratorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void edgesAndConnectionsJoinThePlaceAndTransitionAtTheirOwnIndexes() throws Exception {
		// P0 has no edge, so it is skipped while P1 and P2 keep their list indexes
		Place lone = new Place("lone");
		Place from = new Place("from");
		Place to = new Place("to");
		Transition t = new Transition("t");
		Edge in = new Edge();
		from.addOutgoingEdge(in);
		t.addIncomingEdge(in);
		Edge out = new Edge();
		t.addOutgoingEdge(out);
		to.addIncomingEdge(out);

		File net = new File(folder.getRoot(), "net");
		PythonPNGenerator.generate(new ArrayList<Place>(Arrays.asList(lone, from, to)), net.getPath());
		String py = Files.readString(new File(net.getPath() + "_MDL.py").toPath());

		assertFalse(py.contains("objP0"));
		assertTrue(py.contains("\tself.objEP1T0=pl2tran(self)\n"));
		assertTrue(py.contains("\tself.objET0P2=tran2pl(self)\n"));
		// The call from a place to an edge puts its tuple on a new line and ends with a tab, while
		// the call from the edge to the transition stays on one line.
		assertTrue(py.contains("\tself.drawConnections(\n\t(self.objP1,self.objEP1T0,[30, 40, 35, 35],0, 2)\t)\n"));
		assertTrue(py.contains("\tself.drawConnections((self.objEP1T0,self.objT0,[35, 35, 90, 68],0, 2) )\n"));
		assertTrue(py.contains("\tself.drawConnections(\n\t(self.objT0,self.objET0P2,[90, 68, 75, 35],0, 2)\t)\n"));
		assertTrue(py.contains("\tself.drawConnections((self.objET0P2,self.objP2,[75, 35, 114, 12],0, 2) )\n"));
	}
}
