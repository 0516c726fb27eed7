/*
 * Stand-in for the maker's native engine library WellaVan (libWellaVan.so, also built as
 * libWellaVanUniversal.so), which can't be had. It does no work itself: each native of
 * WellaVan.Model, WellaVan.ChemicalReactionsFactoryProxy and WellaVan.DTReportFactoryProxy is
 * handed on to the method of the same name and signature of a Java object (Engine.KModel,
 * WellaVanStub.ChemicalReactions, WellaVanStub.DTReport). The proxies' pointer fields hold small
 * handles into WellaVanStub.Handles; Model's error message is copied into its emsg field.
 */
#include <jni.h>

#define UNPAREN(...) __VA_ARGS__

static jclass handles;

static jclass stubclass(JNIEnv *e)
{
    if (!handles)
        handles = (*e)->NewGlobalRef(e, (*e)->FindClass(e, "WellaVanStub/Handles"));
    return handles;
}

static jobject target(JNIEnv *e, jlong h)
{
    static jmethodID get;
    if (!get)
        get = (*e)->GetStaticMethodID(e, stubclass(e), "get", "(J)Ljava/lang/Object;");
    return (*e)->CallStaticObjectMethod(e, handles, get, h);
}

static jfieldID mptr, pmc;

/* mptr is set from pmc, the handle that createProxyModelClient made, on the first call. */
static jobject model(JNIEnv *e, jobject o)
{
    if (!mptr) {
        jclass c = (*e)->GetObjectClass(e, o);
        mptr = (*e)->GetFieldID(e, c, "mptr", "I");
        pmc = (*e)->GetFieldID(e, c, "pmc", "I");
    }
    jint h = (*e)->GetIntField(e, o, mptr);
    if (!h) {
        h = (*e)->GetIntField(e, o, pmc);
        (*e)->SetIntField(e, o, mptr, h);
    }
    return target(e, h);
}

/* The handle in the proxy's field f. */
static jlong handle(JNIEnv *e, jobject o, const char *f)
{
    return (*e)->GetLongField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, "J"));
}

/* After each Model call, emsg = the engine's error(), null when all went well. */
static void emsg(JNIEnv *e, jobject o, jobject k)
{
    static jfieldID f;
    static jmethodID error;
    if ((*e)->ExceptionCheck(e))
        return;
    if (!f) {
        f = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "emsg", "Ljava/lang/String;");
        error = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, k), "error", "()Ljava/lang/String;");
    }
    jobject s = (*e)->CallObjectMethod(e, k, error);
    if (!(*e)->ExceptionCheck(e))
        (*e)->SetObjectField(e, o, f, s);
}

static void none(JNIEnv *e, jobject o, jobject k)
{
}

/* One native of class C, exported as N, forwarded to method J with signature S of the object
   that G finds; D runs afterwards. R and T are its JNI result type and Call<T>Method. */
#define FWD(C, G, D, R, T, N, J, S, P, ...) \
JNIEXPORT R JNICALL Java_WellaVan_##C##_##N(JNIEnv *e, jobject o UNPAREN P) \
{ \
    static jmethodID id; \
    R r = 0; \
    jobject k = G(e, o); \
    if (k) { \
        if (!id) \
            id = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, k), J, S); \
        r = (*e)->Call##T##Method(e, k, id, ##__VA_ARGS__); \
        D(e, o, k); \
    } \
    return r; \
}

#define FWDV(C, G, D, N, J, S, P, ...) \
JNIEXPORT void JNICALL Java_WellaVan_##C##_##N(JNIEnv *e, jobject o UNPAREN P) \
{ \
    static jmethodID id; \
    jobject k = G(e, o); \
    if (k) { \
        if (!id) \
            id = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, k), J, S); \
        (*e)->CallVoidMethod(e, k, id, ##__VA_ARGS__); \
        D(e, o, k); \
    } \
}

#define M(R, T, N, J, S, P, ...) FWD(Model, model, emsg, R, T, N, J, S, P, ##__VA_ARGS__)
#define MV(N, J, S, P, ...) FWDV(Model, model, emsg, N, J, S, P, ##__VA_ARGS__)
#define CR(R, T, N, J, S, P, ...) FWD(ChemicalReactionsFactoryProxy, \
    ChemicalReactionsFactoryProxy, none, R, T, N, J, S, P, ##__VA_ARGS__)
#define CRV(N, J, S, P, ...) FWDV(ChemicalReactionsFactoryProxy, \
    ChemicalReactionsFactoryProxy, none, N, J, S, P, ##__VA_ARGS__)
#define DT(R, T, N, J, S, P, ...) \
    FWD(DTReportFactoryProxy, DTReportFactoryProxy, none, R, T, N, J, S, P, ##__VA_ARGS__)
#define DTV(N, J, S, P, ...) \
    FWDV(DTReportFactoryProxy, DTReportFactoryProxy, none, N, J, S, P, ##__VA_ARGS__)

#define STR "Ljava/lang/String;"

M(jboolean, Boolean, compile, "compile", "(" STR ")Z", (, jstring a), a)
M(jint, Int, getimethod, "getimethod", "()I", ())
M(jstring, Object, getimethodename, "getimethodename", "(I)" STR, (, jint a), a)
M(jint, Int, findimethod, "findimethod", "(" STR ")I", (, jstring a), a)
MV(setimethod, "setimethod", "(I)V", (, jint a), a)
M(jboolean, Boolean, var_1imeth, "var_imeth", "()Z", ())
M(jint, Int, findsym, "findsym", "(" STR ")I", (, jstring a), a)
M(jint, Int, countsym, "countsym", "()I", ())
M(jint, Int, si_1base, "si_base", "()I", ())
M(jstring, Object, getname, "getname", "(I)" STR, (, jint a), a)
M(jboolean, Boolean, get_1udt, "get_udt", "()Z", ())
M(jint, Int, getnroot, "getnroot", "()I", ())
M(jboolean, Boolean, isparam, "isparam", "(I)Z", (, jint a), a)
M(jboolean, Boolean, isvar, "isvar", "(I)Z", (, jint a), a)
M(jboolean, Boolean, isresv, "isresv", "(I)Z", (, jint a), a)
M(jboolean, Boolean, isusersym, "isusersym", "(I)Z", (, jint a), a)
M(jboolean, Boolean, isdisplay, "isdisplay", "(I)Z", (, jint a), a)
M(jboolean, Boolean, isresult, "isresult", "(I)Z", (, jint a), a)
MV(setresult, "setresult", "(I)V", (, jint a), a)
M(jdouble, Double, getprogress, "getprogress", "()D", ())
MV(halt, "halt", "()V", ())
M(jdouble, Double, getparam, "getparam", "(I)D", (, jint a), a)
MV(setparam, "setparam", "(ID)V", (, jint a, jdouble b), a, b)
MV(commitparams, "commitparams", "(" STR ")V", (, jstring a), a)
MV(set_1result, "set_result", "(I)V", (, jint a), a)
MV(clear_1results, "clear_results", "()V", ())
MV(set_1fast, "set_fast", "(Z)V", (, jboolean a), a)
MV(set_1xstop, "set_xstop", "(Z)V", (, jboolean a), a)
M(jint, Int, run, "run", "([IZ)I", (, jintArray a, jboolean b), a, b)
M(jboolean, Boolean, getdata__I_3D, "getdata", "(I[D)Z", (, jint a, jdoubleArray b), a, b)
M(jboolean, Boolean, getdata__I_3I_3D, "getdata", "(I[I[D)Z",
  (, jint a, jintArray b, jdoubleArray c), a, b, c)
M(jint, Int, getndim, "getndim", "(I)I", (, jint a), a)
M(jint, Int, getdimsize, "getdimsize", "(II)I", (, jint a, jint b), a, b)
M(jint, Int, getdimbase, "getdimbase", "(II)I", (, jint a, jint b), a, b)
M(jboolean, Boolean, calcflow, "calcflow", "(II[D[D)Z",
  (, jint a, jint b, jdoubleArray c, jdoubleArray d), a, b, c, d)
M(jdoubleArray, Object, calcfft, "calcfft", "(I)[D", (, jint a), a)
M(jobjectArray, Object, calcnullclines, "calcnullclines", "(IIDDDD)[[D",
  (, jint a, jint b, jdouble c, jdouble d, jdouble f, jdouble g), a, b, c, d, f, g)
M(jboolean, Boolean, addDataset1D, "addDataset1D", "(" STR "[D[D)Z",
  (, jstring a, jdoubleArray b, jdoubleArray c), a, b, c)
M(jboolean, Boolean, removeDataset, "removeDataset", "(" STR ")Z", (, jstring a), a)
M(jint, Int, getnsteps, "getnsteps", "()I", ())

/* Static natives: handed to WellaVanStub.Handles, which needs no model for them. */
static jobject callstatic(JNIEnv *e, const char *name, const char *sig, jvalue *args)
{
    jmethodID id = (*e)->GetStaticMethodID(e, stubclass(e), name, sig);
    return (*e)->CallStaticObjectMethodA(e, handles, id, args);
}

JNIEXPORT jstring JNICALL Java_WellaVan_Model_get_1engine_1info(JNIEnv *e, jclass c)
{
    return callstatic(e, "engineInfo", "()" STR, NULL);
}

JNIEXPORT jstring JNICALL Java_WellaVan_Model_getimethodmname(JNIEnv *e, jclass c, jint k)
{
    jvalue v = { .i = k };
    return callstatic(e, "imethodName", "(I)" STR, &v);
}

/* Makes the model for the client mc (which may be null) and returns its handle. */
JNIEXPORT jint JNICALL Java_WellaVan_Model_createProxyModelClient(JNIEnv *e, jclass c, jobject mc)
{
    jmethodID id = (*e)->GetStaticMethodID(e, stubclass(e), "model", "(LWellaVan/ModelClient;)I");
    return (*e)->CallStaticIntMethod(e, handles, id, mc);
}

static void release(JNIEnv *e, jlong h)
{
    jmethodID id = (*e)->GetStaticMethodID(e, stubclass(e), "free", "(J)V");
    (*e)->CallStaticVoidMethod(e, handles, id, h);
}

static jlong create(JNIEnv *e, const char *name)
{
    jmethodID id = (*e)->GetStaticMethodID(e, stubclass(e), name, "()J");
    return (*e)->CallStaticLongMethod(e, handles, id);
}

/* newClass and free of proxy class C, whose field F holds the handle of what Handles.NEW made,
   and the function C that finds that object. */
#define PROXY(C, F, NEW) \
JNIEXPORT jlong JNICALL Java_WellaVan_##C##_newClass(JNIEnv *e, jobject o) \
{ \
    return create(e, NEW); \
} \
JNIEXPORT void JNICALL Java_WellaVan_##C##_free(JNIEnv *e, jobject o) \
{ \
    release(e, handle(e, o, F)); \
} \
static jobject C(JNIEnv *e, jobject o) \
{ \
    return target(e, handle(e, o, F)); \
}

JNIEXPORT void JNICALL Java_WellaVan_Model_free(JNIEnv *e, jobject o)
{
    model(e, o);
    release(e, (*e)->GetIntField(e, o, mptr));
}

PROXY(ChemicalReactionsFactoryProxy, "pChemicalReactionsFactoryProxy", "reactions")

CR(jint, Int, create_1Reaction, "create_Reaction", "(I" STR STR "DD)I",
   (, jint a, jstring b, jstring c, jdouble d, jdouble f), a, b, c, d, f)
CR(jobjectArray, Object, get_1SubstanceNames, "get_SubstanceNames", "()[" STR, ())
CR(jstring, Object, get_1InitConcentration, "get_InitConcentration", "(" STR ")" STR,
   (, jstring a), a)
CRV(set_1InitConcentration, "set_InitConcentration", "(" STR "D)V", (, jstring a, jdouble b), a, b)
CR(jobjectArray, Object, get_1ReactionNames, "get_ReactionNames", "()[" STR, ())
CR(jstring, Object, get_1ReactionName, "get_ReactionName", "(I)" STR, (, jint a), a)
CR(jstring, Object, get_1ReactionText, "get_ReactionText", "(I)" STR, (, jint a), a)
CRV(remove_1Reaction, "remove_Reaction", "(I)V", (, jint a), a)
CR(jboolean, Boolean, reaction_1Exists, "reaction_Exists", "(I)Z", (, jint a), a)
CR(jint, Int, get_1Unique, "get_Unique", "()I", ())
CR(jstring, Object, get_1LHS, "get_LHS", "(I)" STR, (, jint a), a)
CR(jstring, Object, get_1RHS, "get_RHS", "(I)" STR, (, jint a), a)
CR(jstring, Object, get_1RateEqn, "get_RateEqn", "(I)" STR, (, jint a), a)
CR(jstring, Object, gen_1DiffEqn, "gen_DiffEqn", "(I)" STR, (, jint a), a)
CR(jstring, Object, get_1KfEqn, "get_KfEqn", "(I)" STR, (, jint a), a)
CR(jstring, Object, get_1KrEqn, "get_KrEqn", "(I)" STR, (, jint a), a)
CR(jdouble, Double, get_1Kf, "get_Kf", "(I)D", (, jint a), a)
CR(jdouble, Double, get_1Kr, "get_Kr", "(I)D", (, jint a), a)

PROXY(DTReportFactoryProxy, "pDTReportFactoryProxy", "dtReport")

DTV(addDataset, "addDataset", "(" STR "[D[D)V",
    (, jstring a, jdoubleArray b, jdoubleArray c), a, b, c)
DT(jstring, Object, get_1var_1name, "get_var_name", "(I)" STR, (, jint a), a)
DT(jdouble, Double, get_1abs_1max, "get_abs_max", "(I)D", (, jint a), a)
DT(jdouble, Double, get_1rel_1max, "get_rel_max", "(I)D", (, jint a), a)
DT(jdouble, Double, get_1abs_1time, "get_abs_time", "(I)D", (, jint a), a)
DT(jdouble, Double, get_1rel_1time, "get_rel_time", "(I)D", (, jint a), a)
DT(jdouble, Double, get_1abs_1ssq, "get_abs_ssq", "(I)D", (, jint a), a)
DT(jdouble, Double, get_1rel_1ssq, "get_rel_ssq", "(I)D", (, jint a), a)
DT(jdouble, Double, get_1abs_1rms, "get_abs_rms", "(I)D", (, jint a), a)
DT(jdouble, Double, get_1rel_1rms, "get_rel_rms", "(I)D", (, jint a), a)
