package telneVia;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses PN.xml from the working directory with DTD validation and prints the document node, its
 * first child and the root element's children.
 */
public class DOMReader {
   static Document document;
     public static void main(String[] args) {
       DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
       // Validation needs the file to declare a DTD. Violations arrive through error() below.
       factory.setValidating(true);
       try {
         // Do not resolve external general entities
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         File pnFile = new File("PN.xml");
         DocumentBuilder builder = factory.newDocumentBuilder();
         // fatalError does nothing. error rethrows, so validation errors end the parse and reach
         // the catch blocks. Warnings are printed with their line and system id.
         builder.setErrorHandler(
           new ErrorHandler() {  // anonymous
             // Error handler to report errors and warnings
             public void fatalError(SAXParseException exception) throws SAXException {
               }
             public void error(SAXParseException e) throws SAXException {
           // Error generated. Validation errors possible
              throw e;
             }
             public void warning(SAXParseException err) throws SAXParseException {
             System.out.println("** Warning line:" + err.getLineNumber()
                                + " uri:" + err.getSystemId());
             System.out.println(" " + err.getMessage());
              }
            }
          );
          document = builder.parse(pnFile);
          System.out.println(document.getNodeName());
          System.out.println(document.getFirstChild());
          // With a DTD declared, the first child is the doctype node, so the root element is asked
          // for directly.
          Node pn = document.getDocumentElement();
          System.out.println(pn.getChildNodes());
       } catch (SAXParseException ex) {
         ex.printStackTrace();
       } catch (SAXException saxEx) {
          saxEx.printStackTrace();
       }   catch (ParserConfigurationException pEx) {
         pEx.printStackTrace();
       } catch (IOException ioEx) {
          ioEx.printStackTrace();
       }
     }
 }
