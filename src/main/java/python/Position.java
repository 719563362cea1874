/*
 * Holds the index and coordinates of a written node, or an edge's midpoint with its two endpoint
 * indices.
 */
package python;

class Position{
	public int id;
	public int x;
	public int y;
	public int start = 0;
	public int end = 0;
	
	public Position(int i, int xx, int yy) {
		id = i;
		x = xx;
		y = yy;
	}
	public Position(int xx, int yy, int s, int e) {
		x = xx;
		y = yy;
		start = s;
		end = e;
	}
}
