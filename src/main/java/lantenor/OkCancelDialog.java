package lantenor;

/**
 * A dialog that Enter in one of its fields confirms.
 */
public interface OkCancelDialog {
	void OnOK();
}
