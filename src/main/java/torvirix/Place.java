/*
 * A place node with a token count; toString lists the names of neighbouring nodes, each followed
 * by a comma, and writes "null" for an edge with no node on the far side.
 */
package torvirix;

public class Place extends Node{	
	public int tokens = 0;
	public Place(String n) {
		name = n;
	}
	
	@Override
	public String toString() {		
		String inedges = ""; 
		String outedges = "";
		
		for (Edge e : this.incomingEdges) {
			if (e.start == null) {
				inedges = inedges + "null,";
			} else {
				inedges = inedges + e.start.name + ",";
			}
		}
		for (Edge e : this.outgoingEdges) {
			if (e.end == null) {
				outedges = outedges + "null,";
			} else {
				outedges = outedges + e.end.name + ",";
			}
		}
		return "Place:" + name + " has \nincoming edges from:" + inedges + " \nand outgoing edges to:" + outedges;		
	}
}
