package app.crypto;

import app.algorithm.AlgorithmRef;

/**
 * Holder for an <code>AlgorithmRef</code> together with an opaque
 * parameter object.
 */
public class AlgorithmParamsHolder
{
    private AlgorithmRef algorithm;
    /**
     * Opaque; returned exactly as stored, with no type check, and may be null.
     */
    private Object parameters;

    /**
     * Protected, so only subclasses or same-package code create instances.
     */
    protected AlgorithmParamsHolder(
            AlgorithmRef algorithm,
            Object parameters)
    {
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    public Object getParameters()
    {
        return parameters;
    }
}
