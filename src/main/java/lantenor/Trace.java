package lantenor;

/**
 * One sweep of an oscilloscope-mode dataset: its points end before index end, and its x values
 * are drawn less min, the x where the sweep began.
 */
public class Trace {
	public int end;
	public double min;

	public Trace(int end, double min) {
		this.end = end;
		this.min = min;
	}
}
