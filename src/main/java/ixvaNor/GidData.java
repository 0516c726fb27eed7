package ixvaNor;

import java.util.Observable;

/**
 * The points of the graph input dialog: numElements points with x evenly spaced over xmin..xmax
 * and y within ymin..ymax. A point set by the user is checked; the first and last point always
 * are. Each unchecked point lies on the straight line between its checked neighbours, which is
 * the curve that GidGraph draws and that the dialog writes as a graph statement.
 */
public class GidData extends Observable {
  /** One point: its x, its y, and whether the user set it. */
  public static class Point {
    public double x, y;
    public boolean checked;
  }

  public Point[] gidData;
  public int numElements;
  public int xmin, xmax, ymin, ymax;

  public GidData(int numElements, int xmin, int xmax, int ymin, int ymax) {
    this.numElements = numElements;
    this.ymin = ymin;
    this.ymax = ymax;
    gidData = new Point[numElements];
    for (int i = 0; i < numElements; i++) {
      gidData[i] = new Point();
      gidData[i].y = ymin;
    }
    gidData[0].checked = gidData[numElements - 1].checked = true;
    setX(xmin, xmax);
  }

  private void setX(int xmin, int xmax) {
    this.xmin = xmin;
    this.xmax = xmax;
    for (int i = 0; i < numElements; i++)
      gidData[i].x = xmin + i * (double) (xmax - xmin) / (numElements - 1);
  }

  /** Sets point i to y and checks it. */
  public void setPoint(int i, double y) {
    gidData[i].y = y;
    gidData[i].checked = true;
    interpolate();
  }

  /**
   * A drag from point oldIdx to point newIdx at height y: the points passed over are unchecked,
   * so the curve runs straight from oldIdx to newIdx.
   */
  public void fastSet(int oldIdx, int newIdx, double y) {
    for (int k = Math.min(oldIdx, newIdx) + 1; k < Math.max(oldIdx, newIdx); k++)
      gidData[k].checked = false;
    setPoint(newIdx, y);
    doNotify();
  }

  public void rescaleX(int xmin, int xmax) {
    setX(xmin, xmax);
    doNotify();
  }

  /** New y range; points outside it are moved to its edge. */
  public void rescaleY(int ymin, int ymax) {
    this.ymin = ymin;
    this.ymax = ymax;
    for (Point p : gidData)
      p.y = Math.max(ymin, Math.min(ymax, p.y));
    interpolate();
    doNotify();
  }

  private void interpolate() {
    int i = 0;
    for (int j = 1; j < numElements; j++) {
      if (!gidData[j].checked)
        continue;
      for (int k = i + 1; k < j; k++)
        gidData[k].y = gidData[i].y + (gidData[j].y - gidData[i].y) * (k - i) / (j - i);
      i = j;
    }
  }

  public void doNotify() {
    setChanged();
    notifyObservers();
  }
}
