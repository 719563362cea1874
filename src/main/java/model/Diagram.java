/*
 * Holds one diagram's arcs and activities plus a table from use ids to original ids, and answers
 * lookups over them by linear scans. getActivity and getArcsWithBDid search the lists, while
 * findActivityUseId searches the table in reverse, from value to key.
 */
package model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class Diagram {
	public ArrayList<Arc> arcs				= new ArrayList<Arc>();
	public ArrayList<Activity> activities	= new ArrayList<Activity>();
	public String diagramId					= "";
	public String diagramName				= "";	
	public String parentUseId				= "";
	
	//key is the expand id and the value is the orignal id
	public Hashtable<String, String> diagramHashTable	= new Hashtable<String, String>();
	
	public Diagram (String id, String parent) {
		diagramId = id;
		parentUseId = parent;
	}
	
	
	public Diagram () {
		
	}
	
	/**
	 * Returns the first activity whose id equals the given id, or null when none does.
	 */
	public Activity getActivity (String id) {
		Iterator<Activity> iter = activities.iterator();
		Activity found = null;
		while (iter.hasNext()) {
			Activity act = iter.next();
			if (act.activityId.equals(id)){
				found = act;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Reverse lookup that scans every entry and returns a key whose value equals originalId, or
	 * null if none does; with duplicate values, the table's enumeration order decides which key
	 * wins.
	 */
	public String findActivityUseId (String originalId) {
		Enumeration<String> en = diagramHashTable.keys();
		while (en.hasMoreElements()) {
			String useId 	= en.nextElement();
			String origId 	= diagramHashTable.get(useId);
			if (origId.equals(originalId)) {
				return useId;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns all the arcs that have been assoiated with the given breakdown id
	 */
	public ArrayList<Arc> getArcsWithBDid (String bdID) {
		// The result is always a new list in arcs order, empty when no breakdown_id matches
		// exactly.
		ArrayList<Arc> bdArcs = new ArrayList<Arc>();
		Iterator<Arc> iter = arcs.iterator();
		while (iter.hasNext()) {
			Arc arc 	= iter.next();
			if (arc.breakdown_id.equals(bdID)) {
				bdArcs.add(arc);
			}
		}
		return bdArcs;	
	}

}
