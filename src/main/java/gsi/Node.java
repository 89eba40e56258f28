/*
 * Models a network node whose type string combines an input rule (OR, EOR, AND) with an output
 * rule: D starts every outgoing arc, and ST starts one arc chosen by probability. Arc.stop calls
 * notified, which decides whether to fire; fire records the time in stat and starts outgoing arcs.
 * EOR inputs are not decided at once. The node registers with Gsi, and Gsi.simulate later calls
 * release, which either fires it or discards concurrent signals. reset clears the per-run state.
 */
package gsi;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Node {
  Gsi model;
  String name;
  String txtType;
  TypIn typIn;
  TypOut typOut;
  enum  TypIn  {OR, EOR, AND};
  enum  TypOut {D, ST};

  List <Arc> fwdLinks = new ArrayList<Arc>(20); // outgoing links (arcs).
  List <Arc> bwdLinks = new ArrayList<Arc>(20); // incomming links (arcs).
  Double     lastFired = -1.0; // time last fired

  enum EorState {IDLE, POSTPONED, FAILED};
  EorState   eorState;  // state of EOR input
  Arc        eorArc;    // arc which first signalled to EOR


  Stat stat = new Stat();


  public Node(String pName, String TxtType) { // alternativni konstruktor
    name = pName;
    txtType = TxtType;
    setType();
  }


  public Node(Scanner f, Gsi model) {
     this.model = model;
     name = f.next();
     txtType = f.next().toLowerCase();
     printNode();
     setType();
  }


  private void setType() {
    if (txtType.equalsIgnoreCase("stor")) {typIn = TypIn.OR; typOut = TypOut.ST;} else
	if (txtType.equalsIgnoreCase("steor")) {typIn = TypIn.EOR; typOut = TypOut.ST;}  else
   	if (txtType.equalsIgnoreCase("stand")) {typIn = TypIn.AND; typOut = TypOut.ST;} else
	if (txtType.equalsIgnoreCase("dor")) {typIn = TypIn.OR; typOut = TypOut.D;} else
	if (txtType.equalsIgnoreCase("deor")) {typIn = TypIn.EOR; typOut = TypOut.D;}  else
	if (txtType.equalsIgnoreCase("dand")) {typIn = TypIn.AND; typOut = TypOut.D;}  else
                 model.die("Unknown type of node: " + txtType);
  }

  public void reset() {
     lastFired = -1.0;
     eorState = EorState.IDLE;
     eorArc = null;
  }


  public String toString() {
	return "Node:  " + name + "  " + txtType + "\n";
  }

  public void printNode() {
    System.out.print(toString());
  }


   public void fire() {
     // lastFired starts at -1, so a fire at time 0 passes; a second fire at the same model time is
     // suppressed.
     if (model.time > lastFired) {
      model.log(2, model.time + ":  node  " + name + "  fired");
	  stat.regValue(model.time);
	  lastFired = model.time;
	  if (typOut != TypOut.D) {
        Double p = model.rng.nextDouble();
          for (Arc arc: fwdLinks) {
			  // Roulette selection: with probabilities 0.3 and 0.7 and p 0.5, the first arc leaves
			  // 0.2, the second brings p to -0.5, and that second arc is started.
			  p -= arc.probab;
			  if (p<=0) {arc.start(); break;};
         }
      // Falls back to the first arc when rounding leaves p slightly above zero.
      if (p>0.0 && !fwdLinks.isEmpty()) fwdLinks.get(0).start();
      return;
	  }
      if (typOut == TypOut.D) {
        for (Arc arc: fwdLinks) {arc.start();};
		return;
      }
     }
    else
 	  model.log(2, model.time + ":  supressed duplicate fire of node " + name + " at the same model time");
   }

  public void notified(Arc fromArc) {
	// fromArc becomes signalling

	model.log(4, "...trying to fire node " + name);
	if (typIn == TypIn.OR) {
	    fromArc.signalling = false;
	    fire();
	}

     else
 	if (typIn == TypIn.AND) {
	  // Fires only when every incoming arc is signalling; signals stay set until then, so inputs
	  // may arrive at different times.
	  boolean canBeFired = true;
 	  for (Arc a:bwdLinks){
		if (!a.signalling) {canBeFired = false; break;};
      }
      if (canBeFired) {
         for (Arc a:bwdLinks){a.signalling = false;}
		 // reset signals from all incomming arcs
         fire();   // to outgoing arcs
      }
      return;
     }
     else
     if (typIn == TypIn.EOR) {

		// The first signal postpones the decision; any further signal before release marks the
		// node failed.
		if  (eorState == EorState.IDLE) {
			eorState = EorState.POSTPONED;
			eorArc 	 = fromArc;
			model.registerPostponedEorNode(this);
			model.log(4, "... " + name + " postponed");
		} else {
			eorState = 	EorState.FAILED;
			model.log(4, "... " + name + " failed");
		}
	}
  }


public void release() {
	// called back for node which was postponed in some previous notify
	if (eorState == EorState.POSTPONED) {
		model.log(4, "... " + name + " released");
		eorArc.signalling = false;
		eorState = EorState.IDLE;
        // reset signalling after first signal
        fire();
		return;
	}
	// A failed node does not fire; every signalling incoming arc is cleared, so the concurrent
	// signals are discarded.
	if (eorState == EorState.FAILED) {
		model.log(2, model.time + ":  EOR node "+ name + " failed");
		for (Arc a: bwdLinks) {
          if (a.signalling)  {
			  a.signalling = false;
			  model.logc(3, "    concurent " + a.toString());
		  }
		}
		eorState = EorState.IDLE;
		return;
    }
    model.die("Error:  Idle EOR node " + name + " in model.blockedEorNodes");
}


} // class Node
