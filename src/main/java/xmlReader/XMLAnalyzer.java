/*
 * Parses A11.xml with a Sink as SAX handler, links subdiagrams to their activities, then prints
 * counts and builds the Petri net.
 */
package xmlReader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class XMLAnalyzer {
	
	public static final void main(String[] args) throws Exception {
		XMLReader xmlReader = XML.makeXMLReader();
		Sink sink = new Sink();
		xmlReader.setContentHandler(sink);
		xmlReader.parse(new InputSource("A11.xml"));
		sink.linkExpandedDiagrams();
		sink.display();
	}
}
