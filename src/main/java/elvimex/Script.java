package elvimex;

/**
 * A model command written in Java: the Model menu loads it by class name and runs it on the
 * selected document.
 */
public abstract class Script {
	public abstract void run(Document doc) throws Exception;
}
