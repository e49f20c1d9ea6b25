/*
 * Maps algorithm identifiers to key sizes in bits through a fixed table built once at class load.
 * getKeySize takes the OidKey from an AlgorithmRef and hands it to lookup, which reads the shared
 * table. Both return -1 when no size is found, so callers test for a positive result rather than
 * catching an exception.
 */
package app.crypto;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.oid.OidKey;

import app.keys.KeyLengths;

import app.oidsetd.OidSetD;
import app.oidsetb.OidSetB;
import app.oidsetc.OidSetC;
import app.oidsete.OidSetE;
import app.oidseta.OidSetA;
import app.oidsetf.OidSetF;

import app.algorithm.AlgorithmRef;

public class KeySizeTable implements KeySizeProvider
{
    /**
     * Shared instance; the table is static, so every KeySizeTable reads the same map.
     */
    public static final KeySizeProvider instance = new KeySizeTable();

    private static final Map keySizes;

    static
    {
        Map m = new HashMap();

        m.put(new OidKey("1.2.840.113533.7.66.10"), KeyLengths.of(128));

        m.put(OidSetA.FIRST_192, KeyLengths.of(192));
        m.put(OidSetA.SECOND_192, KeyLengths.of(192));
        m.put(OidSetA.FIRST_64, KeyLengths.of(64));
        m.put(OidSetA.SECOND_64, KeyLengths.of(64));

        m.put(OidSetB.FIRST_128, KeyLengths.of(128));
        m.put(OidSetB.FIRST_192, KeyLengths.of(192));
        m.put(OidSetB.FIRST_256, KeyLengths.of(256));

        m.put(OidSetB.SECOND_128, KeyLengths.of(128));
        m.put(OidSetB.SECOND_192, KeyLengths.of(192));
        m.put(OidSetB.SECOND_256, KeyLengths.of(256));

        m.put(OidSetB.THIRD_128, KeyLengths.of(128));
        m.put(OidSetB.THIRD_192, KeyLengths.of(192));
        m.put(OidSetB.THIRD_256, KeyLengths.of(256));

        m.put(OidSetB.FOURTH_128, KeyLengths.of(128));
        m.put(OidSetB.FOURTH_192, KeyLengths.of(192));
        m.put(OidSetB.FOURTH_256, KeyLengths.of(256));

        m.put(OidSetB.FIFTH_128, KeyLengths.of(128));
        m.put(OidSetB.FIFTH_192, KeyLengths.of(192));
        m.put(OidSetB.FIFTH_256, KeyLengths.of(256));

        m.put(OidSetC.FIRST_128, KeyLengths.of(128));
        m.put(OidSetC.FIRST_192, KeyLengths.of(192));
        m.put(OidSetC.FIRST_256, KeyLengths.of(256));

        m.put(OidSetC.SECOND_128, KeyLengths.of(128));
        m.put(OidSetC.SECOND_192, KeyLengths.of(192));
        m.put(OidSetC.SECOND_256, KeyLengths.of(256));

        m.put(OidSetD.KEY_128, KeyLengths.of(128));

        m.put(OidSetE.KEY_64, KeyLengths.of(64));

        m.put(OidSetF.KEY_256, KeyLengths.of(256));

        // Wrapping makes the table read-only, so a later put through keySizes throws
        // UnsupportedOperationException.
        keySizes = Collections.unmodifiableMap(m);
    }

    @Override
    public int getKeySize(AlgorithmRef algorithm)
    {
        int size = this.lookup(algorithm.getOid());
        // Only positive sizes pass through; an unknown OID gives -1 from lookup, and a stored zero
        // or negative value would also come out as -1.
        if(size > 0)
        {
            return size;
        }
        return -1;
    }

    public int lookup(OidKey oid)
    {
        // The stored value is cast to Integer; a missing key gives null and so -1.
        Integer size = (Integer)keySizes.get(oid);
        if(size != null)
        {
            return size;
        }
        return -1;
    }
}
