/*
 * Produces a key record for a cipher session. buildRecord unwraps the algorithm nested in the
 * parameters of the session's encryption algorithm, looks up that algorithm's key size, derives
 * key bytes through the builder and packages them with the session's encrypted key. The session is
 * kept from construction and read again on each build, and static tables hold key sizes in bits
 * and block sizes in bytes.
 */
package crypto.cipher;

import crypto.algorithm.AlgorithmRef;
import crypto.keys.KeyLengths;
import crypto.session.CipherSession;

import java.util.HashMap;
import java.util.Map;

public class CipherSuiteSpec extends BaseCipherSuite {  
    
    /**
     * The parent receives the session's encryption algorithm, so the session must be non-null
     * before anything else runs.
     */
    CipherSuiteSpec(CipherSession session, AlgorithmRef algorithm, CipherType cipherType, AlgorithmSpec algSpec) {
        super(session.getEncryptionAlgorithm(), algorithm, cipherType, algSpec);
        this.session = session;
        this.spec = new DefaultCipherSpec();
    }

    public AlgorithmRef getKeySpec() {
        return this.session.getKeyDerivationAlgorithm();
    }

    @Override
    protected CipherRecord buildRecord(RecordBuilder builder) {
        // Requires a KeyRecordBuilder; any other builder throws ClassCastException.
        final KeyRecordBuilder keyBuilder = (KeyRecordBuilder) builder;
        final AlgorithmRef algPair = AlgorithmRef.getInstance(AlgorithmRef.getInstance(this.session.getEncryptionAlgorithm()).getParameters());
        // An algorithm absent from keySizes yields null, which throws NullPointerException when
        // unboxed to int.
        final int keySize = (Integer)CipherSuiteSpec.keySizes.get(algPair.getAlgorithm());
        final byte[] nonce = keyBuilder.generateKey(keyBuilder.getSecret(),getKeySpec(),keySize);
        return keyBuilder.createRecord(algPair,this.contentAlgorithm,nonce,this.session.getEncryptedKey().getOctets());
    }

    private CipherSession session;

    // key sizes in bits
    static Map keySizes = new HashMap();

    // block sizes in bytes
    static Map blockSizes = new HashMap();

    static {
        blockSizes.put(TtsEngine.DES_EDE3,KeyLengths.valueOf(8));
        blockSizes.put(TtsEngine.AES128,KeyLengths.valueOf(16));
        blockSizes.put(TtsEngine.AES192,KeyLengths.valueOf(16));
        blockSizes.put(TtsEngine.AES256,KeyLengths.valueOf(16));

        keySizes.put(TtsEngine.DES_EDE3,KeyLengths.valueOf(192));
        keySizes.put(TtsEngine.AES128,KeyLengths.valueOf(128));
        keySizes.put(TtsEngine.AES192,KeyLengths.valueOf(192));
        keySizes.put(TtsEngine.AES256,KeyLengths.valueOf(256));

    }
    
}
