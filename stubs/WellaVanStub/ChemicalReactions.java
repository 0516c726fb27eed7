package WellaVanStub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in for the maker's native engine library WellaVan: the work behind
 * WellaVan.ChemicalReactionsFactoryProxy. Reactions such as "A+2B" to "C" with rate constants kf
 * and kr (kr = 0 makes them irreversible) are kept by number and written out as equations:
 * the title, the mass-action rate RXNn, the constants KFn and KRn, an INIT line for each substance
 * in the first reaction that uses it and its d/dt line in the last one.
 */
public class ChemicalReactions {

	private static class Reaction {
		String lhs, rhs;
		double kf, kr;
		// stoichiometric coefficient of each substance on either side
		Map<String, Integer> reactants, products;
	}

	private final TreeMap<Integer, Reaction> reactions = new TreeMap<Integer, Reaction>();
	private final Map<String, Double> inits = new LinkedHashMap<String, Double>();
	private int unique = 0;

	/**
	 * Creates the reaction under number opCode, or under a new number when opCode is -1.
	 *
	 * @return the number used
	 */
	public int create_Reaction(int opCode, String lhs, String rhs, double kf, double kr) {
		Reaction r = new Reaction();
		r.reactants = side(lhs);
		r.products = side(rhs);
		r.lhs = text(r.reactants);
		r.rhs = text(r.products);
		r.kf = kf;
		r.kr = kr;
		int n = opCode < 0 ? unique : opCode;
		unique = Math.max(unique, n + 1);
		reactions.put(n, r);
		return n;
	}

	// "A + 2B" gives {A=1, B=2}
	private static Map<String, Integer> side(String s) {
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		for (String term : s.replaceAll("\\s", "").split("\\+")) {
			int i = 0;
			while (i < term.length() && Character.isDigit(term.charAt(i)))
				i++;
			if (i < term.length())
				m.merge(term.substring(i), i > 0 ? Integer.parseInt(term.substring(0, i)) : 1, Integer::sum);
		}
		return m;
	}

	private static String text(Map<String, Integer> m) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> t : m.entrySet())
			sb.append(sb.length() > 0 ? "+" : "").append(t.getValue() > 1 ? t.getValue() : "").append(t.getKey());
		return sb.toString();
	}

	public void remove_Reaction(int i) {
		reactions.remove(i);
	}

	public boolean reaction_Exists(int i) {
		return reactions.containsKey(i);
	}

	public int get_Unique() {
		return unique;
	}

	/**
	 * @return the substances of all reactions, in order of first use
	 */
	public String[] get_SubstanceNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (Reaction r : reactions.values())
			for (Map<String, Integer> m : List.of(r.reactants, r.products))
				for (String s : m.keySet())
					if (!names.contains(s))
						names.add(s);
		return names.toArray(new String[0]);
	}

	public String get_InitConcentration(String name) {
		return "INIT " + name + " = " + inits.getOrDefault(name, 0d);
	}

	public void set_InitConcentration(String name, double conc) {
		inits.put(name, conc);
	}

	public String[] get_ReactionNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (int n : reactions.keySet())
			names.add(get_ReactionName(n));
		return names.toArray(new String[0]);
	}

	public String get_ReactionName(int i) {
		Reaction r = reactions.get(i);
		return r == null ? null : i + ": " + r.lhs + (r.kr == 0 ? " -> " : " <-> ") + r.rhs;
	}

	public String get_LHS(int i) {
		Reaction r = reactions.get(i);
		return r == null ? null : r.lhs;
	}

	public String get_RHS(int i) {
		Reaction r = reactions.get(i);
		return r == null ? null : r.rhs;
	}

	public double get_Kf(int i) {
		Reaction r = reactions.get(i);
		return r == null ? 0 : r.kf;
	}

	public double get_Kr(int i) {
		Reaction r = reactions.get(i);
		return r == null ? 0 : r.kr;
	}

	// "KF1*A*B^2"
	private static String product(String k, Map<String, Integer> m) {
		StringBuilder sb = new StringBuilder(k);
		for (Map.Entry<String, Integer> t : m.entrySet())
			sb.append('*').append(t.getKey()).append(t.getValue() > 1 ? "^" + t.getValue() : "");
		return sb.toString();
	}

	public String get_RateEqn(int i) {
		Reaction r = reactions.get(i);
		if (r == null)
			return null;
		String s = "RXN" + i + " = " + product("KF" + i, r.reactants);
		return r.kr == 0 ? s : s + " - " + product("KR" + i, r.products);
	}

	public String get_KfEqn(int i) {
		Reaction r = reactions.get(i);
		return r == null ? null : "KF" + i + " = " + r.kf;
	}

	/**
	 * @return the KRn line, or an empty string for an irreversible reaction
	 */
	public String get_KrEqn(int i) {
		Reaction r = reactions.get(i);
		return r == null ? null : r.kr == 0 ? "" : "KR" + i + " = " + r.kr;
	}

	/**
	 * @return the d/dt lines of the substances whose last reaction is number i, one a line
	 */
	public String gen_DiffEqn(int i) {
		StringBuilder sb = new StringBuilder();
		for (String s : get_SubstanceNames()) {
			if (i != last(s))
				continue;
			String rhs = "";
			for (Map.Entry<Integer, Reaction> e : reactions.entrySet()) {
				Reaction r = e.getValue();
				int nu = r.products.getOrDefault(s, 0) - r.reactants.getOrDefault(s, 0);
				if (nu != 0)
					rhs += (nu < 0 ? " - " : " + ") + (Math.abs(nu) > 1 ? Math.abs(nu) + "*" : "") + "RXN" + e.getKey();
			}
			rhs = rhs.isEmpty() ? "0" : rhs.startsWith(" + ") ? rhs.substring(3) : "-" + rhs.substring(3);
			sb.append(sb.length() > 0 ? "\n" : "").append("d/dt(" + s + ") = " + rhs);
		}
		return sb.toString();
	}

	private boolean uses(int n, String s) {
		Reaction r = reactions.get(n);
		return r.reactants.containsKey(s) || r.products.containsKey(s);
	}

	private int first(String s) {
		for (int n : reactions.keySet())
			if (uses(n, s))
				return n;
		return -1;
	}

	private int last(String s) {
		int k = -1;
		for (int n : reactions.keySet())
			if (uses(n, s))
				k = n;
		return k;
	}

	/**
	 * @return the title line, then the rate, the constants, the INIT lines of the substances that
	 *         this reaction uses first and the d/dt lines of those it uses last
	 */
	public String get_ReactionText(int i) {
		if (!reactions.containsKey(i))
			return null;
		StringBuilder sb = new StringBuilder(get_ReactionName(i));
		sb.append('\n').append(get_RateEqn(i)).append('\n').append(get_KfEqn(i));
		if (get_Kr(i) != 0)
			sb.append('\n').append(get_KrEqn(i));
		for (String s : get_SubstanceNames())
			if (i == first(s))
				sb.append('\n').append(get_InitConcentration(s));
		String d = gen_DiffEqn(i);
		return d.isEmpty() ? sb.toString() : sb.append('\n').append(d).toString();
	}
}
