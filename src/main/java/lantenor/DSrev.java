package lantenor;

/**
 * The points of DS in reverse order, for an x that runs backward.
 */
public class DSrev extends DS {
	public DSrev(Result x, Result y, int vidx) {
		super(x, y, vidx);
	}

	public double getX(int i) { return super.getX(getN() - 1 - i); }
	public double getY(int i) { return super.getY(getN() - 1 - i); }
}
