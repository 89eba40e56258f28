/*
 * Tests Gsi on its own and through Main. Each faulty model must print its message and clear ok.
 * checkModel must link arcs to their nodes and rescale arc probabilities. A second run of the
 * example file through Main must print the same output.
 */
package gsi;

import static gsi.TestModels.out;
import static gsi.TestModels.read;
import static gsi.TestModels.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GsiTest {
	@TempDir Path dir;

	static final String NODES = "node A dor\nnode B dor\n";
	static final String TAIL = "startNode A\nstopAtTime 5\nsimulate 3\n";

	@Test
	void mainRunsTheExampleAndRepeatsWithItsSeed() {
		String[] args = {"examples/network.txt"};
		String first = out(() -> Main.main(args));
		assertTrue(first.contains("----- Model linked and verified -----"), first);
		assertTrue(first.contains("----- Statistics of 5 simulation runs -----"), first);
		for (String node : new String[] {"Start", "Design", "Order", "Join", "Choice", "Build", "Buy", "Done"}) {
			assertTrue(first.contains("Node  " + node + "\ncount = "), node);
		}
		// The second run must match the first one character for character, so two runs of the
		// example give the same random draws.
		assertEquals(first, out(() -> Main.main(args)));
	}

	@Test
	void readModelReportsEachMistake() {
		// Each pair is a model fragment and the message readModel must print for it; the loop
		// wraps the fragment between a model header with a comment line and a closing simulate 1.
		String[][] cases = {
			{"frobnicate 1\n", "Unrecognized command \"frobnicate\""},
			{"node A dor\nnode a dand\n", "Duplicate node name:  a"},
			{"stopAtTime soon\n", "Missing value of the final simulation time"},
			{"stopAtTime 0\n", "Final simulation time must be positive"},
			{"logLevel 6\n", "logLevel out of range (0 .. 5)"},
			{"simulate 0\n", "Number of simulation runs must be positive"},
			{"simulate\n", "Missing number of simulation runs"},
			{NODES + "arc A B 0 const 1\n", "Non positive probability"},
			{"node A xor\n", "Unknown type of node: xor"},
		};
		for (String[] c : cases) {
			// A fresh Gsi for each case keeps an ok flag cleared by one case from standing in for
			// the next.
			Gsi g = new Gsi();
			String file = write(dir, "model test\n// comment\n" + c[0] + "simulate 1\n");
			String printed = out(() -> g.readModel(file));
			assertTrue(printed.contains(c[1]), printed);
			assertFalse(g.ok, c[0]);
		}
		Gsi g = new Gsi();
		// A file that does not exist must also print its message and leave ok false.
		assertTrue(out(() -> g.readModel(dir.resolve("none.txt").toString())).contains("nenalezen"));
		assertFalse(g.ok);
	}

	@Test
	void checkModelLinksAndReportsMistakes() {
		String[][] cases = {
			{NODES + "stopAtTime 5\nsimulate 1\n", "Start node not given"},
			{NODES + "startNode C\nstopAtTime 5\nsimulate 1\n", "Start node C not found"},
			{NODES + "arc A C 1 const 1\n" + TAIL, "Target node not defined:  C"},
		};
		for (String[] c : cases) {
			Gsi g = read(dir, c[0]);
			assertTrue(out(g::checkModel).contains(c[1]), c[0]);
			assertFalse(g.ok, c[0]);
		}
		// The arcs from A have weights 2 and 3, which sum to 5, and the test expects them scaled
		// to 0.4 and 0.6. The arcs from C already sum to 0.9996, and the test expects them left as
		// written.
		Gsi g = read(dir, "node A stor\nnode B dor\nnode C stor\n"
			+ "arc A B 2 const 1\narc A B 3 const 1\narc C B 0.4996 const 1\narc C B 0.5 const 1\n" + TAIL);
		out(g::checkModel);
		assertTrue(g.ok);
		assertEquals(0.4, g.arcs.get(0).probab, 1e-12);
		assertEquals(0.6, g.arcs.get(1).probab, 1e-12);
		assertEquals(0.4996, g.arcs.get(2).probab);
	}

	@Test
	void printModelListsNodesArcsAndSettings() {
		Gsi g = read(dir, "model  Two nodes\n" + NODES + "arc A B 1 exp 2\n" + TAIL);
		String printed = out(g::printModel);
		for (String part : new String[] {"Two nodes", "Node:  A  dor", "Node:  B  dor",
				"Arc: A --> B   P=1.0   Distribution: exp", "startNode  A", "stopAtTime 5.0", "simulate 3"}) {
			assertTrue(printed.contains(part), part);
		}
	}
}
