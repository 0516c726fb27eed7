/*
 * Checked exception that carries only a message string.
 */
package elvimex;

public class FloatingPointException extends Exception
{
	public FloatingPointException(String message)
	{
		super(message);
	}
}
