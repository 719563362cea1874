/*
 * Writes a CPN Tools XML workspace from a list of places in one method, with a single pass over
 * the places and three passes over the transitions found there. The place loop writes each
 * connected place and gathers the transitions at the far ends of its edges. The transition loop
 * then writes those transitions, and two more loops write the input and output arcs. The two hash
 * tables carry the generated element id and layout position of every written node into the arc
 * loops, so all nodes must be written before any arc. Every generated id comes from one counter
 * with a random start that is bumped after each use.
 */
package cpn;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import torvirix.Edge;
import torvirix.Place;
import torvirix.Transition;

/** Translates an eP net into a CPN Tools workspace file.
  *
  * Every place with at least one incoming or outgoing edge becomes an ellipse of type INT,
  * whose initial marking is written as "1` 1++ 1` 2++ ..." up to the place's token count.
  * Every transition connected to such a place becomes a box with empty condition, time,
  * code and channel inscriptions.
  * Every edge of those transitions becomes an arc (PtoT or TtoP) annotated with the
  * variable "i".
  */
public class CPNGenerator 
{
	/** Writes the net built from the given places to the file name + ".cpn". */
	public static void generate(ArrayList<Place> placeList, String name)
	{
		// Transitions in first-seen order, filled only by the place loop; contains() keeps a
		// transition reached through several edges from being written twice.
		ArrayList<Transition> tranList = new ArrayList<Transition>();
		// Maps each written place or transition to its drawing position, which the arc loops read
		// to place their inscriptions.
		Hashtable<Object, Position> positionMap = new Hashtable<Object, Position>();
		// Maps each written place or transition to its element id, which the arc loops use as the
		// placeend and transend references.
		Hashtable<Object, String> nameMap = new Hashtable<Object, String>();
		// Places start a row at x=10 and transitions at x=60, so the two kinds of node are drawn
		// offset from each other.
		int pX = 10, pY = 10;
		int tX = 60, tY = 60;
		
		// random base for the generated element ids
		Random r = new Random();
		// The remainder lies in -999..999 and is taken before the sign flip below, so even
		// Integer.MIN_VALUE gives -648 and then 648 without overflow; e.g. -437 becomes 437.
		int rand = r.nextInt() % 1000;
		if(rand < 0) rand *= -1;	
		
		//generate cpn file
		// written in the encoding that the header declares
		try (BufferedWriter out = new BufferedWriter(new FileWriter(name+".cpn", StandardCharsets.ISO_8859_1)))
		{
								
			//header
			out.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n");
			out.write("<!DOCTYPE workspaceElements PUBLIC \"-//CPN//DTD CPNXML 1.0//EN\" \"http://www.daimi.au.dk/~cpntools/bin/DTD/4/cpn.dtd\">\n");
			out.write("\n");
			out.write("<workspaceElements>\n");
			out.write("  <generator tool=\"CPN Tools\" version=\"1.4.0\" format=\"4\"/>\n");
			out.write("  <cpnet>\n");
			out.write("    <globbox>\n");
			out.write("      <block id=\"ID1\">\n");
			out.write("        <id>Standard declarations</id>\n");
			out.write("        <color id=\"ID2\">\n");
			out.write("           <id>E</id>\n");
			out.write("           <enum>\n");
			out.write("              <id>e</id>\n");
			out.write("           </enum>\n");
			out.write("        </color>\n");
			out.write("        <color id=\"ID3\">\n");
			out.write("           <id>INT</id>\n");
			out.write("           <int/>\n");
			out.write("        </color>\n");
			out.write("        <color id=\"ID4\">\n");
			out.write("           <id>BOOL</id>\n");
			out.write("           <bool/>\n");
			out.write("        </color>\n");
			out.write("        <color id=\"ID5\">\n");
			out.write("           <id>STRING</id>\n");
			out.write("           <string/>\n");
			out.write("        </color>\n");
			out.write("      </block>\n");
			// Declares the variable i of colour set INT, which every arc inscription below uses;
			// like every later id, it is "ID71" followed by the current counter value.
			out.write("      <var id=\"ID71" + rand++ + "\">\n");
			out.write("        <type>\n");
			out.write("          <id>INT</id>\n");
			out.write("        </type>\n");
			out.write("        <id>i</id>\n");
			out.write("        <layout>var i:INT;</layout>\n");
			out.write("      </var>\n");
			out.write("    </globbox>\n");
			out.write("    <page id=\"ID6\">\n");
			out.write("       <pageattr name=\"New Page\"/>\n");
				
			//place nodes
			for(int i=0; i<placeList.size(); i++)
			{
				Place p = placeList.get(i);

				// Places with no edges are left out of the file, so they never get an entry in
				// either map.
				if((p.incomingEdges.size() == 0) && (p.outgoingEdges.size() == 0)) continue;
				
				// Only edge ends that are Transitions are collected; other kinds of start or end
				// object are ignored.
				for(Edge e: p.incomingEdges) 
				{
					//collect relational transitions
					if(!tranList.contains(e.start) && (e.start instanceof Transition))
						tranList.add((Transition) e.start);
				}
				
				for(Edge e : p.outgoingEdges) 
				{
					//collect relational transitions
					if(!tranList.contains(e.end) && (e.end instanceof Transition))
							tranList.add((Transition) e.end);
				}	
				
				// The counter value is saved before the increments below, so nameMap gets the id
				// of the place element itself and not the id of its type or initmark child.
				int id = rand;
				out.write("  <place id=\"ID71" + rand++ + "\">\n");
				out.write("    <posattr x=\"" + pX + "\" y=\"" + pY + "\"/>\n");
				out.write("    <fillattr colour=\"White\"  pattern=\"\"  filled=\"false\"/>\n");
				out.write("    <lineattr colour=\"Black\" thick=\"1\" type=\"Solid\"/>\n");
				out.write("    <textattr colour=\"Black\" bold=\"false\"/>\n");
				out.write("    <text>" + escapeXml(p.name) + "</text>\n");
				out.write("    <ellipse w=\"60.000000\" h=\"40.000000\"/>\n");
				out.write("    <token x=\"-72.000000\" y=\"33.000000\"/>\n");
				out.write("    <marking x=\"0.000000\" y=\"0.000000\" hidden=\"true\"/>\n");
				out.write("    <type id=\"ID71" + rand++ + "\">\n");
				out.write("      <posattr x=\"" + (pX+34) + "\" y=\"" + (pY-24) + "\"/>\n");
				out.write("      <fillattr colour=\"White\" pattern=\"Solid\"  filled=\"false\"/>\n");
				out.write("      <lineattr colour=\"Black\" thick=\"0\" type=\"Solid\"/>\n");
				out.write("      <textattr colour=\"Black\" bold=\"false\"/>\n");
				out.write("      <text tool=\"CPN Tools\"  version=\"1.4.0\">INT</text>\n");
				out.write("    </type>\n");
				out.write("    <initmark id=\"ID71" + rand++ + "\">\n");
				out.write("      <posattr x=\"" + (pX+54) + "\" y=\"" + (pY+30) +"\"/>\n");
				out.write("      <fillattr colour=\"White\" pattern=\"Solid\" filled=\"false\"/>\n");
				out.write("      <lineattr colour=\"Black\" thick=\"0\" type=\"Solid\"/>\n");
				out.write("      <textattr colour=\"Black\" bold=\"false\"/>\n");
				out.write("      <text tool=\"CPN Tools\" version=\"1.4.0\">\n");
					
				//marking init
				for(int tok=1; tok<=p.tokens; tok++)
				{
					// For 3 tokens this writes "1` 1++ 1` 2++ 1` 3", with no separator after the
					// last term; for 0 tokens the loop does not run and the initial marking text
					// is empty.
					out.write("1` " + tok);
					if(tok != p.tokens)
						out.write("++ ");
				}
				out.write("</text>\n");
				out.write("    </initmark>\n");
				out.write("  </place>\n");
					
				// update maps and coordinates
				nameMap.put(p, "ID71" + id);
				// The Position keeps the loop index i, which counts skipped places too, so it is
				// the index in placeList and not a count of written places.
				positionMap.put(p, new Position(i, pX, pY));
				pX += 80;
				// Rows wrap once x passes 600: places sit at 10, 90, ..., 570, then 650 triggers
				// the wrap, so the next place goes to x=1 one row (80) lower, and later rows hold
				// 1, 81, ..., 561.
				if(pX > 600) 
				{
					pX = 1;
					pY +=80;
				}
			}
		
			//transition nodes
			for(int i=0; i<tranList.size(); i++)
			{
				Transition t = tranList.get(i);
				// Every transition in tranList was reached through an edge of a place, so this
				// check skips one only when both of its own edge lists are empty.
				if((t.incomingEdges.size() == 0) && (t.outgoingEdges.size() == 0)) continue;

				// As with places, the id is saved before the child cond, time, code and channel
				// elements take their own ids.
				int id = rand;
				out.write("  <trans id=\"ID71" + rand++ + "\">\n");
				out.write("    <posattr x=\"" + tX + "\" y=\"" + tY + "\"/>\n");
				out.write("    <fillattr colour=\"White\"  pattern=\"\"  filled=\"false\"/>\n");
				out.write("    <lineattr colour=\"Black\" thick=\"1\" type=\"Solid\"/>\n");
				out.write("    <textattr colour=\"Black\" bold=\"false\"/>\n");
				out.write("    <text>" + escapeXml(t.name) + "</text>\n");
				out.write("    <box w=\"60.000000\" h=\"26.000000\"/>\n");
				out.write("    <binding x=\"-72.000000\" y=\"33.000000\"/>\n");
				out.write("    <cond id=\"ID71" + rand++ + "\">\n");
				out.write("      <posattr x=\"" + (tX-53) + "\" y=\"" + tY +"\"/>\n");
				out.write("      <fillattr colour=\"White\" pattern=\"Solid\"  filled=\"false\"/>\n");
				out.write("      <lineattr colour=\"Black\" thick=\"0\" type=\"Solid\"/>\n");
				out.write("      <textattr colour=\"Black\" bold=\"false\"/>\n");
				out.write("      <text tool=\"CPN Tools\"  version=\"1.4.0\"/>\n");
				out.write("    </cond>\n");
				out.write("    <time id=\"ID71" + rand++ + "\">\n");
				out.write("      <posattr x=\"" + (tX+45) + "\" y=\"" + (tY+24) +"\"/>\n");
				out.write("      <fillattr colour=\"White\" pattern=\"Solid\"  filled=\"false\"/>\n");
				out.write("      <lineattr colour=\"Black\" thick=\"0\" type=\"Solid\"/>\n");
				out.write("      <textattr colour=\"Black\" bold=\"false\"/>\n");
				out.write("      <text tool=\"CPN Tools\"  version=\"1.4.0\"/>\n");
				out.write("    </time>\n");
				out.write("    <code id=\"ID71" + rand++ + "\">\n");
				out.write("      <posattr x=\"" + (tX+65) + "\" y=\"" + (tY-45) +"\"/>\n");
				out.write("      <fillattr colour=\"White\" pattern=\"Solid\"  filled=\"false\"/>\n");
				out.write("      <lineattr colour=\"Black\" thick=\"0\" type=\"Solid\"/>\n");
				out.write("      <textattr colour=\"Black\" bold=\"false\"/>\n");
				out.write("      <text tool=\"CPN Tools\"  version=\"1.4.0\"/>\n");
				out.write("    </code>\n");
				out.write("    <channel id=\"ID71" + rand++ + "\">\n");
				out.write("      <posattr x=\"" + (tX-63) + "\" y=\"" + tY +"\"/>\n");
				out.write("      <fillattr colour=\"White\" pattern=\"Solid\"  filled=\"false\"/>\n");
				out.write("      <lineattr colour=\"Black\" thick=\"0\" type=\"Solid\"/>\n");
				out.write("      <textattr colour=\"Black\" bold=\"false\"/>\n");
				out.write("      <text tool=\"CPN Tools\"  version=\"1.4.0\"/>\n");
				out.write("    </channel>\n");
				out.write("  </trans>\n");
				
				// update maps and coordinates
				nameMap.put(t, "ID71" + id);
				positionMap.put(t, new Position(i, tX, tY));
				tX += 80;
				// Transitions wrap the same way: 60, 140, ..., 540, then 620 passes 600, so the
				// eighth transition goes to x=1, 80 lower.
				if(tX > 600) 
				{
					tX = 1;
					tY += 80;
				}
			}
			
			//arcs: place -> transition
			for(int i=0; i<tranList.size(); i++)
			{
				Transition t = tranList.get(i);	
				Position transPosition = positionMap.get(t);
				
				// Each incoming edge of a transition becomes one PtoT arc; the lookups below
				// expect its start to be a place written above, so that the place has a position
				// and an id.
				for(Edge e : t.incomingEdges) 
				{	
					Position start = positionMap.get(e.start);
					
					// annotation placed halfway between place and transition
					int x = (transPosition.x + start.x)/2;
					// Integer division truncates, e.g. a transition at (60,60) and a place at
					// (10,10) put the inscription at (35,35), and a place at (90,10) puts it at
					// (75,35).
					int y = (transPosition.y + start.y)/2;
					String placeName = nameMap.get(e.start);
					// For an incoming edge of t, the end is t, so this is t's own element id.
					String transName = nameMap.get(e.end);
					
					out.write("  <arc id=\"ID71" + rand++ + "\" orientation=\"PtoT\">\n");
					out.write("    <posattr x=\"0.000000\" y=\"0.000000\"/>\n");
					out.write("    <fillattr colour=\"White\" pattern=\"\" filled=\"false\"/>\n");
					out.write("    <lineattr colour=\"Black\" thick=\"1\" type=\"Solid\"/>\n");
					out.write("    <textattr colour=\"Black\" bold=\"false\"/>\n");
					out.write("    <arrowattr headsize=\"1.200000\" currentcyckle=\"2\"/>\n");
					out.write("    <transend idref=\"" + transName + "\"/>\n");
					out.write("    <placeend idref=\"" + placeName + "\"/>\n");
					out.write("    <annot id=\"ID71" + rand++ + "\">\n");
					out.write("      <posattr x=\"" + x + "\" y=\"" + y +"\"/>\n");
					out.write("      <fillattr colour=\"White\" pattern=\"Solid\" filled=\"false\"/>\n");
					out.write("      <lineattr colour=\"Black\" thick=\"0\" type=\"Solid\"/>\n");
					out.write("      <textattr colour=\"Black\" bold=\"false\"/>\n");
					out.write("      <text tool=\"CPN Tools\" version=\"1.4.0\">i</text>\n");
					out.write("    </annot>\n");
					out.write("  </arc>\n");
				}
			}
			
			//arcs: place <- transition
			for(int i=0; i<tranList.size(); i++)
			{	
				Transition t = tranList.get(i);
				Position transPosition = positionMap.get(t);
				
				// Each outgoing edge of a transition becomes one TtoP arc, using the same midpoint
				// rule with the place now at the edge's end.
				for(Edge e : t.outgoingEdges) 
				{
					Position end = positionMap.get(e.end);
					
					// annotation placed halfway between transition and place
					int x = (transPosition.x + end.x)/2;
					int y = (transPosition.y + end.y)/2;
					// For an outgoing edge of t, the start is t, so this is t's own element id.
					String transName = nameMap.get(e.start);
					String placeName = nameMap.get(e.end);
					
					out.write("  <arc id=\"ID71" + rand++ + "\" orientation=\"TtoP\">\n");
					out.write("    <posattr x=\"0.000000\" y=\"0.000000\"/>\n");
					out.write("    <fillattr colour=\"White\" pattern=\"\" filled=\"false\"/>\n");
					out.write("    <lineattr colour=\"Black\" thick=\"1\" type=\"Solid\"/>\n");
					out.write("    <textattr colour=\"Black\" bold=\"false\"/>\n");
					out.write("    <arrowattr headsize=\"1.200000\" currentcyckle=\"2\"/>\n");
					out.write("    <transend idref=\"" + transName + "\"/>\n");
					out.write("    <placeend idref=\"" + placeName + "\"/>\n");
					out.write("    <annot id=\"ID71" + rand++ + "\">\n");
					out.write("      <posattr x=\"" + x + "\" y=\"" + y +"\"/>\n");
					out.write("      <fillattr colour=\"White\" pattern=\"Solid\" filled=\"false\"/>\n");
					out.write("      <lineattr colour=\"Black\" thick=\"0\" type=\"Solid\"/>\n");
					out.write("      <textattr colour=\"Black\" bold=\"false\"/>\n");
					out.write("      <text tool=\"CPN Tools\" version=\"1.4.0\">i</text>\n");
					out.write("    </annot>\n");
					out.write("  </arc>\n");
				}
			}
			
			//footer
			out.write("    </page>\n");
			out.write("    <instances>\n");
			// This instance id is fixed and not taken from the counter; the cpnsheet below refers
			// to it, and it points at page ID6 opened before the place loop.
			out.write("      <instance id=\"ID2149\" page=\"ID6\"/>\n");
			out.write("    </instances>\n");
			out.write("    <binders>\n");
			// The binder and its sheet take the last two counter values, after all node and arc
			// ids.
			out.write("      <cpnbinder id=\"ID71" + rand++ + "\" x=\"244\" y=\"59\" width=\"558\" height=\"453\">\n");
			out.write("        <sheets>\n");
			out.write("          <cpnsheet id=\"ID71" + rand++ + "\" panx=\"24.000000\" pany=\"5.000000\" zoom=\"1.000000\" instance=\"ID2149\">\n");
			out.write("            <zorder>\n");
			out.write("               <position value=\"0\"/>\n");
			out.write("            </zorder>\n");
			out.write("          </cpnsheet>\n");
			out.write("        </sheets>\n");
			out.write("        <zorder>\n");
			out.write("          <position value=\"0\"/>\n");
			out.write("        </zorder>\n");
			out.write("      </cpnbinder>\n");
			out.write("    </binders>\n");
			out.write("  </cpnet>\n");
			out.write("</workspaceElements>\n");
	
			// Closing flushes the buffered output. If any write fails, the file is closed and
			// control goes to the catch, which only prints the trace. The file may hold partial
			// XML, and the caller gets no error.
			out.close();
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/** Escapes XML markup characters in element text; null becomes "null". */
	private static String escapeXml(Object value)
	{
		// The ampersand is replaced first so that the entities made by the later replacements are
		// not escaped again: "a<b" gives "a&lt;b", whereas doing the ampersand last would turn it
		// into "a&amp;lt;b".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
