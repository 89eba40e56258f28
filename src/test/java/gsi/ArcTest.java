/*
 * Builds arcs from one-line specs and checks that genDuration follows each named distribution:
 * exact values for const and intuniform, ranges for uniform, exp and gauss, and sampled means for
 * beta and triangle.
 */
package gsi;

import static gsi.TestModels.out;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class ArcTest {
	final Gsi g = new Gsi();

	Arc arc(String line) {
		// The US locale makes decimals such as 2.5 parse with a dot, whatever the machine's
		// default locale is.
		Scanner f = new Scanner(line).useLocale(Locale.US);
		Arc[] a = new Arc[1];
		// The one-element array carries the arc out of the lambda, since a captured local must be
		// effectively final; out swallows anything the constructor prints.
		out(() -> a[0] = new Arc(f, g));
		return a[0];
	}

	@Test
	void durationsFollowTheirDistribution() {
		assertEquals(2.5, arc("A B 1 const 2.5").genDuration());
		Arc intUniform = arc("A B 1 intuniform 2 10 4");
		Arc uniform = arc("A B 1 uniform 1 3");
		Arc exp = arc("A B 1 exp 0.5");
		Arc gauss = arc("A B 1 gauss 1 2");
		Set<Double> ints = new TreeSet<>();
		for (int i = 0; i < 1000; i++) {
			ints.add(intUniform.genDuration());
			double u = uniform.genDuration();
			assertTrue(u >= 1 && u < 3, "uniform " + u);
			assertTrue(exp.genDuration() > 0);
			assertTrue(gauss.genDuration() > 0);
		}
		// The test expects intuniform 2 10 4 to give only 2, 6 and 10, which are the values from 2
		// to 10 in steps of 4.
		assertEquals(Set.of(2.0, 6.0, 10.0), ints);
	}

	@Test
	void betaAndTriangleHaveTheirMeansAndGammaIsPositive() {
		Arc beta = arc("A B 1 beta 0 12 3");
		Arc betaAtMin = arc("A B 1 beta 0 6 0");
		Arc triangle = arc("A B 1 triangle 1 4 2");
		Stat b = new Stat();
		Stat m = new Stat();
		Stat t = new Stat();
		for (int i = 0; i < 100000; i++) {
			b.regValue(beta.genDuration());
			m.regValue(betaAtMin.genDuration());
			t.regValue(triangle.genDuration());
		}
		assertEquals(4.0, b.getMean(), 0.05);
		assertEquals(2.0, b.getStDev(), 0.05);
		assertEquals(1.0, m.getMean(), 0.02);
		assertEquals(7.0 / 3, t.getMean(), 0.02);
		assertTrue(beta.rGamma(2) > 0);
		g.logLevel = 5;
		Double[] x = new Double[1];
		String trace = out(() -> x[0] = beta.genDuration());
		assertTrue(trace.contains("-->  " + x[0] + "\n"), trace);
	}
}
