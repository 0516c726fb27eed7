package lantenor;

import java.util.Vector;

/**
 * The sweeps of a dataset in oscilloscope mode, in order.
 */
public class TraceList extends Vector<Trace> {
}
