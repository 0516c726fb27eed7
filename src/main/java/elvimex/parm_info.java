package elvimex;

/**
 * A model parameter: its symbol index and a value. In the document's list the value is the one
 * the equations give (the default); in a parameter set or a copy it is the value to apply.
 */
public class parm_info {
	public int symidx = -1;
	public double dfl;

	public parm_info() {}

	public parm_info(int symidx, double dfl) {
		this.symidx = symidx;
		this.dfl = dfl;
	}

	/** The same parameter, whatever the value: a batch run's series is found by its parameter. */
	public boolean equals(Object o) {
		return o instanceof parm_info && ((parm_info) o).symidx == symidx;
	}

	public int hashCode() {
		return symidx;
	}
}
