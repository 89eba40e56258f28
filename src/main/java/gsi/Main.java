package gsi;

public class Main {
  public boolean ok = true;
  public Gsi g;   // occurence of simulator

  /**
   * args[0] is the model file; with no argument this throws before any output.
   */
  public static void main(String[] args) {
	Gsi g = new Gsi();
	g.log(0,"Reading file  " + args[0] + "\n");
    g.readModel(args[0]);
	if (g.ok) g.checkModel();
	if (g.ok) { g.simulate();
                g.printStatistics();
		    }

//  nacist model z parametru
//  overit korektnost modelu
//  provest simulaci
  }


}
