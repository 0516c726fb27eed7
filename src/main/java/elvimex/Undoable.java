package elvimex;

/**
 * One step that Edit › Undo and Redo can take back and do again; getText names it in the menu.
 */
public abstract class Undoable {
	public abstract String getText();

	public abstract void undo() throws Exception;

	public abstract void redo() throws Exception;
}
