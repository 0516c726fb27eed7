/*
 * Holds an axis scale as min, max and a division count. getRange returns max minus min, and
 * translate shifts both ends by dx.
 */
package lantenor;

public class Scale {
	public int ndiv = 0;
	public double min, max;
	public Scale () {}
	public Scale (Scale s) { ndiv = s.ndiv; min = s.min; max = s.max; }
	public Scale (double amin, double amax, int andiv) {
		min = amin; max = amax;
		ndiv = andiv;
	}
	public double getRange () { return max - min; }
	public void translate (double dx) { min += dx; max += dx; }
	public void dump () {
		System.out.println("scale: "+min+" "+max+" "+ndiv);
	}
};
