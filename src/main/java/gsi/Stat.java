/*
 * Accumulates the count, sum, sum of squares, min and max of registered values, and derives the
 * mean and sample standard deviation from them.
 */
package gsi;

public class Stat {

    int count = 0;
    Double sum = 0.0;
    Double sum2 = 0.0;
    /**
     * Starting at the extremes lets the first value set both min and max.
     */
    Double min  = Double.MAX_VALUE;
    Double max  = -Double.MAX_VALUE;

    public Stat() {};

    public void reset() {
      count = 0;
      sum = 0.0;
      sum2 = 0.0;
	  min = Double.MAX_VALUE;
      max = -Double.MAX_VALUE;
    }

    public void regValue(Double x) {
        count++;
        sum   += x;
        sum2  += x*x;
        if (x < min) min = x;
        if (x > max) max = x;
    }

    public int getCount() { return count;  }

    public Double getMean() {
          if (count>0) return sum / count;
          else return 0.0;
    }

    public Double getStDev() {
          // Sample variance from running sums: values 1, 2 and 3 give sum 6 and sum2 14, so (14 -
          // 36/3)/2 = 1.
          if (count >1) return Math.sqrt( (sum2 - sum * sum / count) / (count-1) );
          else return 0.0;
    }

    public String strStat() {
      String s =    "count = " + count + "\n";
      if (count > 0) s += "mean  = " + getMean() + "\n";
      if (count > 1) s += "stDev = "  + getStDev() + "\n" +
      	                  "  min = " + min + "\n" +
      	                  "  max = " + max + "\n";
    return s;
  }
}
