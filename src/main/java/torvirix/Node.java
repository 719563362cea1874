/*
 * A graph node with incoming and outgoing edge lists; the add methods set the edge's end or start
 * to this node but leave the other node's lists untouched.
 */
package torvirix;

import java.util.ArrayList;

public class Node {
	public String name					= "";
	public ArrayList<Edge> incomingEdges	= new ArrayList<Edge>();
	public ArrayList<Edge> outgoingEdges	= new ArrayList<Edge>();
	public boolean selfLoop = false;
	
	public Node () {
		name = "";
	}
	
	public void addIncomingEdge(Edge e) {
		e.end = this;
		incomingEdges.add(e);
	}
	
	public void addOutgoingEdge(Edge e) {
		e.start = this;
		outgoingEdges.add(e);
	}
}
