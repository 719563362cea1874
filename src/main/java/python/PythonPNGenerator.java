/*
 * Writes a Petri net, given as its list of places, into a Python file named name + "_MDL.py" that
 * rebuilds the net as an AToM3 PetriNets model. generate first gathers the transitions next to
 * each place. It then writes every place, transition and edge object with grid coordinates,
 * recording a Position for each in a map keyed by the Java object. Finally it writes
 * drawConnections calls that read those positions back to rebuild object names and line endpoints.
 * The map and the transition list are local, so each call starts fresh.
 */
package python;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import torvirix.Edge;
import torvirix.Place;
import torvirix.Transition;

public class PythonPNGenerator {
	
	/**
	 * Places with no edges are left out, yet the suffix is still the placeList index, so written
	 * names can skip, e.g. objP0 then objP2. Transitions are numbered by their index in tranList,
	 * in the order they are first met.
	 */
	public static void generate(ArrayList<Place> placeList, String name) {
		ArrayList<Transition> tranList = new ArrayList<Transition>();
		
		// Keys are places, transitions and edges; each value gives the written index and
		// coordinates that later steps read back.
		Hashtable<Object,Position> positionMap = new Hashtable<Object,Position>();
		// Places start at (10,10) and transitions at (60,60), and each new row moves down by 80.
		int pX = 10;
		int pY = 10;
		int tX = 60;
		int tY = 60;
		
	    // Every object is written before any drawConnections call, because those calls refer to
	    // the objects by variable name.
		// 1. Open file
	    try (BufferedWriter out = new BufferedWriter(new FileWriter(name + "_MDL.py"))) {
	    	
	    	// 2. Write headers
	    	out.write("\"\"\"\n");
	    	// The name goes into the header and the function name unescaped, so it must already be
	    	// a valid Python identifier for the written def to parse.
	    	out.write("__" + name + "_MDL.py_____________________________________________________\n");
	    	out.write("\n");
	    	out.write("Automatically generated AToM3 Model File (Do not modify directly)\n");
	    	out.write("Author: Jordan Sample\n");
	    	out.write("Modified: Wed Nov 02 11:02:56 2005\n");
	    	out.write("\n");
	    	out.write("_________________________________________________________________\n"); 
	    	out.write("\"\"\"\n");
	    	out.write("from stickylink import *\n");
	    	out.write("from widthXfillXdecoration import *\n");
	    	out.write("from PNPlace import *\n");
	    	out.write("from PNTransition import *\n");
	    	out.write("from pl2tran import *\n");
	    	out.write("from tran2pl import *\n");
	    	out.write("from graph_PNTransition import *\n");
	    	out.write("from graph_tran2pl import *\n");
	    	out.write("from graph_pl2tran import *\n");
	    	out.write("from graph_PNPlace import *\n");
	    	out.write("from ATOM3Enum import *\n");
	    	out.write("from ATOM3String import *\n");
	    	out.write("from ATOM3BottomType import *\n");
	    	out.write("from ATOM3Constraint import *\n");
	    	out.write("from ATOM3Attribute import *\n");
	    	out.write("from ATOM3Float import *\n");
	    	out.write("from ATOM3List import *\n");
	    	out.write("from ATOM3Link import *\n");
	    	out.write("from ATOM3Connection import *\n");
	    	out.write("from ATOM3Boolean import *\n");
	    	out.write("from ATOM3Appearance import *\n");
	    	out.write("from ATOM3Text import *\n");
	    	out.write("from ATOM3Action import *\n");
	    	out.write("from ATOM3Integer import *\n");
	    	out.write("from ATOM3Port import *\n");
	    	out.write("from ATOM3MSEnum import *\n");	    	
	    	// Every following line starts with a tab so that it lands in this function's body.
	    	out.write("def "+name+"_MDL(self, rootNode, PetriNetsRootNode=None):\n");
	    	
	    	// 3. Generate ROOT attribute code	
	    	out.write("\t# --- Generating attributes code for ASG PetriNets ---\n");
	    	out.write("\t# No attributes to generate!\n");
	    	out.write("\t# --- ASG attributes over ---\n");
	    		    	
	    	// 4. Generate Place objects with attribute code
	    	for (int i = 0; i < placeList.size(); i++) {
	    		Place p = placeList.get(i);
	    		// Only places with at least one edge are written and given a position; the inner
	    		// loops add each neighbouring Transition once and ignore starts or ends of other
	    		// node types.
	    		if (p.incomingEdges.size() != 0 || p.outgoingEdges.size() != 0 ) {
	        		for (Edge e : p.incomingEdges) {
	        			if (tranList.contains(e.start) == false) {
	        				if (e.start instanceof Transition) {
	        					tranList.add((Transition)e.start);
	        				}	        				
	        			}
	        		}
	        		
	        		for (Edge e : p.outgoingEdges) {
	        			if (tranList.contains(e.end) == false) {
	        				if (e.end instanceof Transition) {
	        					tranList.add((Transition)e.end);
	        				}
	        			}
	        		}	    			
		    		out.write("\t\n");
		    		out.write("\tself.objP" + i + "=PNPlace(self)\n");
		    		out.write("\tself.objP" + i + ".isGraphObjectVisual = True\n");   
		    		out.write("\t\n");
		    		out.write("\t# tokens\n");
		    		// Tokens are an int, so they are written as a bare Python integer.
		    		out.write("\tself.objP" + i + ".tokens.setValue("+ p.tokens +")\n");
		    		out.write("\t\n");
		    		out.write("\t# name\n");	  
		    		// escapePython keeps a quote or newline in the name from ending the Python
		    		// string early.
		    		out.write("\tself.objP" + i + ".name.setValue('"+ escapePython(p.name) +"')\n");
		    		out.write("\t\n");				
		    		
		    		out.write("\tself.objP"+i+".graphClass_= graph_PNPlace\n");
		    		out.write("\tif self.genGraphics:\n");
		    		out.write("\t   new_obj = graph_PNPlace("+ pX +","+ pY +",self.objP" + i + ")\n");
		    		out.write("\t   new_obj.DrawObject(self.UMLmodel)\n");
		    		out.write("\t   self.UMLmodel.addtag_withtag(\"PNPlace\", new_obj.tag)\n");
		    		out.write("\t   new_obj.layConstraints = dict() # Graphical Layout Constraints\n");
		    		out.write("\t   new_obj.layConstraints['scale'] = [1.0, 1.0]\n");
		    		out.write("\telse: new_obj = None\n");
		    		out.write("\tself.objP"+i+".graphObject_ = new_obj\n");
		    		
		    		out.write("\t\n");
		    		out.write("\t# Add node to the root: rootNode\n");
		    		out.write("\trootNode.addNode(self.objP" + i + ")\n");
		    		out.write("\tself.globalAndLocalPostcondition(self.objP" + i + ", rootNode)\n");
		    				    		
		    		// The Position id is the placeList index i, which later steps use to rebuild
		    		// the name objP<i>.
		    		positionMap.put(p, new Position(i,pX,pY));
		    		// Trace: x runs 10, 90, ..., 570; the next step gives 650 > 600, so x resets
		    		// to 1 and y grows by 80, giving eight places per row.
		    		pX += 80;
		    		if (pX > 600) {
		    			pX = 1; 
		    			pY += 80;
		    		}
		    		
	    		}	    		
	    	}
	    	
	    	// 5. Generate transition objects
	    	for (int i= 0; i < tranList.size(); i++ ) {
	    		Transition t = tranList.get(i);
	    		// A transition with no edges of its own is not written and gets no position.
	    		if (t.incomingEdges.size() == 0 && t.outgoingEdges.size() == 0) {
	    			continue;
	    		}	    		
	    		out.write("\t\n");
	    		out.write("\tself.objT" + i + "=PNTransition(self)\n");
	    		out.write("\tself.objT" + i + ".isGraphObjectVisual = True\n");
	    		
	    		out.write("\t# name\n");
	    		// The written name is "Trans" followed by the escaped transition name.
	    		out.write("\tself.objT" + i + ".name.setValue('Trans" + escapePython(t.name) + "')\n");
	    		out.write("\tself.objT"+i+".graphClass_= graph_PNTransition\n");
	    		out.write("\tif self.genGraphics:\n");
	    		out.write("\t   new_obj = graph_PNTransition(" + tX + "," + tY + ",self.objT" + i + ")\n");
	    		out.write("\t   new_obj.DrawObject(self.UMLmodel)\n");
	    		out.write("\t   self.UMLmodel.addtag_withtag(\"PNTransition\", new_obj.tag)\n");
	    		out.write("\t   new_obj.layConstraints = dict() # Graphical Layout Constraints\n");
	    		out.write("\t   new_obj.layConstraints['scale'] = [1.0, 1.0]\n");
	    		out.write("\telse: new_obj = None\n");
	    		out.write("\tself.objT"+i+".graphObject_ = new_obj\n");
	    		
	    		out.write("\t\n");
	    		out.write("\t# Add node to the root: rootNode\n");
	    		out.write("\trootNode.addNode(self.objT" + i + ")\n");
	    		// As for places, each object is added to rootNode and then passed to
	    		// globalAndLocalPostcondition.
	    		out.write("\tself.globalAndLocalPostcondition(self.objT" + i + ", rootNode)\n");	    		
	    		out.write("\t\n");
	    		
	    		// Same stepping as places but from (60,60): x runs 60 to 540, seven in the first
	    		// row, then restarts at 1.
	    		positionMap.put(t, new Position(i,tX,tY));
	    		tX += 80;
	    		if (tX > 600) {
	    			tX = 1; 
	    			tY += 80;
	    		}
	    	}
	    		    	
	    	// 6. Generate place to transition objects
	    	for (int i = 0; i < tranList.size(); i++) {
	    		Transition t = tranList.get(i);
	    		Position transPosition = positionMap.get(t);
	    		for (Edge e : t.incomingEdges) {
	    			// The edge's start is looked up as a place written in step 4; its Position
	    			// supplies the place index and coordinates.
	    			Position start = positionMap.get(e.start);
	    			// The edge object sits at the integer midpoint of its two nodes, e.g.
	    			// transition (60,60) and place (10,10) give (35,35).
	    			int x = (transPosition.x + start.x) / 2;
	    			int y = (transPosition.y + start.y) / 2;
		    		out.write("\t\n");
		    		// The name objEP<placeIndex>T<transitionIndex> encodes both ends, so the
		    		// connection steps can rebuild it from the stored Position.
		    		out.write("\tself.objEP" + start.id + "T" + i + "=pl2tran(self)\n");
		    		out.write("\tself.objEP" + start.id + "T" + i + ".isGraphObjectVisual = True\n");   
		    		out.write("\t\n");
		    		out.write("\t# weight\n");	
		    		out.write("\tself.objEP" + start.id + "T" + i + ".weight.setValue(1)\n");
		    		out.write("\tself.objEP" + start.id + "T" + i + ".graphClass_= graph_pl2tran\n");
		    		out.write("\tif self.genGraphics:\n");
		    		out.write("\t   new_obj = graph_pl2tran("+ x +","+ y +",self.objEP" + start.id + "T" + i + ")\n");
		    		out.write("\t   new_obj.DrawObject(self.UMLmodel)\n");
		    		out.write("\t   self.UMLmodel.addtag_withtag(\"pl2tran\", new_obj.tag)\n");
		    		out.write("\t   new_obj.layConstraints = dict() # Graphical Layout Constraints\n");
		    		out.write("\telse: new_obj = None\n");
		    		out.write("\tself.objEP"+start.id+"T"+i+".graphObject_ = new_obj\n");
		    		
		    		out.write("\t# Add node to the root: rootNode\n");
		    		out.write("\trootNode.addNode(self.objEP" + start.id + "T" + i + ")\n");
		    		out.write("\tself.globalAndLocalPostcondition(self.objEP" + start.id + "T" + i + ", rootNode)\n");
		    		out.write("\t\n");
		    		
		    		// Stored with start as the place index and end as the transition index; steps
		    		// 7a and 7b read it back.
		    		positionMap.put(e, new Position(x,y,start.id,i));
	    		}
	    	}
	    	
	    	// 7. Generate transition to place objects
	    	for (int i = 0; i < tranList.size(); i++) {
	    		Transition t = tranList.get(i);
	    		Position transPosition = positionMap.get(t);
	    		for (Edge e : t.outgoingEdges) {
	    			Position end = positionMap.get(e.end);
	    			int x = (transPosition.x + end.x) / 2;
	    			int y = (transPosition.y + end.y) / 2;
		    		out.write("\t\n");
		    		// Mirrors the previous step, with names of the form
		    		// objET<transitionIndex>P<placeIndex>.
		    		out.write("\tself.objET" + i + "P" + end.id + "=tran2pl(self)\n");
		    		out.write("\tself.objET" + i + "P" + end.id +  ".isGraphObjectVisual = True\n");  
		    		out.write("\t\n");
		    		out.write("\t# weight\n");	
		    		out.write("\tself.objET" + i + "P" + end.id + ".weight.setValue(1)\n");
		    		out.write("\tself.objET" + i + "P" + end.id + ".graphClass_= graph_tran2pl\n");
		    		out.write("\tif self.genGraphics:\n");
		    		out.write("\t   new_obj = graph_tran2pl("+ x +","+ y +",self.objET" + i + "P" + end.id + ")\n");
		    		out.write("\t   new_obj.DrawObject(self.UMLmodel)\n");
		    		out.write("\t   self.UMLmodel.addtag_withtag(\"tran2pl\", new_obj.tag)\n");
		    		out.write("\t   new_obj.layConstraints = dict() # Graphical Layout Constraints\n");
		    		out.write("\telse: new_obj = None\n");
		    		out.write("\tself.objET" + i + "P" + end.id + ".graphObject_ = new_obj\n");
		    		
		    		out.write("\t# Add node to the root: rootNode\n");
		    		out.write("\trootNode.addNode(self.objET" + i + "P" + end.id + ")\n");
		    		out.write("\tself.globalAndLocalPostcondition(self.objET" + i + "P" + end.id + ", rootNode)\n");
		    		out.write("\t\n");
		    		
		    		// Here start holds the transition index and end the place index, the reverse
		    		// of the pl2tran entries.
		    		positionMap.put(e, new Position(x,y,i,end.id));
	    		}
	    	}	    		    	
	    	
	    	// 7a. Write Place to transition connections
	    	for (int i = 0; i < placeList.size(); i++) {
	    		Place p = placeList.get(i);
	    		if (p.incomingEdges.size() != 0 || p.outgoingEdges.size() != 0 ) {
	    			// Only this place's outgoing edges are listed; each tuple links objP to its
	    			// pl2tran object, from point (x+20, y+30) of the place to the edge midpoint.
	    			Position pP = positionMap.get(p);
	        		out.write("\t\n");
	        		// Escaping also keeps a newline in the name from breaking this comment line.
	        		out.write("\t# Connections for objP" + pP.id + " named "+escapePython(p.name)+"\n");
	        		out.write("\tself.drawConnections(\n");
	        		// j counts tuples, so a comma and newline follow each tuple but the last, and
	        		// the closing parenthesis follows the last one.
	        		int j = 1;
	        		for (Edge e: p.outgoingEdges) {
	    				Position eP = positionMap.get(e);
	    				out.write("\t(self.objP"+pP.id+",self.objEP"+eP.start+"T"+eP.end+",["+(pP.x+20)+", "+(pP.y+30)
	    						+", "+eP.x+", "+eP.y+"],0, 2)"); //pl2tran
	    				if (j == p.outgoingEdges.size()) {
	    					out.write("");
	    				} else {
	    					out.write(",\n");
	    				}
	    				j++;
	    			}
	    			out.write("\t)\n");
	    		}
	    	}
	    	
	    	// 7b. Write place to Tran connections
	    	for (int i = 0; i < placeList.size(); i++) {
	    		Place p = placeList.get(i);	    		
	    		for (Edge e : p.outgoingEdges) {
    				// The edge's Position gives the pl2tran name and midpoint, and the end node's
    				// Position gives the transition's coordinates, offset by (30, 8).
    				Position eP = positionMap.get(e);
    				Position pT = positionMap.get(e.end);
    				out.write("\t\n");
    	    		out.write("\t# Connections for objEP"+eP.start+"T"+eP.end+" of type pl2tran\n");
    	    		out.write("\tself.drawConnections((self.objEP"+eP.start+"T"+eP.end+",self.objT"+eP.end+",["+eP.x+", "+eP.y
    								+", "+(pT.x+30)+", "+(pT.y+8)+"],0, 2) )\n");//pl2tran
    			}
	    	}	    	   	

	    	// 8a. Write transition connections
	    	for (int i = 0; i < tranList.size(); i++) {
	    		Transition t = tranList.get(i);
	    		if (t.incomingEdges.size() != 0 || t.outgoingEdges.size() != 0 ) {
	    			// Only outgoing edges are listed, from the transition's (x+30, y+8) to each
	    			// tran2pl midpoint.
	    			Position pT = positionMap.get(t);
		    		out.write("\t\n");
		    		out.write("\t# Connections for objT"+pT.id+" named Trans"+pT.id+"\n");
		    		out.write("\tself.drawConnections(\n");
		    		int j = 1;
		    		for (Edge e : t.outgoingEdges) {
	    				Position eP = positionMap.get(e);		    				
	    				out.write("\t(self.objT"+pT.id+",self.objET"+eP.start+"P"+eP.end+",["+(pT.x+30)+", "+(pT.y+8)
		    					+", "+eP.x+", "+eP.y+"],0, 2)");//tran2pl
	    				if (j == t.outgoingEdges.size()) {
	    					out.write("");
	    				} else {
	    					out.write(",\n");
	    				}
	    				j++;
	    			}
	    			out.write("\t)\n");
	    		}
	    	}
	    	
	    	// 8b. Write transition to place connections
	    	for (int i = 0; i < tranList.size(); i++) {
	    		Transition t = tranList.get(i);
	    		for (Edge e : t.outgoingEdges) {
    				Position eP = positionMap.get(e);
    				// The line runs from the edge midpoint to the end place's (x+24, y+2), and the
    				// place is named objP<end> from the stored place index.
    				Position pP = positionMap.get(e.end);
    				out.write("\t\n");
    	    		out.write("\t# Connections for objET"+eP.start+"P"+eP.end+" of type tran2pl\n");
    	    		out.write("\tself.drawConnections((self.objET"+eP.start+"P"+eP.end+",self.objP"+eP.end+",["+eP.x+", "+eP.y
    								+", "+(pP.x+24)+", "+(pP.y+2)+"],0, 2) )\n");//tran2pl
    			}
	    	}
	    	
	    	// 9. Write last lines
	    	out.write("\n");
	    	// Module-level assignments follow the function body; newfunction refers to the
	    	// function defined above.
	    	out.write("newfunction = "+name+"_MDL\n");
	    	out.write("\n");
	    	out.write("loadedMMName = 'PetriNets'\n");
	    	out.write("\n");
	    	out.write("atom3version = '0.3'\n");

	    	// 10. Close file
	        out.close();
	    } catch (IOException ex) {
	        // Errors are only printed, after the file is closed. The caller is not told, and a
	        // partly written file may remain.
	        ex.printStackTrace();
	    }
	}
	
	/** Escapes a name for a single-quoted Python string or a comment line; null becomes "null". */
	private static String escapePython(Object value) {
		// Backslashes are doubled first, so the backslashes added for quotes, \n and \r are not
		// doubled again; e.g. a'b becomes a\'b.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
