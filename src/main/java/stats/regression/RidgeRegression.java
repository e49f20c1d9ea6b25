package stats.regression;

import stats.linear.RidgeDecomposition;
import stats.linear.Solver;

/**
 * Least squares regression whose coefficients are solved through a
 * {@link RidgeDecomposition} of the design matrix.
 */
public class RidgeRegression extends AbstractRegression {

    /** Decomposition of the current design matrix. */
    private RidgeDecomposition ridgeSolver = null;

    /** Parameter passed to the decomposition. */
    private final double ridgeParameter;

    /**
     * Create an empty instance of RidgeRegression using the parameter value 0.
     */
    public RidgeRegression() {
        // With a parameter of 0 the decomposition gets no added ridge term.
        this(0);
    }

    public RidgeRegression(double ridgeParameter) {
        this.ridgeParameter = ridgeParameter;
    }

    /**
     * Loads model x and y sample data, overriding any previous sample.
     *
     * @param y the [n,1] array representing the y sample
     * @param x the [n,k] array representing the x sample
     */
    public void newSampleData(final double[] y, final double[][] x) {
        // Both samples are validated before either is stored, so invalid input replaces neither
        // sample.
        validateSampleData(x, y);
        newYSampleData(y);
        newXSampleData(x);
    }

    /**
     * loads new x sample data, overriding any previous data, and rebuilds the decomposition.
     *
     * @param x the matrix of x data
     */
    @Override
    protected void newXSampleData(double[][] x) {
        super.newXSampleData(x);
        // Rebuilt on every x load from the decomposition just created. The parameter is the one
        // fixed at construction.
        ridgeSolver = new RidgeDecomposition(getDecomposition(), ridgeParameter);
    }

    /** {@inheritDoc} */
    @Override
    protected Solver newSolver() {
        // ridgeSolver stays null until x data is loaded, so calling this first throws a
        // NullPointerException.
        return ridgeSolver.getBuilder().build(getSolver());
    }

}
