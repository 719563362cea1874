package model;

public class Arc {	
	public String arcId 		= "";
	public String arcName		= "";
	public Arc mergesInto 		= null;
	public Arc splitsFrom 		= null;
	//maps to the original object that is merged and split
	public Arc mapsTo 			= null;
	public String breakdown_id 	= "0";
	
	public Arc (String i) {
		arcId = i;
	}
	
	public Arc () {
		
	}
	
	/**
	 * Returns the name of the original not the merged arc names
	 */
	public String getRealName () {
		// mapsTo wins over mergesInto, which wins over splitsFrom; the arc's own name is used only
		// when all three are null.
		if (mapsTo != null)
			return mapsTo.arcName;
		else if (mergesInto != null) 
			return mergesInto.arcName;
		else if (splitsFrom != null) 
			return splitsFrom.arcName;
		return this.arcName;
	}
	
	/**
	 * Returns the arcId of the out-coming link. This is very usefull when creating 
	 * paths which should be always from the out-coming arc link and should be attached
	 * to the real(merged) link
	 */
	public String getOutputId () {
		// Here mergesInto takes precedence over mapsTo, while getInputId uses splitsFrom in that
		// place.
		if (mergesInto != null) {
			return mergesInto.arcId;
		} else if (mapsTo  != null)
			return mapsTo.arcId;
		return this.arcId;
	}
	
	public String getInputId () {		
		if (splitsFrom != null) {
			return splitsFrom.arcId;
		} else if (mapsTo != null) {
			return mapsTo.arcId;
		} 
		return this.arcId;
	}
	
}
