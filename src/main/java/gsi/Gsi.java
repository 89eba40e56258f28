/*
 * Runs a stochastic discrete event simulation of a network of nodes and arcs read from a text
 * file. Main calls readModel, then checkModel, then simulate and printStatistics, each only while
 * ok is still true, since die records errors there instead of throwing. Nodes and arcs share this
 * object's clock, event queue, random generator and log settings. In each run the start node fires
 * and arcs queue their finish events. The loop pops events in time order until the queue empties
 * or stopAtTime is passed.
 */
package gsi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Random;
import java.util.Scanner;

// Stochastic discrete event simulation

public class Gsi  {
	enum Cmds {model, node, arc, simulate, seed};

	List<Node> nodes = new ArrayList<Node>(100);
	List<Arc> arcs = new ArrayList<Arc>(100);
	String modelTxt = "";
    /**
     * -1.0 marks the value as not given, and checkModel rejects a model that leaves it so.
     */
    Double  stopAtTime = -1.0;
	Long    usedRandSeed;
	String  strStartNode = "";
	Node    startNode;
	Double  delta;
	int  nRuns;

	public Double time = 0.0;

	Queue<Event> que = new PriorityQueue<Event>();
	/**
	 * EOR nodes notified during the current instant wait here until simulate releases them, once
	 * no further event falls within delta.
	 */
	List<Node> postponedEorNodes = new ArrayList<Node>(100);
	Double postponedEorTime;

	Random rng = new Random();
	int logLevel = 1;   //  higher value more log  (0.. 5)
	boolean ok = true;

	public Gsi() {
     	// A random seed is drawn and set explicitly so that it can be printed to reproduce a run;
     	// a seed command in the file replaces it.
     	usedRandSeed = rng.nextLong();
        rng.setSeed(usedRandSeed);
        delta = 1.0E-3;
	}



 boolean readModel(String inFileName) {
    String rest;
	try {
      Scanner f = new Scanner(new File(inFileName));
	  f.useLocale(Locale.US);    // read nextDouble() with a decimal point
	  String cmdStr = "";
      while (f.hasNext()  && ok) {
		cmdStr = f.next();
        // Leading lines that start with model form a free-text description; the first other token
        // falls through to the command loop below.
        if (!cmdStr.equalsIgnoreCase("model")) break;
		logc(0, cmdStr + " ");
        rest = f.nextLine();
        modelTxt = modelTxt + rest + "\n";
		  log(0, rest);
      }

      // at this point cmdStr is already read

	  for (;;) {
		if (cmdStr.equalsIgnoreCase("node")) {
		  Node n = new Node(f, this);
		  Node n2 = findNodeByName(n.name);
		  if (n2 == null) {nodes.add(n); } else {die("Duplicate node name:  " + n.name); }
		} else
		if (cmdStr.equalsIgnoreCase("arc")) {
          Arc a = new Arc(f, this);
          arcs.add(a);
		} else
		if (cmdStr.equalsIgnoreCase("startNode")) {
		  if (f.hasNext()) { strStartNode = f.next(); log(0, "Start " + strStartNode);
		  } else
          die("Missing name of the start node");
		} else
		if (cmdStr.equalsIgnoreCase("stopAtTime")) {
		  if (f.hasNextDouble()) { stopAtTime = f.nextDouble();log(0, "StopAtTime " + stopAtTime);
		                       if (stopAtTime <= 0.0) die("Final simulation time must be positive");
		  } else
          die("Missing value of the final simulation time");

		} else
		if (cmdStr.equalsIgnoreCase("logLevel")) {
		  if (f.hasNextInt()) { logLevel = f.nextInt(); log(0, "logLevel " + logLevel);
		                     if (logLevel <0 || logLevel > 5) die("logLevel out of range (0 .. 5)");
		  }  else
		  die("Missing value of log level");
		} else
		if (cmdStr.equalsIgnoreCase("seed")) {
		  if (f.hasNextLong()) { usedRandSeed = f.nextLong(); log(0, "Seed " + usedRandSeed);
                                rng.setSeed(usedRandSeed);
		   }  else
		  die("Missing value of random seed");
        } else
		if (cmdStr.equalsIgnoreCase("delta")) {
		  if (f.hasNextDouble()) { delta = f.nextDouble(); log(0, "delta " + delta);
		                       if (delta <= 0.0) die("Delta must be positive");
		  } else
          die("Missing value of delta");

		} else
		if (cmdStr.equalsIgnoreCase("simulate")) {
		  if (f.hasNextInt()) {
		  	   nRuns = f.nextInt();  log(0, "Simulate " + nRuns);
		       if (nRuns <= 0) die("Number of simulation runs must be positive");
			   // simulate is the last command read; anything after it in the file is ignored.
			   break; // end of reading
          } else {
	      	die("Missing number of simulation runs");
		  }
		} else
		if (cmdStr.equalsIgnoreCase("//")) {
			// comment, ignore line
		} else {
 		  die("Unrecognized command \"" + cmdStr + "\"");
		  break;  // fatal error end reading model definition
		}
		// Discards the rest of the current line, so trailing text after a command, and the text of
		// a // comment, are skipped.
		if (ok && f.hasNextLine()) {
			f.nextLine();
			if (f.hasNext()) {cmdStr = f.next();	} else break;
        } else break;
	  }
      f.close();
    } catch (IOException e) {
      System.out.println("Soubor " + inFileName + " nenalezen, neotevřen");
      ok = false;
    }
	return ok;
  }

void die(String txt) {
	System.out.print(txt + "\n");
	ok = false;
  }


 public void printModel() {
    System.out.println("\nVypis modelu:");
    System.out.println("\n" + modelTxt+"\n");
	for (Node n:nodes) n.printNode();
	for (Arc a:arcs) a.printArc();
	System.out.println("startNode  " + strStartNode);
	System.out.println("stopAtTime " + stopAtTime);
	System.out.println("seed     " + usedRandSeed);
	System.out.println("simulate " + nRuns);
  }

 Node findNodeByName(String pName) {
	for (Node n: nodes) {
      if (pName.equalsIgnoreCase(n.name)) return n;
	}
	return null;
  }

  public void checkModel() {
	// check node names uniquness
    for (Node n: nodes) {
      Node n2 = findNodeByName(n.name);
	  if (n2 != n) die("Duplicate node name:  xxx" + n.name);
	}

	// start node must be given and exist in the model
	if (strStartNode.isEmpty()) {
		die("Start node not given");
	} else {
	    startNode = findNodeByName(strStartNode);
	    if (startNode == null) die("Start node "+ strStartNode + " not found");
	}
	if (stopAtTime == -1.0) die("stopAtTime not given. It must be positive]");

	for (Arc arc: arcs) {
	  arc.nodeFrom = findNodeByName(arc.strFrom);
	  if (arc.nodeFrom == null) {
         arc.printArc();
		  die("Source node not defined:  " + arc.strFrom);
      } else {
          // Linking fills each node's outgoing and incoming lists, which Node.fire and
          // Node.notified walk.
          arc.nodeFrom.fwdLinks.add(arc);
	  }
	  arc.nodeTo = findNodeByName(arc.strTo);
	  if (arc.nodeTo == null) {
        arc.printArc();
       die("Target node not defined:  " + arc.strTo);
      } else {
        arc.nodeTo.bwdLinks.add(arc);
	  }
    }
	// for all nodes with stochastic output and forward links
	// check stored probability sum up to 1.0 and eventually rescale
	for (Node n: nodes) {
   	  if (n.typOut == Node.TypOut.ST && n.fwdLinks.size()>0) {
		Double sumP = 0.0;
		for (Arc a: n.fwdLinks) sumP += a.probab;
		if (Math.abs (sumP-1.0) > 1e-3) {
			// For example, weights 1, 1 and 2 sum to 4 and become 0.25, 0.25 and 0.5; sums within
			// 0.001 of 1 are left as they are.
			for (Arc a: n.fwdLinks) a.probab = a.probab / sumP ;
            log(0,  "probabilities out of node " + n.name + " rescaled upto 1.0");
        }
	  }
	}
	if (ok) log(0, "----- Model linked and verified -----\n");
	else    log(0, "----- Model is invalid. -----\n");
  }


  public void simulate() {
	for (int run = 1; run <= nRuns; run++ ) {
      log(1, "----- started simulaion run " + run + " out of " + nRuns );
      time = 0.0;
	  que.clear();
      postponedEorNodes.clear();
      postponedEorTime = -1.0;
      // Node.reset leaves the node's Stat untouched, so fire times accumulate over all runs.
      for (Node n: nodes) n.reset();
      for (Arc a: arcs) a.reset();
	  startNode.fire();

 	  while (!que.isEmpty() && time <= stopAtTime) {
		// main simulation loop
	    Event event = que.remove();
	    time = event.time;
	    // An event past stopAtTime is dropped without stopping its arc, and the run ends.
	    if (time > stopAtTime) break;
	    event.arc.stop();
		// Events closer together than delta count as simultaneous. Postponed EOR nodes are
		// released only when the queue is empty or the next event is more than delta later. With
		// delta 0.001, an event at 5.0 followed by one at 5.0005 lets a second notification turn a
		// node from POSTPONED to FAILED.
		if (!postponedEorNodes.isEmpty() && (que.isEmpty() || (que.peek().time > time+delta)) ) {
          for (Node n: postponedEorNodes) n.release();
          postponedEorNodes.clear();
		}
	  }
      if (time > stopAtTime)   {
	  	log(1, time + ":  End of simulation run " + run + " -- final time " + stopAtTime + " exceded");
	  } else {
	      if (que.isEmpty()) log(1, time + ":  Deadlock (empty queue) occured");
	  }
    }
  }


   public void registerPostponedEorNode(Node n) {
	  // postponedEorTime records the time of the first postponement in the current batch.
	  if (postponedEorNodes.isEmpty()) postponedEorTime = time;
      postponedEorNodes.add(n);
	}

	public void logc(int level, String txt) {
	    if (level <= logLevel) System.out.print(txt);
	}

	public void log(int level, String txt) {
	    // Both methods print only when level is at most logLevel; log adds a newline.
	    if (level <= logLevel) logc(level, txt + "\n");
	}


   public void printStatistics() {
    log(0, "");
	log(0, "----- Statistics of " + nRuns + " simulation runs -----");
	log(0, "used random seed  " + usedRandSeed);
	log(0, "");
	for (Node n: nodes) {
		// Each node's Stat holds its fire times across all runs.
		log(0, "Node  " + n.name + "\n" + n.stat.strStat());
	}
	log(0, "----- End of Gsi -----");
  }
} // Gsi
