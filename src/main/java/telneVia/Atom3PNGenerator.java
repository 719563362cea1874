package telneVia;

import cpn.CPNGenerator;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import python.PythonPNGenerator;

/**
 * Builds a Petri net from an XML file with SAXReader, then hands the collected places to either
 * the Python or the CPN generator.
 */
public class Atom3PNGenerator {
  /**
   * The input is "Generic" + filename + ".xml" and the output name is filename itself, e.g. "Net"
   * reads "GenericNet.xml" and writes output named "Net".
   */
  public static void generatePN(String filename, boolean cpn) {
    //get the input xml file name
    String xmlFile = "Generic" + filename + ".xml";
    //output filename
    String outputFn = filename;

    // Use a SAXReader instance as the SAX event handler
    SAXReader handler = new SAXReader();

    // Use the default (non-validating) parser
    SAXParserFactory factory = SAXParserFactory.newInstance();
    try {
      // Do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      // Parse the input
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse( new File(xmlFile), handler );
    } catch (Exception ex) {
      // A parse failure is printed, and nothing is generated.
      ex.printStackTrace();
      return;
    }

    if(!cpn)
      //generate the python file for the petrinet
      PythonPNGenerator.generate(handler.placeList, outputFn);
    else
      //generate the cpn file for the petrinet
      CPNGenerator.generate(handler.placeList, outputFn);
  }

  /**
   * Expects a mode flag and an XML path.
   */
  public static void main(String[] args) {
    if(args.length > 1) {
      try {
        //get the first argument
        String typeOfGen = args[0];
        //get the second argument
        String xmlFile = args[1];
        //output filename
        String outputFn;

        // Use a SAXReader instance as the SAX event handler
        SAXReader handler = new SAXReader();

        // Use the default (non-validating) parser
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
          // Do not resolve external entities
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

          // Parse the input
          SAXParser saxParser = factory.newSAXParser();
          saxParser.parse( new File(xmlFile), handler);
        } catch (Exception ex) {
          ex.printStackTrace();
          return;
        }

        //generate output file by taking the input file name and removing the extension
        outputFn = xmlFile.substring(0, xmlFile.lastIndexOf("."));

        // Any flag other than "-st", including "-cpn", selects CPN output. The output name is the
        // path up to its last dot, e.g. "net.v2.xml" gives "net.v2".
        if(typeOfGen.equals("-st"))
          //generate the python file for the petrinet
          PythonPNGenerator.generate(handler.placeList, outputFn);
        else
          //generate the cpn file for the petrinet
          CPNGenerator.generate(handler.placeList, outputFn);
      }
      catch(Exception e) {
        // Reached when the path has no dot or a generator throws; the error is printed first.
        e.printStackTrace();
        System.out.println("args: -st filename.xml   OR    -cpn filename.xml");
      }
    }
    else
        System.out.println("args: -st filename.xml   OR    -cpn filename.xml");
  }

}
