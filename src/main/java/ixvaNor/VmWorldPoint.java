package ixvaNor;

import java.awt.Point;

/**
 * A point in the coordinates of a flowchart page.
 */
public class VmWorldPoint {
	public int x;
	public int y;

	public VmWorldPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public VmWorldPoint(Point pt) {
		this(pt.x, pt.y);
	}
}
