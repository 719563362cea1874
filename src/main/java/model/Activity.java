package model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class represents the activity sub-type in the ADDERDiagram type.
 * ATOMS does not have notion of activity/annotation sub-types inside diagrams.
 * So standardising the supertype Object here to help reading and managing.
 */
public class Activity {
	public String activityId		= "";
	public String parentActivityId 	= ""; // Could be diagram id or activity id.
	public String activityName		= "";
	
	// list of arcs that have this activity as destination
	public ArrayList<Arc> control 	= new ArrayList<Arc>();
	public ArrayList<Arc> mechanism	= new ArrayList<Arc>();
	
	public ArrayList<Arc> input		= new ArrayList<Arc>();
	public ArrayList<Arc> output	= new ArrayList<Arc>();
	public Diagram expanded			= null;
	
	public Activity (String id) {
		activityId = id;
	}
	
	public Activity () {	
	}

	
	/**
	 * Modes match case-sensitively; any other mode adds the arc nowhere, and a null mode throws.
	 */
	public void attachArc (String attachMode, Arc arc) {
		if (attachMode.equals("Mechanism")) {
			mechanism.add(arc);
		} else if (attachMode.equals("Control")) {
			control.add(arc);
		} else if (attachMode.equals("Input")) {
			input.add(arc);
		} else if (attachMode.equals("Output")) {
			output.add(arc);
		}
	}
	
	/**
	 * Lists are checked in the order Mechanism, Control, Input, Output, so an arc in several lists
	 * reports the first; an arc in none gives an empty string.
	 */
	public String arcType (Arc arc) {
		if (mechanism.contains(arc)) {
			return "Mechanism";
		} else if (control.contains(arc)) {
			return "Control";
		} else if (input.contains(arc)) {
			return "Input";
		} else if (output.contains(arc)) {
			return "Output";
		} else 
			return "";
	}
	/**
	 * Only Input and Output are searched; other modes return false. An arc counts as found if it
	 * is listed, if a listed arc maps to it, or if a listed arc maps to the same arc it maps to.
	 */
	public boolean findArc (Arc arc, String mode) {
		if (mode.equals("Input")) {
			if (input.contains(arc))
				return true;
			else if (matches (input, arc))
				return true;
			else if (arc.mapsTo != null && matches(input, arc.mapsTo)) 
				return true;
			
		} else if (mode.equals("Output")) {
			if (output.contains(arc))
				return true;
			else if (matches (output, arc))
				return true;
			else if (arc.mapsTo != null && matches(output, arc.mapsTo)) 
				return true;
			
		}
		return false;
	}
	
	/**
	 * Checks whether an arc in the given list maps to @param arc
	 * @param givenList
	 * @param arc
	 * @return true if such an arc is found
	 */
	private boolean matches (ArrayList<Arc> givenList, Arc arc) {
		Iterator<Arc> iter = givenList.iterator();
		while (iter.hasNext()) {
			Arc currentArc = iter.next();
			if (currentArc.mapsTo != null && 
				currentArc.mapsTo.equals(arc))
				return true;
		}
		return false;
	}
}
