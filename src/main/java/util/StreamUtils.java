/*
 * Deprecated stream helpers: copying an input stream into an output stream through a fixed buffer,
 * optionally closing both, and reading a whole stream into a byte array.
 */
package util;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public final class StreamUtils {

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				// An IOException from close is discarded.
				closeable.close();
			} catch (IOException e) {
				// Do nothing
			}
		}
	}


    @Deprecated
	@ResultIgnorabilityUnspecified
	public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
		// Uses a 1024-byte buffer and leaves both streams open.
		return copyWithOptions(inputStream, outputStream, false, 1024);
	}
	



    @Deprecated
	@ResultIgnorabilityUnspecified
	public static long copyWithOptions(InputStream inputStream, OutputStream outputStream, boolean closeStreams, int capacity) throws IOException {
		long totalCount = 0L;
		byte[] buffer = new byte[capacity];
		try {
			while (true) {
				// Each pass reads up to capacity bytes; for 2500 bytes and a capacity of 1024, a
				// typical run reads 1024, 1024 and 452, then returns 2500.
				int count = inputStream.read(buffer, 0, capacity);
				if (count == -1) {
					break;
				}
				totalCount += count;
				outputStream.write(buffer, 0, count);
			}
			return totalCount;
		} finally {
			// Runs in finally, so the streams close even when a read or write throws.
			if (closeStreams) {
				closeQuietly(inputStream);
				closeQuietly(outputStream);
			}
		}
	}


    @Deprecated
	public static byte[] readBytes(InputStream data, boolean close) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copyWithOptions(data, bos, close, 1024);
        // Closing a ByteArrayOutputStream has no effect, so its bytes stay readable even when
        // close is true.
        return bos.toByteArray();
    }


}
