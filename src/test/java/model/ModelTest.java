/*
 * Unit checks of the model classes. They cover how an Activity matches an arc, either directly or
 * through the arc that it maps to. They cover which attachment list an arc's type is reported
 * from, and the order in which an Arc's mapsTo, mergesInto and splitsFrom links decide its input
 * id, output id and name. They also cover how a Diagram looks up activity uses and arcs by
 * breakdown id.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ModelTest {

	@Test
	public void activityFindsAnArcThroughWhatItMapsTo() {
		Activity activity = new Activity("1");
		Arc listed = new Arc("listed");
		Arc pool = new Arc("pool");
		Arc use = new Arc("use");
		use.mapsTo = pool;
		activity.attachArc("Input", listed);
		activity.attachArc("Input", use);
		Arc otherUse = new Arc("other");
		otherUse.mapsTo = pool;

		assertTrue(activity.findArc(listed, "Input"));
		assertTrue(activity.findArc(pool, "Input"));
		// otherUse is not attached, yet it matches because it maps to the same pool arc as the
		// attached use.
		assertTrue(activity.findArc(otherUse, "Input"));
		assertFalse(activity.findArc(new Arc("none"), "Input"));
		assertFalse(activity.findArc(listed, "Output"));
		assertFalse(activity.findArc(listed, "Control"));
	}

	@Test
	public void arcTypeReportsTheFirstListInMechanismControlInputOutputOrder() {
		Activity activity = new Activity("1");
		Arc arc = new Arc("a");
		activity.attachArc("Input", arc);
		activity.attachArc("Control", arc);
		Arc out = new Arc("o");
		activity.attachArc("Output", out);

		// The arc sits in both the Input and Control lists, and Control wins because it is checked
		// earlier.
		assertEquals("Control", activity.arcType(arc));
		assertEquals("Output", activity.arcType(out));
		assertEquals("", activity.arcType(new Arc("none")));
	}

	@Test
	public void arcIdsAndNameFollowTheirPrecedence() {
		Arc arc = new Arc("own");
		arc.arcName = "own name";
		Arc mapped = new Arc("mapped");
		mapped.arcName = "mapped name";
		Arc merged = new Arc("merged");
		merged.arcName = "merged name";
		Arc split = new Arc("split");
		split.arcName = "split name";
		arc.mapsTo = mapped;
		arc.mergesInto = merged;
		arc.splitsFrom = split;

		// With all three links set, the output id comes from mergesInto, the input id from
		// splitsFrom, and the name from mapsTo.
		assertEquals("merged", arc.getOutputId());
		assertEquals("split", arc.getInputId());
		assertEquals("mapped name", arc.getRealName());
		arc.mapsTo = null;
		assertEquals("merged name", arc.getRealName());
		arc.mergesInto = null;
		assertEquals("split name", arc.getRealName());
		arc.splitsFrom = null;
		arc.mapsTo = mapped;
		assertEquals("mapped", arc.getOutputId());
		assertEquals("mapped", arc.getInputId());
		arc.mapsTo = null;
		assertEquals("own", arc.getOutputId());
		assertEquals("own", arc.getInputId());
		assertEquals("own name", arc.getRealName());
	}

	@Test
	public void diagramLooksUpUseIdsAndBreakdownArcs() {
		Diagram diagram = new Diagram("45", "30");
		// The table maps activity use ids to activity ids, so findActivityUseId searches by value
		// and returns the key, or null when no entry has that value.
		diagram.diagramHashTable.put("50", "11");
		diagram.diagramHashTable.put("51", "12");
		Arc branch = new Arc("56");
		branch.breakdown_id = "60";
		Arc plain = new Arc("58");
		diagram.arcs.addAll(Arrays.asList(branch, plain));

		assertEquals("51", diagram.findActivityUseId("12"));
		assertNull(diagram.findActivityUseId("13"));
		assertEquals(Arrays.asList(branch), diagram.getArcsWithBDid("60"));
		// An arc whose breakdown_id was never set is returned for breakdown id "0".
		assertSame(plain, diagram.getArcsWithBDid("0").get(0));
		assertTrue(diagram.getArcsWithBDid("61").isEmpty());
	}
}
