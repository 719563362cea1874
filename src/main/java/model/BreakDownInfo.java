package model;

public class BreakDownInfo {
	public String breakdownId 	= "";
	public String parentId 		= ""; // this is the id of the diagram/activity whose breakdown this is
	public String type 			= "";
	// this static field contains the name of the Join type in ATOM3.
	public static String JOIN	= "Join";
	public static String SPLIT	= "Split";
		
	/**
	 * Arguments are the breakdown id, the parent id and the type, in that order.
	 */
	public BreakDownInfo (String i, String t, String tp) {
		breakdownId = i;
		parentId = t;
		type = tp;
	}
}
