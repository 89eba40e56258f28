/*
 * Runs small models through checkModel, simulate and printStatistics, then checks node counts and
 * how each run ends.
 */
package gsi;

import static gsi.TestModels.read;
import static gsi.TestModels.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulateTest {
	@TempDir Path dir;

	static Stat stat(Gsi g, String node) {
		return g.findNodeByName(node).stat;
	}

	@Test
	void nodesFireByTheirInputAndOutputLogic() {
		// In 40 runs from S, And should fire once per run, at 3, when its later input arrives. Or
		// and Eor should fire once per input, 80 times in all. Fail should never fire, because
		// both its inputs arrive at 2. T, a stor node, should send each run to either X or Y.
		Gsi g = read(dir, """
			node S dor
			node And dand
			node Or dor
			node Eor deor
			node Fail deor
			node T stor
			// X, a stochastic node, ends a chain
			node X stor
			node Y dor
			arc S And 1 const 1
			arc S And 1 const 3
			arc S Or 1 const 1
			arc S Or 1 const 3
			arc S Eor 1 const 1
			arc S Eor 1 const 3
			arc S Fail 1 const 2
			arc S Fail 1 const 2
			arc S T 1 const 4
			arc T X 1 const 1
			arc T Y 1 const 1
			startNode S
			stopAtTime 100
			seed 7
			simulate 40
			""");
		run(g);
		assertEquals(40, stat(g, "And").count);
		assertEquals(3.0, stat(g, "And").getMean());
		assertEquals(80, stat(g, "Or").count);
		assertEquals(80, stat(g, "Eor").count);
		assertEquals(0, stat(g, "Fail").count);
		assertEquals(40, stat(g, "X").count + stat(g, "Y").count);
		assertTrue(stat(g, "X").count > 0 && stat(g, "Y").count > 0);
	}

	@Test
	void runEndsAtStopAtTimeOrInAnEmptyQueue() {
		// An arc of length 10 overshoots stopAtTime 5, so the run ends at 10.0; the arc of length
		// 4 in the next model leaves the queue empty at 4.0.
		String printed = run(read(dir, "node A dor\nnode B dor\narc A B 1 const 10\n"
			+ "startNode A\nstopAtTime 5\nsimulate 1\n"));
		assertTrue(printed.contains("10.0:  End of simulation run 1 -- final time 5.0 exceded"), printed);
		assertTrue(run(read(dir, "node A dor\nnode B dor\narc A B 1 const 4\n"
			+ "startNode A\nstopAtTime 5\nsimulate 1\n")).contains("4.0:  Deadlock (empty queue) occured"));
	}
}
