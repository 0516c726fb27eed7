package lantenor;

/**
 * The copy of a Dataset that a Plot keeps. With a trigger it is split into sweeps (oscilloscope
 * mode): a new sweep starts where the trigger rises above zero, and each is drawn from x = 0.
 */
public class IDataset extends Dataset {
	public TraceList ptl;

	public IDataset(Dataset ds) {
		super(ds);
	}

	public IDataset(Dataset ds, XYDataset trig) {
		super(ds);
		ptl = new TraceList();
		int start = 0, n = Math.min(data.getN(), trig.getN());
		Range rx = new Range();
		for (int i = 1; i <= n; i++) {
			if (i == n || (trig.getY(i - 1) <= 0 && trig.getY(i) > 0)) {
				double min = data.getX(start);
				ptl.add(new Trace(i, min));
				rx.add(0);
				rx.add(data.getX(i - 1) - min);
				start = i;
			}
		}
		range.x = rx;
	}
}
