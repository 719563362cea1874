/*
 * Runs a third SAX pass that builds diagrams and links the activity and arc tables filled by the
 * earlier passes. A diagram element becomes the current diagram through lastId, and the
 * activity_use, concept_use and attached_activity elements after it all act on that diagram. An
 * attached_activity also acts on the arc opened by the latest concept_use. Attributes are read by
 * position, so the element layout decides which value is which.
 */
package xmlReader;

import java.util.Hashtable;

import model.Activity;
import model.Arc;
import model.BreakDownInfo;
import model.Diagram;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DiagramReader extends DefaultHandler {
	// reads the xml file to generate the diagram structures
	public Hashtable<String, Diagram> diagramTable = new Hashtable<String, Diagram>();
	
	/**
	 * These hold the same tables given to the constructor, so arcs added here and activity links
	 * set here are seen by whoever passed them in.
	 */
	Hashtable<String, Activity> activityTable = null;
	Hashtable<String, Arc> arcTable = null;
	Hashtable<String,BreakDownInfo> bdTable = null;
	Hashtable<String,String> activityUseToPoolTable = null; 

	boolean isDiagram = false;
	boolean isName = false;
	
	String lastId = "";
	String currentArcId = "";
	
	public DiagramReader(Hashtable<String, Activity> aTable, Hashtable<String,BreakDownInfo> bTable, Hashtable<String,Arc> arTable, 
			Hashtable<String,String> auTable) {
		activityTable = aTable;
		bdTable = bTable;
		arcTable = arTable;
		activityUseToPoolTable = auTable;
		
	}
	
	public void startElement(String nameSpaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		String eName = sName; // element name
		if ("".equals(eName)) eName = qName; // namespaceAware = false
		
		if (eName.equals("diagram")) {	
			String id = attrs.getValue(0);
			String parentUse = attrs.getValue(1);
			Diagram diagram = new Diagram(id, parentUse);
			diagramTable.put(id, diagram);
			isDiagram = true;
			lastId = id;
			// need to map diagram to activity
			String origAId = activityUseToPoolTable.get(parentUse);
			if (origAId != null) {
				Activity activity = activityTable.get(origAId);
				if (activity != null)
					activity.expanded = diagram;
			}
			return;
		}
		if (eName.equals("name")) {
			if (isDiagram)
				isName = true;
			return;
		}
		// the diagramHashTable is used to translate the diagram's activity_use_id to the activity poole id
		if (eName.equals("activity_use")) {
			String id = attrs.getValue(0);
			String parentUse = attrs.getValue(1);
			Diagram d = diagramTable.get(lastId);
			d.activities.add(activityTable.get(parentUse));
			d.diagramHashTable.put(id, parentUse);
			return;
		}
		if (eName.equals("concept_use")) {			
			String id = attrs.getValue(0);
			String poolId = attrs.getValue(1);
			String breakdownId = attrs.getValue(2);

			Arc currentArc = new Arc(id);
			currentArcId = id;
			// if breakdownID exists, then need to do special processing, with poolids
			if (breakdownId != null && bdTable.containsKey(breakdownId)) {
				BreakDownInfo bdInfo = bdTable.get(breakdownId);
				if (bdInfo.parentId.equals(id)) {
					Arc parentArc = arcTable.get(poolId);
					// its a start state or end state, contribute the arc in the parent table
					currentArc.mapsTo = parentArc;
				} else { 
					// The parent is looked up by its concept use id, so it is only found if its
					// concept_use came earlier and was stored below. For example, with breakdown
					// b1 of type JOIN and parent c1, a use c2 of pool p9 maps to arc p9 and merges
					// into the arc that c1 maps to.
					Arc parentArc = arcTable.get(bdInfo.parentId);
					Arc maptoArc = arcTable.get(poolId);
					if (bdInfo.type.equals(BreakDownInfo.JOIN)) {
						currentArc.mapsTo = maptoArc;
						currentArc.mergesInto = parentArc.mapsTo;
					} else {
						currentArc.mapsTo = maptoArc;
						currentArc.splitsFrom = parentArc.mapsTo;
					}
				}
			} else {
				if (arcTable.containsKey(poolId)) {
					Arc parentArc = arcTable.get(poolId);
					currentArc.mapsTo = parentArc;
				}
			}
			// Each use arc goes into the same table as the pool arcs, keyed by its use id.
			arcTable.put(currentArcId, currentArc);		
			return;
		}
		if (eName.equals("attached_activity")) {			
			String icom_type = attrs.getValue(0);
			String attached_activity_use_id = attrs.getValue(1);
			Diagram d = diagramTable.get(lastId);
			// translate the curent attached_activity_use_id to a pool id...
			String aId = d.diagramHashTable.get(attached_activity_use_id);
			Activity activity = activityTable.get(aId);
			Arc arc = arcTable.get(currentArcId);
			activity.attachArc(icom_type, arc);
		}
	}
	
	public void endElement(String nameSpaceURI, String sName, String qName) throws SAXException {
		String eName = sName; // element name
		if ("".equals(eName)) eName = qName; // namespaceAware = false
		
		if (eName.equals("diagram")) {
			isDiagram = false;
			return;
		}
		
	    if (eName.equals("name")) {
	      if (isDiagram)
	          isName = false;
	      return;
	    }
	}
	
	public void characters(char buf [], int offset, int len) throws SAXException {
	    String s;
	    if (isName) {
	      s = new String(buf, offset, len);
	      if (!"".equals(s.trim())) {
	    	  Diagram diagram = diagramTable.get(lastId);
	          diagram.diagramName += s;
	      }
	    }
	  }

}
