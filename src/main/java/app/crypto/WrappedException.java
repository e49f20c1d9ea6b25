package app.crypto;

/**
 * Generic wrapper for an exception.
 */
public class WrappedException
    extends ChainedException
{
    /**
     * Generate a wrapped exception with the message and the underlying cause.
     *
     * @param message the exception message.
     * @param cause   the underlying cause.
     */
    public WrappedException(String message, Throwable cause)
    {
        // ChainedException keeps the cause, and its getCause returns it as passed.
        super(message, cause);
    }
}
