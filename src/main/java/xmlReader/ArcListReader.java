/*
 * Builds, from one SAX pass, a table of arcs keyed by concept id and a table of breakdown records
 * keyed by breakdown id. A concept element opens an arc and stores its id in lastId. Text of a
 * name element nested in it is added to that arc's name until the concept ends. Attributes are
 * read by position, and a value is kept only when the attribute at that position has the expected
 * name; otherwise it stays empty.
 */
package xmlReader;

import java.util.Hashtable;

import model.Arc;
import model.BreakDownInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArcListReader extends DefaultHandler {	

	public Hashtable<String, Arc> arcTable = new Hashtable<String,Arc>();
	public Hashtable<String,BreakDownInfo> bTable = new Hashtable<String,BreakDownInfo>();

	boolean isArc = false;
	boolean isName = false;
	
	String lastId = "";
	
	// SAX APIs
	public void startElement(String nameSpaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		String eName = sName; // element name
		if ("".equals(eName)) eName = qName; // namespaceAware = false
		
		if (eName.equals("concept")) {
			String id = "";
			if (attrs != null) {
				// Attributes.getLocalName returns null for an index with no attribute, so a
				// concept without attributes is stored under the empty id.
				String aName = attrs.getLocalName(0); // Attr name
				if ("".equals(aName)) aName = attrs.getQName(0);
				if ("id".equals(aName)) {
					id = attrs.getValue(0);
				}
			}
			Arc c = new Arc(id);
			arcTable.put(id, c);
			isArc = true;
			lastId = id;
			return;
		}
		if (eName.equals("name")) {
			if (isArc)
				isName = true;
			return;
		}
		if (eName.equals("breakdown")) {
			String bid = "";
			String pid = "";
			String type = "";
			if (attrs != null) {
				String aName = attrs.getLocalName(0); // Attr name
				if ("".equals(aName)) aName = attrs.getQName(0);
				if ("id".equals(aName)) {
					bid = attrs.getValue(0);
				}
				// For example, a breakdown whose second attribute is not parent_concept_use_id
				// keeps pid empty, even if that attribute appears at another position.
				aName = attrs.getLocalName(1); // Attr name
				if ("".equals(aName)) aName = attrs.getQName(1);
				if ("parent_concept_use_id".equals(aName)) {
					pid = attrs.getValue(1);
				}
				aName = attrs.getLocalName(2); // Attr name
				if ("".equals(aName)) aName = attrs.getQName(2);
				if ("branch_type".equals(aName)) {
					type = attrs.getValue(2);
				}
			}
			bTable.put(bid, new BreakDownInfo(bid, pid, type));
		}
	}
	
	public void endElement(String nameSpaceURI, String sName, String qName) throws SAXException {
		String eName = sName; // element name
		if ("".equals(eName)) eName = qName; // namespaceAware = false
		
		if (eName.equals("concept")) {
			isArc = false;
			return;
		}
		
	    if (eName.equals("name")) {
	      if (isArc)
	          isName = false;
	      return;
	    }
	}
	
	public void characters(char buf [], int offset, int len) throws SAXException {
	    String s;
	    if (isName) {
	      s = new String(buf, offset, len);
	      if (!"".equals(s.trim())) {
	    	  // A name split over several calls is put together from its non-blank pieces.
	    	  Arc c = arcTable.get(lastId);
	          c.arcName += s;
	      }
	    }
	  }

}
