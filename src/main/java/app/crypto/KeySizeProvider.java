/*
 * Contract for looking up a key size for an AlgorithmRef.
 */
package app.crypto;

import app.algorithm.AlgorithmRef;

public interface KeySizeProvider
{
    int getKeySize(AlgorithmRef algorithm);
}
