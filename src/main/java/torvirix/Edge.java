/*
 * A directed, named edge between two nodes, with an integer weight that defaults to one.
 */
package torvirix;

public class Edge {
	public String name 		= "";
	public Node start 		= null;
	public Node end   		= null;
	public int weight 		= 1;
	
	
	public Edge(){
		name = "";
	}
	
	public Edge(String n) {
		name = n;
	}
}
