package ixvaNor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * A class that wraps PageEntries in a Transferable so that
 * they can be transferred in a copy and paste operation.
 * <br>
 *      The transfer data is either the Vector of PageEntries or,
 *      for the string flavor, a String with the number of PageEntries.
 */
public class PESelection implements Transferable {

    PESelection(Vector entries)
    {
        this.entries = entries;
    }

    /**
     * Returns an array of DataFlavor objects indicating the flavors the data
     * can be provided in.
     * <br>
     *
     * @return an array of data flavors in which this data can be transferred
     */
    public DataFlavor [] getTransferDataFlavors() {
	DataFlavor[] flavors = new DataFlavor[2];
	flavors[0] = PESFlavor;
    flavors[1] = DataFlavor.stringFlavor;
	return flavors;
    }

    /**
     * Returns whether the requested flavor is supported by this object.
     * <br>
     *
     * @param f the requested flavor for the data
     * @return true if flavor is equal to one of this object's available
     *		flavors stringFlavor, PESFlavor; otherwise false
     */
    public boolean isDataFlavorSupported(DataFlavor f) {
	return (f.equals(PESFlavor) || f.equals(DataFlavor.stringFlavor));
    }

    /**
     * Returns an object which represents the data to be transferred.
     *
     * @param f the requested flavor for the data
     * @exception UnsupportedFlavorException if the requested data flavor is
     *		not supported.
     */
    public Object getTransferData(DataFlavor f)
	throws UnsupportedFlavorException
    {
	if (f.equals(PESFlavor)) {
        return entries;
	} else if (f.equals(DataFlavor.stringFlavor)) {
	    return entries.size() + " icon(s)";
	} else {
	    throw new UnsupportedFlavorException(f);
	}
    }

    public static final DataFlavor PESFlavor =
	new DataFlavor(PESelection.class, "PageEntry Selection");

    private Vector entries;
}
