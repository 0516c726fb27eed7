package lantenor;

/**
 * A quantity that a graph can plot on an axis: a model symbol (SymID), a parameter (PrmID),
 * an imported dataset (DatID) or the element index of array variables (IdxID).
 */
public abstract class VarID {
	public abstract VarID doclone();
	public abstract String get_name();
}
