/*
 * Checked exception that carries a message plus a separately stored cause, which getCause returns.
 */
package app.crypto;

public class ChainedException
    extends Exception
{
    private Throwable cause;

    public ChainedException(String message, Throwable cause)
    {
        super(message);

        this.cause = cause;
    }

    @Override
    public Throwable getCause()
    {
        return this.cause;
    }
}
