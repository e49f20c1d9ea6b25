package app.crypto;

import java.io.OutputStream;

/**
 * Base interface for wrapping an output destination as a stream.
 */
public interface OutputStreamSource
{
    /**
     * Returning an output stream to write content to.
     * @return the output stream.
     */
    OutputStream getOutputStream();
}
