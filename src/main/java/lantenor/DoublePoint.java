/*
 * A mutable pair of double coordinates with public fields.
 */
package lantenor;

public class DoublePoint {
	public double x, y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
