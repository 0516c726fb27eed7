package embed;

import java.io.File;

import org.python.util.PythonInterpreter;

/**
 * What a Jython console offers its panel, its scripts and the Executor threads that run them.
 */
public abstract class CommonConsole
{
    /** Divider location of the panel's split, or -1 to keep the panel's own. */
    public int dividerLocation = -1;
    /** Name of the script to show in the panel's editor, or null. */
    public String currentScript;

    public abstract void exec(String code);

    public abstract boolean executeCommandSet(String cmds);

    public abstract JythonPanel getJythonPanel();

    public abstract PythonInterpreter getPythonInterpreter();

    public abstract String loadFile(File scriptFile);
}
