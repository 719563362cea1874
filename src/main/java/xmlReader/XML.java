package xmlReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * Makes the SAX reader that XMLAnalyzer hands its Sink to.
 */
public final class XML {

	public static XMLReader makeXMLReader() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		return factory.newSAXParser().getXMLReader();
	}
}
