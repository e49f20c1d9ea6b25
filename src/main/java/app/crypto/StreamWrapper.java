package app.crypto;

import java.io.InputStream;

/**
 * Base interface for wrapping an input stream in another stream.
 */
public interface StreamWrapper
{
    /**
     * Wrapping the passed in input stream returning it as a stream.
     *
     * @param destination the original input stream.
     * @return an input stream wrapping destination.
     */
    InputStream wrapStream(InputStream destination);
}
