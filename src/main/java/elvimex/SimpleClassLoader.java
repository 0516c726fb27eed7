package elvimex;

/**
 * Loads the classes of Script commands by name.
 */
public class SimpleClassLoader extends ClassLoader {
	public SimpleClassLoader() {
		super(SimpleClassLoader.class.getClassLoader());
	}
}
