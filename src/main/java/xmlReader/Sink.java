/*
 * Reads an XML model through SAX callbacks into lists of activities, concepts (arcs) and diagrams,
 * then turns them into a Petri net of places and transitions. startElement, characters and
 * endElement share the status field, which says which pool or diagram is open, and the newest item
 * of each list receives names and links. After parsing, linkExpandedDiagrams must run before
 * generatePN, which walks the diagrams twice: processDiagram builds a place per activity and
 * records which node produces or consumes each arc, and processDiagram2 wires edges between them.
 * Transitions linked straight to transitions are then separated, and the place list is handed to
 * the Python generator.
 */
package xmlReader;

import java.util.ArrayList;
import java.util.Hashtable;

import model.Activity;
import model.Arc;
import model.BreakDownInfo;
import model.Diagram;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import torvirix.Edge;
import torvirix.Node;
import torvirix.Place;
import torvirix.Transition;

import python.PythonPNGenerator;

final class Sink extends DefaultHandler implements ContentHandler {
	ArrayList<Activity> activityList = new ArrayList<Activity>();
	ArrayList<Arc> arcList = new ArrayList<Arc>();
	ArrayList<Diagram> diagramList = new ArrayList<Diagram>();
	
	/**
	 * Arc to the node that produces its tokens; filled while parsing and in processDiagram, and
	 * read by processDiagram2 to hang an outgoing edge on that node.
	 */
	Hashtable<Arc,Node> inarcProcessed = new Hashtable<Arc,Node>();
	/**
	 * Arc to the transition that consumes it at the net boundary; processDiagram2 gives that node
	 * an incoming edge for each activity output mapped here.
	 */
	Hashtable<Arc,Node> outarcProcessed = new Hashtable<Arc,Node>();
	
	/**
	 * Filled by processDiagram so that processDiagram2 can find the place built for each
	 * unexpanded activity.
	 */
	Hashtable<Activity,Place> activityToPlace = new Hashtable<Activity,Place>();
	/**
	 * Keeps a diagram from being visited twice in one pass; generatePN clears it between passes.
	 */
	ArrayList<Diagram> processedDiagrams = new ArrayList<Diagram>();
	
	ArrayList<Place> placeList = new ArrayList<Place>();
	
	Arc currentArc = null;
	/**
	 * 0 outside any pool, 1 inside activity_pool, 2 inside concept_pool, 3 inside a diagram; it
	 * picks which list startElement and characters touch.
	 */
	int status = 0;
	boolean nameStarted = false;
	// the text of the open name element, which SAX may deliver in several pieces
	String nameText = "";
	
	/**
	 * Source of distinct transition names and temporary place names; it is only ever incremented.
	 */
	int counter =0;
	/**
	 * Counts attached_activity elements within the current concept_use; endElement resets it
	 * together with breakdown.
	 */
	int attachedActivityCounter = 0;
	boolean breakdown = false;
	String lastConnectionType = "";
	
	private static final void print(String method, String str) {
		System.out.println(method + ": " + str);
	}

	public final void startElement(String namespaceURI, String sName,
			String qName, Attributes attrs) throws SAXException {
		print("startElement", qName);		
		if (qName.equals("activity_pool")) {
			status = 1;
		} else if (qName.equals("concept_pool")) {
			status = 2;
		} else if (qName.equals("diagram")) {
			status = 3;
		}
		
		if (qName.equals("name")) {
			nameStarted = true;
			nameText = "";
		}
		
		if (status == 1) {
			if (qName.equals("activity")) {
				Activity activity = new Activity();
				activity.activityId = attrs.getValue(0); // id should be the first attribute
				activityList.add(activity);
			} 
		} else if (status == 2) {
			if (qName.equals("concept")) {
				Arc arc = new Arc();
				arc.arcId = attrs.getValue(0);
				arcList.add(arc);
			}
		} else if (status == 3) {
			if (qName.equals("diagram")) {
				Diagram diagram = new Diagram();
				diagram.diagramId = attrs.getValue(0);
				// A diagram whose second attribute, parentUseId, is non-empty is a subdiagram,
				// matched later by linkExpandedDiagrams.
				diagram.parentUseId = attrs.getValue(1);
				diagramList.add(diagram);
				diagram.diagramHashTable = new Hashtable<String,String>();
			} else if (qName.equals("activity_use")) {
				String use_id = attrs.getValue(0);
				String original_id = attrs.getValue(1);
				// activity_use sits inside a diagram element, so the last diagram added is the one
				// being read.
				Diagram diagram = diagramList.get(diagramList.size()-1);
				diagram.diagramHashTable.put(use_id, original_id);
				// Activities must be declared in activity_pool before a diagram uses them, because
				// findActivity searches only what has already been parsed.
				diagram.activities.add(findActivity(original_id));
			} else if (qName.equals("concept_use")) {
				String use_id = attrs.getValue(0);
				String original_id = attrs.getValue(1);
				Diagram diagram = diagramList.get(diagramList.size()-1);
				diagram.diagramHashTable.put(use_id, original_id);
				// currentArc stays set after this element closes so that nested attached_activity
				// elements can link it and endElement can build boundary nodes for it.
				currentArc = findArc(original_id);
				
				// a breakdown id other than "0" marks a split or join
				String breakdown_id = attrs.getValue(2);
				if (breakdown_id != null && !breakdown_id.equals("0")){
					// breakdown detected
					breakdown = true;
					currentArc.breakdown_id = breakdown_id;
				}
				diagram.arcs.add(currentArc);
			} else if (qName.equals("attached_activity")) {
				attachedActivityCounter++;
				// The connection type, such as Input or Output, decides on which side of the
				// activity the arc is attached; the last one seen also drives the boundary built
				// in endElement.
				lastConnectionType = attrs.getValue(0);
				String activity_use_id = attrs.getValue(1);
				Diagram diagram = diagramList.get(diagramList.size()-1);
				// The Hashtable must not be null
				String originalActivityId = diagram.diagramHashTable.get(activity_use_id);
				// The activity is looked up by its original id, so the activity_use mapping for
				// this use id must already be stored.
				Activity activity = diagram.getActivity(originalActivityId);
				activity.attachArc(lastConnectionType, currentArc);
			} else if (qName.equals("breakdown")) {
				String breakdown_id = attrs.getValue(0);
				String use_id = attrs.getValue(1);
				String bdtype = attrs.getValue(2); // Split and Join
				Diagram diagram = diagramList.get(diagramList.size()-1);
				// the hash table must not be null
				String original_id = diagram.diagramHashTable.get(use_id);
				Arc originalArc = findArc(original_id);
				// Every arc in this diagram with the same breakdown id becomes a branch of the
				// original arc: a split records the arc it came from, a join the arc it goes into.
				ArrayList<Arc> arcs = diagram.getArcsWithBDid(breakdown_id);
				for (Arc arc : arcs) {
					if (bdtype.equals(BreakDownInfo.SPLIT)) {
						arc.splitsFrom = originalArc;
					} else if (bdtype.equals(BreakDownInfo.JOIN)) {
						arc.mergesInto = originalArc;
					}
				}
			}
		}
	
	}

	public final void endElement(String namespaceURI, String sName, String qName)
			throws SAXException {
		print("endElement",qName);
		
		if (qName.equals("activity_pool") || qName.equals("concept_pool") ||
				qName.equals("diagram")) {
			status = 0;
		}
		if (qName.equals("name")) {
			nameStarted = false;
		}
		
		//should be called when an input or output node is closing 
		if (qName.equals("concept_use")) {
			// Only a concept attached to exactly one activity, with no breakdown, is a net
			// boundary. For an Input attachment, a place with one token and a new transition form
			// a loop, and that transition becomes the arc's producer; for an Output attachment, a
			// new transition feeds a new place and becomes the arc's consumer.
			if (attachedActivityCounter==1 && !breakdown) {
				// no breakdown detected
				if(lastConnectionType.equals("Input")){
					// directed inward
					Place p = buildNewPlace(currentArc.arcName);
					p.tokens = 1;
					Transition t = new Transition(counter++ + "");
					Edge e1 = new Edge();
					Edge e2 = new Edge();
					p.addOutgoingEdge(e1);
					p.addIncomingEdge(e2);
					t.addOutgoingEdge(e2);
					t.addIncomingEdge(e1);
					inarcProcessed.put(currentArc, t);
				} else if(lastConnectionType.equals("Output")){
					// directed outward
					Place p = buildNewPlace(currentArc.arcName);
					Transition t = new Transition(counter++ + "");
					Edge e = new Edge(currentArc.arcName);
					t.addOutgoingEdge(e);
					p.addIncomingEdge(e);
					outarcProcessed.put(currentArc, t);
				}
			}
			// Reset for the next concept_use whether or not a boundary was built.
			breakdown = false;
			attachedActivityCounter = 0;
		}
	}

	public final void characters(char buf[], int offset, int len) {
		String s = new String(buf, offset, len);
		s = s.trim(); // only display non-empty strings
		if (s.length() > 0) {
			print("characters",s);
		}
		// Text is stored only inside a name element, on the latest item of the current pool; each
		// call adds its piece and sets the name to the trimmed text so far.
		if (nameStarted) {
			// The untrimmed piece is appended so that spaces between pieces survive; only the
			// whole text is trimmed.
			nameText += new String(buf, offset, len);
			if (status==1) {
				// activity
				Activity activity = activityList.get(activityList.size()-1);
				activity.activityName = nameText.trim();
			} else if (status==2) {
				Arc arc = arcList.get(arcList.size()-1);
				arc.arcName = nameText.trim();
			} else if (status==3) {
				Diagram diagram = diagramList.get(diagramList.size()-1);
				diagram.diagramName = nameText.trim();
			}
		}
		
	}
	
	public void display() {
		System.out.println(activityList.size());
		System.out.println(arcList.size());		
		System.out.println(diagramList.size());
		generatePN();
	}
	
	public void linkExpandedDiagrams() {
		Hashtable<String,Diagram> diagramTable = new Hashtable<String,Diagram>();
		for (Diagram d : diagramList) {
			// Top-level diagrams have a null or empty parent use id; each subdiagram is keyed by
			// the activity_use id it expands.
			if (d.parentUseId != null && !d.parentUseId.equals("")) {
				// Not top-level diagram
				diagramTable.put(d.parentUseId, d);
			}
		}
		for (Diagram d : diagramList) {
			// each diagram, iterate through its activities
			for (Activity a : d.activities) {
				// The activity's use id in this diagram is matched against those keys; on a match
				// the activity points to its subdiagram, which both processing passes then descend
				// into.
				String usedId = d.findActivityUseId(a.activityId);
				if (diagramTable.containsKey(usedId)) {
					a.expanded = diagramTable.get(usedId);
				}
			}
		}
	}
	

	private Activity findActivity(String id) {
		Activity a = null;
		for (Activity act : activityList) {
			// The first activity with a matching id wins; null is returned if none matches.
			if (act.activityId.equals(id)) {
				a = act;
				break;
			}
		}
		return a;
	}
	
	private Arc findArc(String id) {
		Arc a = null;
		for (Arc arc : arcList) {
			if (arc.arcId.equals(id)) {
				a = arc;
				break;
			}
		}
		return a;
	}

	public void generatePN() {
		for (Diagram d : diagramList) {
			// put the subnet as parameter
			processDiagram(d);
		}
		// Cleared so that the second pass can visit every diagram again.
		processedDiagrams.clear();
		for (Diagram d : diagramList) {
			// put the subnet as parameter
			processDiagram2(d);
		}
		processedDiagrams.clear();
		// An index loop is used because merge appends new places to placeList while it is being
		// walked; appended places are visited as well.
		for (int i = 0;i<placeList.size();i++) {
			Place p = placeList.get(i);
			removeRedundantTrxn(p);
		}
		
		for (Place p : placeList) {
			System.out.println(p);
		}
		
		// The second argument is passed as the output name, the same base name as the file parsed
		// in XMLAnalyzer.
		PythonPNGenerator.generate(placeList, "A11");
	}
	
	private void removeRedundantTrxn(Place p) {
		// Takes the transition behind the place's first incoming edge and separates it, through
		// merge, from each transition that feeds it directly.
		if (p.incomingEdges.size()>0) {
			Node n = p.incomingEdges.get(0).start;
			if (n instanceof Transition) {
				Transition target = (Transition) n;
				for (int i = 0; i<target.incomingEdges.size(); i++) {
					Edge ie = target.incomingEdges.get(i);
					Node s = ie.start;
					if (s instanceof Transition) {
						merge((Transition)s,target);
					}
				}
			}
		}
	}
	
	private void merge(Transition origin, Transition target) {
		// merge one directional arcs
		Place p = buildNewPlace("TempPlace"+counter++);
		boolean remove = false;
		// Moves every edge from origin to target onto the new place as its outgoing edges,
		// scanning again after each removal because removal shifts the list; one new edge then
		// links origin to the place. Example: two edges from origin to target become two edges
		// leaving the temporary place, and origin keeps a single edge to it.
		do {
			remove = false;
			for (int i=0; i<origin.outgoingEdges.size(); i++) {
				Edge e = origin.outgoingEdges.get(i);
				if (e.end == target) {
					origin.outgoingEdges.remove(e);
					p.addOutgoingEdge(e);
					remove = true;
					break;
				}
			}
		} while(remove);
		Edge e = new Edge();
		origin.addOutgoingEdge(e);
		p.addIncomingEdge(e);
	}
	
	private void processDiagram2(Diagram d) {
		if (processedDiagrams.contains(d)) {
			return;
		}
		for (Activity a : d.activities) {
			// Reaching this activity ends the diagram without marking it processed; its arcs were
			// already turned into boundary nodes by processTopActivity in the first pass.
			if (a.activityName.trim().equals("elaborer dossier de developpement XPart")) {
				return;
			}
			if (a.expanded == null) {
				// The place built by processDiagram; the node at the start of its first incoming
				// edge is its transition, which receives the input edges.
				Place p = activityToPlace.get(a);
				// input mapping
				for (Arc inputArc : a.input) {
					// An input arc's producer is found directly or through the arc it splits from;
					// an arc with neither is skipped.
					if (inarcProcessed.containsKey(inputArc)) {
						Node incomingNode = inarcProcessed.get(inputArc);
						Edge e = new Edge(inputArc.arcName);
						incomingNode.addOutgoingEdge(e);
						p.incomingEdges.get(0).start.addIncomingEdge(e);
					} else if (inputArc.splitsFrom!=null) {
						if (inarcProcessed.containsKey(inputArc.splitsFrom)) {
							Node incomingNode = inarcProcessed.get(inputArc.splitsFrom);
							Edge e = new Edge(inputArc.arcName);
							incomingNode.addOutgoingEdge(e);
							p.incomingEdges.get(0).start.addIncomingEdge(e);
						} else {
							continue;
						}
					}
				}
				// output mapping
				for (Arc outputArc : a.output) {
					if (outarcProcessed.containsKey(outputArc)) {
						Node outwardNode = outarcProcessed.get(outputArc);
						Edge e = new Edge(outputArc.arcName);
						outwardNode.addIncomingEdge(e);
						// For a self-looping place, the output edge starts at its loop transition
						// instead of at the place itself.
						if (p.selfLoop) {
							p.outgoingEdges.get(0).end.addOutgoingEdge(e);
						} else {
							p.addOutgoingEdge(e);
						}
					} else if (outputArc.mergesInto!=null) {
						if (outarcProcessed.containsKey(outputArc.mergesInto)) {
							Node outwardNode = outarcProcessed.get(outputArc.mergesInto);
							Edge e = new Edge(outputArc.arcName);
							outwardNode.addIncomingEdge(e);
							if (p.selfLoop) {
								p.outgoingEdges.get(0).end.addOutgoingEdge(e);
							} else {
								p.addOutgoingEdge(e);
							}
						} else {
							continue;
						}
					}
				}
			} else {
				// expanded activity: process its subdiagram
				processDiagram2(a.expanded);
			}
		}
		processedDiagrams.add(d);
	}
	
	private void processDiagram(Diagram d) {
		if (processedDiagrams.contains(d)) {
			return;
		}
		for (Activity a : d.activities) {
			// This activity stands for the whole net boundary: its inputs and outputs become
			// boundary nodes, and the rest of this diagram is left unvisited.
			if (a.activityName.trim().equals("elaborer dossier de developpement XPart")) {
				processTopActivity(a);
				return;
			}
			if (a.expanded == null) {
				// Zero input means token at first
				Place p = buildNewPlace(a.activityName);
				
				// An activity with no inputs starts marked, with its place and a new transition
				// forming a self-loop, and that transition produces every output arc. Otherwise a
				// new transition feeds the place, and the place itself produces the outputs.
				if (a.input.size() == 0) {
					p.tokens = 1;
					Transition t = new Transition(counter++ + "");
					t.selfLoop = true;
					p.selfLoop = true;
					Edge e1 = new Edge();
					Edge e2 = new Edge();
					p.addOutgoingEdge(e1);
					p.addIncomingEdge(e2);
					t.addOutgoingEdge(e2);
					t.addIncomingEdge(e1);
					for (Arc outputArc : a.output) {
						inarcProcessed.put(outputArc, t);
					}
				} else {
					Transition t = new Transition(counter++ + "");
					Edge consolidated = new Edge();
					t.addOutgoingEdge(consolidated);
					p.addIncomingEdge(consolidated);
					for (Arc outputArc : a.output) {
						inarcProcessed.put(outputArc, p);
					}
				}
				activityToPlace.put(a, p);
			} else {
				// expanded activity: process its subdiagram
				processDiagram(a.expanded);				
			}
		}
		processedDiagrams.add(d);
	}
	
	private void processTopActivity(Activity a) {
		// Each input arc gets a marked place looping through its own transition, the same shape as
		// an Input boundary in endElement; each output arc gets a transition that feeds a new
		// place.
		for (Arc in : a.input) {
			Place p = buildNewPlace(in.arcName);
			p.tokens = 1;
			Transition t = new Transition(counter++ + "");
			Edge e1 = new Edge();
			Edge e2 = new Edge();
			p.addOutgoingEdge(e1);
			p.addIncomingEdge(e2);
			t.addOutgoingEdge(e2);
			t.addIncomingEdge(e1);
			inarcProcessed.put(in, t);
		}
		for (Arc out : a.output) {
			Place p = buildNewPlace(out.arcName);
			Transition t = new Transition(counter++ + "");
			Edge e = new Edge(out.arcName);
			t.addOutgoingEdge(e);
			p.addIncomingEdge(e);
			outarcProcessed.put(out, t);
		}
	}
	
	private Place buildNewPlace(String id) {
		// Every place created is added to placeList, which generatePN prints and passes on.
		Place p = new Place(id);
		placeList.add(p);
		return p;
	}
	
}
