package WellaVan;

/**
  * Class repreenting the C++ 'ChemicalReactionsFactoryProxy' class
  * Proxy to a ChemicalReactionsFactory
  */

public class ChemicalReactionsFactoryProxy {

    /**
     * The native object is created as each Java instance is built, so every proxy owns exactly one
     * C++ object from construction on.
     */
    private long pChemicalReactionsFactoryProxy = newClass(); // Pointer to ChemicalReactionsFactoryProxy object in C++ space

    /**
     * Runs at garbage collection to release the C++ object this proxy holds.
     */
    protected void finalize() {
        free();
    }

    /**
      * Create a ChemicalReactionsFactoryProxy object 
      * Use free() to release the object
      */
    public native long newClass();

    /**
      * Delete the referenced ChemicalReactionsFactoryProxy object in C++ space
      */
    public synchronized native void free();

    public native int create_Reaction(int opCode, String lhs, String rhs, double kf, double kr);
    public native String[] get_SubstanceNames();
    public native String get_InitConcentration(String name);
    public native void set_InitConcentration(String name, double conc);
    public native String[] get_ReactionNames();
    public native String get_ReactionName(int i);
    public native String get_ReactionText(int i);
    public native void remove_Reaction(int i);
    public native boolean reaction_Exists(int i);
    public native int get_Unique();
    public native String get_LHS(int i);
    public native String get_RHS(int i);
    public native String get_RateEqn(int i);
    public native String gen_DiffEqn(int i);
    public native String get_KfEqn(int i);
    public native String get_KrEqn(int i);
    public native double get_Kf(int i);
    public native double get_Kr(int i);
 

    public void dump() {
        String[] s;
        System.out.println(">>>");
        System.out.println("dumping crfProxy");
        // Array positions are passed as reaction indices to get_RateEqn, so this relies on names
        // being listed in index order.
        s = get_ReactionNames();
        for (int i=0;i<s.length;i++) {
            System.out.println(s[i] + ", rateEqn= " + get_RateEqn(i));
        }
        System.out.println("<<<");
    }

}

// end of ChemicalReactionsFactoryProxy class
