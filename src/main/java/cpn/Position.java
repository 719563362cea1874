package cpn;

/////////////////////////////////////////////////////////////////
//  ePNet coordinate of a place or transition (x/y),
//+ start/end also for edges
/////////////////////////////////////////////////////////////////

class Position 
{
	/**
	 * id is the node's list index when written, so a place and a transition can share one.
	 */
	public int id, x, y;
	public int start=0, end=0;
	
	public Position(int id, int x, int y) 
	{
		this.id = id;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * This constructor leaves id at 0; the other leaves start and end at 0.
	 */
	public Position(int x, int y, int start, int end) 
	{
		this.x = x;
		this.y = y;
		this.start = start;
		this.end = end;
	}
}
