package lantenor;

/**
 * A grid of values z, getM rows by getN columns.
 */
public abstract class XYZDataset extends DSEntry {
	public abstract int getM();
	public abstract int getN();
	public abstract double getZ(int row, int col);

	public String getDescriptionName() {
		return getName() + " [" + getM() + "x" + getN() + "]";
	}
}
