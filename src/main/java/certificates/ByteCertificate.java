package certificates;

import java.util.Arrays;

/**
 * A certificate that just wraps a byte array, remembering it verbatim.
 */
final class ByteCertificate extends CertificateHash {
    private final byte[] bytes;

    ByteCertificate(byte[] bytes) {
        // Only the first 25 bytes feed the hash, while equality still compares the whole array.
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    final byte[] getBytes() {
        return bytes;
    }
}
