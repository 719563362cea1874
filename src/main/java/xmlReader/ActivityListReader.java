package xmlReader;

import java.util.Hashtable;

import model.Activity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * First parsing pass. It collects every activity by id and maps each activity_use id to its pool
 * activity id.
 */
public class ActivityListReader extends DefaultHandler {	

	public Hashtable<String, Activity> activityTable = new Hashtable<String, Activity>();
	// translation betwen activity use id to the pool's activity id
	// diagram logic will need to work off the pool id's
	public Hashtable<String,String> activityUseToPool = new Hashtable<String,String>();

	boolean isActivity = false;
	boolean isName = false;
	
	String lastId = "";
	
	// SAX APIs
	public void startElement(String nameSpaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		String eName = sName; // element name
		if ("".equals(eName)) eName = qName; // namespaceAware = false
		
		if (eName.equals("activity")) {
			// Attributes are read by position, so the id must be the first attribute of activity.
			String id = attrs.getValue(0);
			Activity activity = new Activity(id);
			activityTable.put(id, activity);
			isActivity = true;
			lastId = id;
			return;
		}
		if (eName.equals("name")) {
			if (isActivity)
				isName = true;
			return;
		}
		if (eName.equals("activity_use")) {
			// The use id is expected first and the pool id second.
			String useid = attrs.getValue(0);
			String poolid = attrs.getValue(1);
			activityUseToPool.put(useid, poolid);
			return;
		}
	}
	
	public void endElement(String nameSpaceURI, String sName, String qName) throws SAXException {
		String eName = sName; // element name
		if ("".equals(eName)) eName = qName; // namespaceAware = false
		
		if (eName.equals("activity")) {
			isActivity = false;
			return;
		}
		
	    if (eName.equals("name")) {
	      if (isActivity)
	          isName = false;
	      return;
	    }
	}
	
	public void characters(char buf [], int offset, int len) throws SAXException {
	    String s;
	    if (isName) {
	      s = new String(buf, offset, len);
	      if (!"".equals(s.trim())) {
	    	  // SAX may split one text node over several calls, so each non-blank piece is added
	    	  // to the name.
	    	  Activity activity = activityTable.get(lastId);
	          activity.activityName += s;
	      }
	    }
	}
}
