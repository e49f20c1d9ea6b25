/*
 * Abstract base that stores an AlgorithmRef given at construction and returns it unchanged through
 * getAlgorithm.
 */
package app.crypto;

import app.algorithm.AlgorithmRef;

/**
 * Base holder for an <code>AlgorithmRef</code>.
 */
public abstract class AlgorithmHolder
{
    private AlgorithmRef algorithm;

    protected AlgorithmHolder(AlgorithmRef algorithm)
    {
        this.algorithm = algorithm;
    }

    public AlgorithmRef getAlgorithm()
    {
        return this.algorithm;
    }
}
