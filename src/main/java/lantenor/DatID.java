package lantenor;

import elvimex.DatasetManager;

/**
 * An imported dataset, named by its id in the document's dataset manager.
 */
public class DatID extends VarID {
	private DatasetManager dsm;
	private String id;

	public DatID(DatasetManager dsm, String id) {
		this.dsm = dsm;
		this.id = id;
	}
	public String get_id() { return id; }
	public void setName(String name) { id = name; }
	public VarID doclone() { return new DatID(dsm, id); }
	public String get_name() { return id; }
	public boolean equals(Object o) { return o instanceof DatID && ((DatID) o).id.equals(id); }
	public int hashCode() { return id.hashCode(); }
}
