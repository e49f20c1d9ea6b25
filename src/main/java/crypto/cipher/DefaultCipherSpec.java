/*
 * A stateless spec that passes 3 to its parent. All instances are equal, so clone builds a fresh
 * one and hashCode returns a constant that keeps equals and hashCode consistent.
 */
package crypto.cipher;

public class DefaultCipherSpec extends CipherSpec  {
    
    public DefaultCipherSpec() {
        super(3);
    }
    
    @Override
    public Object clone() {
        return new DefaultCipherSpec();
    }
    
    @Override
    public boolean equals(Object rhs) {
        if(rhs instanceof DefaultCipherSpec) {
            return true;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return 3;
    }

    @Override
    public boolean isSameSpec(Object cipherAlg) {
        if(cipherAlg instanceof CipherSuiteSpec) {
            return true;
        }
        return false;
    }

}
