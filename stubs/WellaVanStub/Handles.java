package WellaVanStub;

import java.util.ArrayList;

import Engine.KModel;
import Engine.ModelParent;
import WellaVan.ModelClient;

/**
 * Part of the stand-in for the maker's native engine library WellaVan (stubs/native/WellaVan.c).
 * Holds the objects that the library's handles stand for: the Java engine behind each
 * WellaVan.Model, and the work of each chemical reactions and DT report proxy. Handle 0 is none.
 */
public class Handles {
	private static final ArrayList<Object> table = new ArrayList<Object>();

	static {
		table.add(null);
	}

	private static synchronized int add(Object o) {
		table.add(o);
		return table.size() - 1;
	}

	/**
	 * @return the object of handle h, or null when h is none or was freed.
	 */
	public static synchronized Object get(long h) {
		return (h > 0 && h < table.size()) ? table.get((int) h) : null;
	}

	public static void free(long h) {
		Object o;
		synchronized (Handles.class) {
			o = get(h);
			if (o != null)
				table.set((int) h, null);
		}
		if (o instanceof ModelParent)
			((ModelParent) o).close();
	}

	public static int model(ModelClient mc) throws Exception {
		ModelParent.init(true);
		return add(ModelParent.createModel(mc));
	}

	public static long reactions() {
		return add(new ChemicalReactions());
	}

	public static long dtReport() {
		return add(new DTReport());
	}

	public static String engineInfo() {
		return KModel.engineInfo();
	}

	public static String imethodName(int k) {
		return KModel.imethodName(k);
	}
}
