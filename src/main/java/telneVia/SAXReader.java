package telneVia;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import torvirix.Edge;
import torvirix.Place;
import torvirix.Transition;

/**
 * Collects places in document order and shares one Transition per name across all places. Each
 * edge is attached to the most recently opened place.
 */
public class SAXReader extends DefaultHandler {
  /**
   * edgeType is set by the latest output or input element and applies to every following edge
   * until the next one.
   */
  static int OUTPUT = 0, INPUT = 1;
  int edgeType = OUTPUT;
  public Hashtable<String, Transition> transitionTable = new Hashtable<String, Transition>();
  public ArrayList<Place> placeList = new ArrayList<Place>();

  @Override
  public void startElement(String nameSpaceURI, String sName, String qName, Attributes attrs) throws SAXException  {
    String eName = sName; // element name
    if ("".equals(eName)) eName = qName; // namespaceAware = false

    if(eName.equals("place")) {
      String placeName = "";
      String sTokens = "";
      String tokens = "";

      // Attributes are read by position, so name must be first and tokens second. If they are
      // missing or in another order, tokens stays "" and Integer.parseInt throws
      // NumberFormatException.
      if (attrs != null) {
        String aName = attrs.getLocalName(0);
        if ("".equals(aName)) aName = attrs.getQName(0); // name
        if("name".equals(aName)) placeName = attrs.getValue(0); // place name

        sTokens = attrs.getLocalName(1);
        if ("".equals(sTokens)) sTokens = attrs.getQName(1); // tokens
        if("tokens".equals(sTokens)) tokens = attrs.getValue(1); // number of tokens
      }


      //create a place
      Place place = new Place(placeName);
      //set tokens for the place
      place.tokens = Integer.parseInt(tokens);
      //add the newly found place to the global placeList
      placeList.add(place);
    }
    else if(eName.equals("output"))
      edgeType = OUTPUT;
    else if(eName.equals("input"))
      edgeType = INPUT;
    else if(eName.equals("edge")) {
      // An edge must follow at least one place element, otherwise placeList.get(-1) below throws.
      String edgeName = "";
      String transName = "";
      String sWeight = "";
      String weight = "";

      // name, transition and weight must be attributes 0, 1 and 2, and weight must parse as an
      // int.
      if (attrs != null) {
        String aName = attrs.getLocalName(0);
        if ("".equals(aName)) aName = attrs.getQName(0); // name
        if("name".equals(aName)) edgeName = attrs.getValue(0); // edge name

        String sTrans = attrs.getLocalName(1);
        if ("".equals(sTrans)) sTrans = attrs.getQName(1); // transition
        if("transition".equals(sTrans)) transName = attrs.getValue(1); // transition name

        sWeight = attrs.getLocalName(2);
        if ("".equals(sWeight)) sWeight = attrs.getQName(2); // weight
        if("weight".equals(sWeight)) weight = attrs.getValue(2); // edge weight
      }

      //create  a new edge
      Edge edge = new Edge(edgeName);
      //set weight for the edge
      edge.weight = Integer.parseInt(weight);
      //tansition for this edge
      Transition t = null;
      //check if the transition already exists in our hashtable
      if(transitionTable.containsKey(transName))
        //if so get it
        t = transitionTable.get(transName);
      else {
        //if not create new one
        t = new Transition(transName);
        //and put it in the hash for furthur reference
        transitionTable.put(transName, t);
      }

      //get the latest place object which we just found (not really the latest
      //place</place> comes after the edges and transition elements are read
      //so we are going to add this edge and transition to this place
      Place currentPlace = placeList.get(placeList.size()-1);
      //if the edge is bw the place and transition then add the
      //edge to the incoming edges vector of the place
      if(edgeType == INPUT) {
        // The edge runs from transition to place, so the same Edge object is incoming for the
        // place and outgoing for the transition.
        currentPlace.addIncomingEdge(edge);
        //then add the edge to transition's outgoing edges vector
        //these edges will be later used to connect up the transitions
        //to other places in the net
        t.addOutgoingEdge(edge);
      }
      else {
        //else add it to the out going edges vector
        currentPlace.addOutgoingEdge(edge);
        // The edge runs from place to transition, so it is outgoing for the place and incoming for
        // the transition.
        t.addIncomingEdge(edge);
      }
    }
  }
}
