/*
 * Checks the summary text Stat prints, and that the max of all-zero values stays 0.0.
 */
package gsi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StatTest {
	@Test
	void meanAndSampleStandardDeviation() {
		Stat s = new Stat();
		// For 1, 2 and 3 the squared deviations from the mean 2 sum to 2; dividing by n-1 = 2
		// gives stDev 1.
		for (double x = 1; x <= 3; x++) s.regValue(x);
		assertEquals("count = 3\nmean  = 2.0\nstDev = 1.0\n  min = 1.0\n  max = 3.0\n", s.strStat());
	}

	@Test
	void maxOfZerosIsZero() {
		Stat s = new Stat();
		s.regValue(0.0);
		s.regValue(0.0);
		assertEquals(0.0, s.max);
	}
}
