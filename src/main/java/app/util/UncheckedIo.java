package app.util;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class UncheckedIo
{
    /**
     * Returns the supplier's value; an IOException becomes an UncheckedIOException with it as
     * cause, while other runtime exceptions and errors pass through unchanged.
     */
    public static <T> T callUnchecked(ThrowingSupplier<T> callable)
    {
        try
        {
            // keeps the IOException handler legal; get() may throw it without declaring it
            if(false)
            {
                throw (IOException)null;
            }
            return callable.get();
        }
        catch(IOException e)
        {
            throw wrap(e);
        }
    }

    private static UncheckedIOException wrap(IOException ioException)
    {
        return new UncheckedIOException(ioException);
    }
}
