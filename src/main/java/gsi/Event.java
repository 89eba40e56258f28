/*
 * Pairs an arc with the model time at which it finishes; compareTo makes Gsi's priority queue
 * yield the earliest event first.
 */
package gsi;

// Event is ordered by time
public  class Event implements Comparable<Event> {
	Double time;
	Arc arc;

	public  Event (Double time, Arc arc) {
		this.time = time;
		this.arc = arc;
	}


	public int compareTo(Event ev) {
		if (this.time < ev.time) return -1;
		if (this.time > ev.time) return 1;
		return 0;
	}

}
