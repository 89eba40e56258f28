/*
 * Describes one timed transition between two nodes, read from a model file as source name, target
 * name, probability, distribution name and one to three parameters. Gsi.checkModel later resolves
 * nodeFrom and nodeTo from the names. start samples a duration and queues an Event at model.time
 * plus that duration. When Gsi.simulate pops that event, stop marks the arc signalling and
 * notifies the target node, which clears the flag once it uses the signal.
 */
package gsi;

import java.util.Scanner;

public class Arc {
  Gsi	       model;
  String       strFrom;
  String	   strTo;
  int		   iFrom;
  int		   iTo;
  Node 		   nodeFrom;
  Node		   nodeTo;
  Double	   probab;
  String	   strDistribution;
  Distribution d;
  Double       p1, p2, p3;

  enum Distribution   {CONST, EXP, UNIFORM, INTUNIFORM, GAUSS, BETA, TRIANGLE};

  boolean running = false;
  boolean signalling = false;

  public Arc(Scanner f, Gsi model) {
	this.model = model;
	strFrom = f.next();
	strTo = f.next();
	probab = f.nextDouble();
	strDistribution = f.next();
	try {
	  d = Distribution.valueOf(strDistribution.toUpperCase());
	} catch (IllegalArgumentException e) {
	  // die only prints the message and clears model.ok, so this return is what stops parameter
	  // reading; d and the parameters are then left null.
	  model.die("Unknown distribution: " + strDistribution);  return;
	}
	switch (d) {
	  case CONST:
	  case EXP:
	      p1 = f.nextDouble();  p2 = p3 = 0.0;  // p2 & p3 not used
	      break;
	  case UNIFORM:
	  case GAUSS:
	      p1 = f.nextDouble();  p2 = f.nextDouble();  p3 = 0.0;  // p3 not used
	      break;
	  case INTUNIFORM:
	  case TRIANGLE:
	  case BETA:
	      p1 = f.nextDouble();  p2 = f.nextDouble(); p3 = f.nextDouble();
	      break;
	}
	if (probab <=0.0)  model.die("Non positive probability");

	printArc();
  }

  public String toString() {
	return "Arc: " + strFrom + " --> " + strTo +
           "   P=" + probab + "   Distribution: " + strDistribution +
           "   "  + p1 + "  "  +  p2 + "  "+ p3 + "\n";
  }

  public void printArc() {
	System.out.print(
	  "Arc: " +   strFrom + " --> " + strTo +
          "   P=" + probab + "   Distribution: " + strDistribution +
          "   "  + p1 + "  "  +  p2 + "  "+ p3 + "\n");
  }

  public String fromTo() {
	return   strFrom + " --> " + strTo ;
  }

  public void start() {
	Double t;
	if (running) {
		model.die("Error --- started already running arc  " + fromTo());
	}
    running = true;
    signalling = false;
    Double duration = genDuration();
    t = model.time + duration;
    Event e = new Event(t, this);
    model.que.add(e);
	model.log(3, model.time + ":    arc " + fromTo()+
          "  started  (duration=" + duration + ")");
	model.log(4, "...queued event at " + t);
	model.log(4, "...first item in queue is at " + model.que.peek().time );
  }

  public void stop() {
    running = false;
    signalling = true;
    model.log(3, model.time + ":    arc " + fromTo()+ "  finished");
	nodeTo.notified(this);
  }

  public void reset() {
    running = false;
    signalling = false;
  }

  public Double genDuration() {
	Double x;
    model.logc(5, "... generating " +
      strDistribution + "  " + p1 + "  "  +  p2 + "  "+ p3 + "   --> ");

	switch (d) {
	  case CONST:
          x = p1;
          break;
      case EXP:
		  Double r;
 	 	  // Zero is redrawn because log(0) is infinite; the result is exponential with mean p1.
 	 	  do { r = model.rng.nextDouble(); } while ( r == 0.0);
          x = -p1 * Math.log(r);
          break;
      case UNIFORM:
		  x = model.rng.nextDouble() * (p2 - p1) + p1;
          break;
      case GAUSS:
		  // p1 is the mean and p2 the standard deviation; draws repeat until positive, so a
		  // duration is never zero or negative.
		  do {x = model.rng.nextGaussian() * p2 + p1; } while (x <= 0.0);
          break;
      case INTUNIFORM : {
		  int  k1 = (int) Math.round(p1);
		  int  k2 = (int) Math.round(p2);
		  int  k3 = (int) Math.round(p3);
		  // Draws one of k1, k1+k3, ... up to k2; for example 2, 10, 2 gives nextInt(5), so the
		  // result is 2, 4, 6, 8 or 10.
		  x = (double) model.rng.nextInt((k2-k1)/k3 +1) * k3 + k1;
          }
          break;
      case TRIANGLE: {
		  Double a = p1, b = p2, c = p3;
		  if (a == b) {
			  x = a;
		  } else {
			  // Inverse of the triangular CDF with min a, max b and mode c, where f is the CDF at
			  // the mode; for example a=0, b=10, c=5 and u=0.2 give sqrt(0.2*10*5) = 3.16.
			  Double f = (c-a)/(b-a);
			  Double u = model.rng.nextDouble();
			  if (u < f) {
			     x = a + Math.sqrt(u * (b-a) * (c-a));
			  } else {
				 x = b - Math.sqrt((1-u) * (b-a)*(b-c));
			  }
		  }
          }
          break;
      case BETA: {
		  double min = p1, max = p2, mode = p3 ;    // triangle hyper-parameters
		  double mean  = (min + 4*mode + max)/6;    // PERT unimodal distribution
		  double stdev = (max - min)/6;
		  // PERT shape parameters: min 0, max 6 and mode 3 give mean 3, stdev 1, Z 0.5, shA
		  // 0.5*(9-1) = 4 and shB 4, so Beta(4,4) is scaled onto [0,6].
		  double Z = (mean - min) / (max - min);
		  double shA = Z * ( ((max - mean) * (mean - min))
		                      / (stdev * stdev)  - 1);
		  double shB = (1 - Z) / Z * shA;
		  x = rBeta(shA, shB) * (max - min) + min;
		  }
          break;
      default:
          x = 0.0;
          break;
       }

    model.log(5, " " + x +"\n");
    return x;
  }


  public double rBeta(double alpha, double beta) {
      double gA = rGamma(alpha);
      double gB = rGamma(beta);
      double rB = gA/(gA+gB);
      return rB;
  }

  public double rGamma(double alpha)
  {
    double rG=1.0;
    // Minus the log of the product of floor(alpha) uniforms is Gamma(floor(alpha)).
    for (double i=1.;i<=alpha;i++)  {
        rG *= model.rng.nextDouble();
        }
    // For example, alpha 2.5 multiplied two uniforms above and frac 0.5 is added by the rejection
    // loop; alpha below 1 skips the loop, so rG stays 1 and that part is zero.
    double frac = alpha - Math.floor(alpha), x, y;
    if (frac == 0.0) return -Math.log(rG);
    do {    // Johnk's method adds Gamma(frac)
        x = Math.pow(model.rng.nextDouble(), 1/frac);
        y = Math.pow(model.rng.nextDouble(), 1/(1-frac));
    } while (x + y > 1);
    return -Math.log(rG) - Math.log(model.rng.nextDouble()) * x / (x+y);
  }



}
