package certificates;

import java.lang.ref.WeakReference;

/**
 * Implementation of certificate that only remembers how to calculate the certificate bytes.
 * The class remembers the bytes using a {@link WeakReference}, and it recomputes them
 * using the {@link #computeBytes} method on demand if they have been collected while
 * the certificate object is still live.
 */
abstract class LazyCertificate extends CertificateHash {
    private static final WeakReference EMPTY_REF = new WeakReference(null);

    /**
     * This starts on a shared empty reference whose get() is null, so the first call computes the
     * bytes.
     */
    private WeakReference cachedBytes = EMPTY_REF;

    LazyCertificate(byte[] bufCertHash) {
        super(bufCertHash);
    }

    @Override
    final byte[] getBytes() {
        // The lock makes check, recompute and store one step. The local variable holds the array
        // strongly until it is returned, so it cannot be collected in between.
        synchronized (this) {
            byte[] bytes = (byte[]) cachedBytes.get();

            if (bytes == null) {
                bytes = computeBytes();
                cachedBytes = new WeakReference(bytes);
            }

            return bytes;
        }
    }

    /**
     * Recomputes the bytes for the given certificate using some certificate-specific method.
     */
    protected abstract byte[] computeBytes();

}
