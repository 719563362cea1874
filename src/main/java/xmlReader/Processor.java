package xmlReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.Activity;
import model.Arc;
import model.BreakDownInfo;
import model.Diagram;

import telneVia.Atom3PNGenerator;

/**
 * Writes a Petri net in which each activity becomes place "A"+id, each unmatched arc end becomes
 * "I" or "O"+id, and each link becomes place "C-src-target". Edges name transitions by adding "I"
 * or "O" to a place name.
 */
public class Processor {
	// SAX supports namespaces, need to check on attribute context to make sure right element is used
	// evaluation is case sensitive
	
	public Hashtable<String, Diagram> diagramTable = new Hashtable<String, Diagram>();
	Hashtable<String, Activity> activityTable = null;
	Hashtable<String, Arc> arcTable = null;
	Hashtable<String,BreakDownInfo> bdTable = null;
	Hashtable<String,String> activityUseToPoolTable = null;
	
	int edgeCount = 0;
	
	ArrayList<String> placeList = new ArrayList<String>();
	
	BufferedWriter out = null;
	
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("args:  filename.xml");
			return;
		}
		String first = args[0];
		// This keeps everything up to the last dot, so "model.xml" reads model.xml and writes
		// Genericmodel.xml. An argument without a dot makes substring throw.
		String filename = first.substring(0, first.lastIndexOf("."));
		
		ActivityListReader handler = new ActivityListReader();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external general entities are not expanded
		try {
			// A parser that rejects the feature only prints the error, and parsing continues.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// There are three passes over the same file, in this order, because DiagramReader needs
		// the activity and arc tables. A failed pass is printed, and nothing more is done.
		try {			
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse( new File(filename + ".xml"), handler);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		
		ArcListReader archandler = new ArcListReader();
		try {
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse( new File(filename + ".xml"), archandler);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		
		DiagramReader dhandler = new DiagramReader(handler.activityTable,
				archandler.bTable, archandler.arcTable, handler.activityUseToPool);
		try {
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse( new File(filename + ".xml"), dhandler);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		
		Processor p = new Processor();
		// assemble variables
		p.activityTable = handler.activityTable;
		p.bdTable = archandler.bTable;
		p.arcTable = archandler.arcTable;
		p.activityUseToPoolTable = handler.activityUseToPool;
		p.diagramTable = dhandler.diagramTable;
		
		// Output starts only from the diagram stored under this id; without it nothing is written.
		if (!p.diagramTable.containsKey("45")) {
			System.err.println("no diagram 45 in " + filename + ".xml");
			return;
		}
		try (BufferedWriter out = new BufferedWriter(new FileWriter("Generic" + filename + ".xml"))) {
			p.out = out;
			p.printHeader();
			
			Diagram diagram = p.diagramTable.get("45");
			p.processDiagram(diagram);
			
			p.printFooter();
			p.out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		
		Atom3PNGenerator.generatePN(filename, false);
		Atom3PNGenerator.generatePN(filename, true);		
	}

	void processDiagram(Diagram diagram) throws IOException {
		for (Activity a : diagram.activities) {
			// expanded activities are processed through their own diagram
			if (a.expanded != null) {
				// The loop keeps iterating the original diagram's list, because the enhanced for
				// has already fixed its iterator.
				diagram = a.expanded;
				processDiagram(diagram);
				continue;
			} 
			
			// if no inputs => a generator		
			if (isInput(a))
				printInput("A" + a.activityId);
			else if (isOutput(a))
					printOutput("A" + a.activityId);
			else
				// need special types
				printIntermediate("A" + a.activityId);
			
			// Only inputs with no producing activity are written here. Linked inputs get their
			// connection from the producer's output loop.
			for (Arc arc : a.input) {
				Activity src = findSource(arc);
				if (src == null) {
					// we may not be doing a clean break down across, as such we probably are 
					// having some extra pools that come in, we can simply create a start input
					// with a cooresponding I output to get by
					String realId = arc.getInputId();
					printInput("I" + realId);
					printConnection("I" + realId, "A" + a.activityId);
				}
			}
			for (Arc arc : a.output) {
				Activity target = findTarget(arc);
				if (target == null) {
					// no activity consumes this arc, so create an end output for it
					String realId = arc.getOutputId();
					printOutput("O" + realId);
					printConnection("A" + a.activityId, "O" + realId);					
				} else
					printConnection("A" + a.activityId, "A" + target.activityId);
			}
		}
	}
	
	Activity findSource(Arc a) {
		Arc targetArc = a;
		if (a.splitsFrom != null) targetArc = a.splitsFrom;
		// mergesInto wins when both are set.
		if (a.mergesInto != null) targetArc = a.mergesInto;
		// Hashtable order is unspecified, so when several activities match, which one is returned
		// is not fixed.
		Enumeration<Activity> e = activityTable.elements();
		Activity act = null;
		// search thru all activities for a matching output
		while (e.hasMoreElements()) {
			act = e.nextElement();
			if (act.findArc(targetArc, "Output"))
				return act;
		}
		return null;
	}
	
	Activity findTarget(Arc a) {
		Enumeration<Activity> e = activityTable.elements();
		Activity act = null;
		// search thru all activities for a matching input
		while (e.hasMoreElements()) {
			act = e.nextElement();
			if (act.input.size() > 0)
				if (act.findArc(a, "Input"))
					return act;
		}
		return null;
	}
	
	void printHeader() throws IOException {
		out.write("<?xml version=\"1.0\"?>\n");
		out.write("<PetriNet>\n");
	}

	void printFooter() throws IOException {
		out.write("</PetriNet>\n");
	}

	boolean isInput(Activity a) {
		if (a.input.size() == 0)
			return true;
		else
			return false;
	}
	
	void printInput(String name) throws IOException {
		// placeList keeps each place written once; printConnection does not check it.
		if (placeList.contains(name)) return;
		placeList.add(name);
		// A start place holds one token, and both its edges name the "O" transition, so I5 points
		// to I5O twice.
		out.write("<place name=\"" + name + "\" tokens=\"1\">\n");
		out.write("	<input>\n");
		// edgeCount rises once per edge, so edge names are unique within the file.
		out.write("		<edge name=\"" + edgeCount++ + "\" transition=\"" + name + "O\" weight=\"1\"></edge>\n");
		out.write("	</input>\n");
		out.write("	<output>\n");
		out.write("		<edge name=\"" + edgeCount++ + "\" transition=\"" + name + "O\" weight=\"1\"></edge>\n");
		out.write("	</output>\n");
		out.write("</place>\n");
	}

	boolean isOutput(Activity a) {
		if (a.output.size() == 0)
			return true;
		else
			return false;
	}
	
	void printOutput(String name) throws IOException {
		if (placeList.contains(name)) return;
		placeList.add(name);
		out.write("<place name=\"" + name + "\" tokens=\"0\">\n");
		out.write("	<input>\n");
		out.write("		<edge name=\"" + edgeCount++ + "\" transition=\"" + name + "I\" weight=\"1\"></edge>\n");
		out.write("	</input>\n");
		out.write("	<output>\n");
		out.write("	</output>\n");
		out.write("</place>\n");
	}

	void printIntermediate(String name) throws IOException {
		if (placeList.contains(name)) return;
		placeList.add(name);
		out.write("<place name=\"" + name + "\" tokens=\"0\">\n");
		out.write("	<input>\n");
		out.write("		<edge name=\"" + edgeCount++ + "\" transition=\"" + name + "I\" weight=\"1\"></edge>\n");
		out.write("	</input>\n");
		out.write("	<output>\n");
		out.write("		<edge name=\"" + edgeCount++ + "\" transition=\"" + name + "O\" weight=\"1\"></edge>\n");
		out.write("	</output>\n");
		out.write("</place>\n");
	}

	void printConnection(String src, String target) throws IOException {
		out.write("<place name=\"C-" + src + "-" + target + "\" tokens=\"0\">\n");
		out.write("	<input>\n");
		out.write("		<edge name=\"" + edgeCount++ + "\" transition=\"" + src + "O\" weight=\"1\"></edge>\n");
		out.write("	</input>\n");
		out.write("	<output>\n");
		out.write("		<edge name=\"" + edgeCount++ + "\" transition=\"" + target + "I\" weight=\"1\"></edge>\n");
		out.write("	</output>\n");
		out.write("</place>\n");
	}
}
