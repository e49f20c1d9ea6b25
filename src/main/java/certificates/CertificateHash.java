package certificates;

import android.os.RemoteException;
import android.util.Log;

import d1.L_2;
import d1.l0_2;
import d1.n_2;

import j1.a_2;
import j1.b_2;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A base class providing common code for certificates implemented using a byte array.
 * Equality first compares the hash computed on construction and then the certificate bytes.
 */
abstract class CertificateHash extends l0_2 {
    private final int hash;

    /**
     * Constructs a CertificateHash value.
     * The hash used in the equality test is computed from the given byte array.
     */
    protected CertificateHash(byte[] bytes) {
        // The hash covers exactly the bytes passed here, which must be 25 long. ByteCertificate
        // passes only the first 25 of its bytes.
        n_2.a(bytes.length == 25);
        this.hash = Arrays.hashCode(bytes);
    }

    /**
     * Every Java runtime must support ISO-8859-1, so the catch is not expected to run.
     */
    protected static byte[] getAsciiBytes(String string) {
        try {
            return string.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException exc) {
            throw new AssertionError(exc);
        }
    }

    /**
     * Returns the bytes of the certificate.
     */
    abstract byte[] getBytes();

    @Override
    public final int d() {
        return hash;
    }

    @Override
    public final boolean equals(Object that) {
        // The cheap hash test runs before the remote fetch. A null wrapped value or a
        // RemoteException counts as not equal.
        if (that != null && (that instanceof L_2)) {
            try {
                L_2 certificate = (L_2) that;

                if (certificate.d() != hash)
                    return false;

                a_2 wrappedCertificate = certificate.i();

                if (wrappedCertificate == null)
                    return false;

                byte[] thatBytes = (byte[]) b_2.I0(wrappedCertificate);
                return Arrays.equals(getBytes(), thatBytes);
            } catch (RemoteException exc) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", exc);
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final a_2 i() {
        return b_2.m2(getBytes());
    }
}
