package stats.regression;

import P4.b_2;
import P4.j_2;
import P4.m_2;

import stats.exception.NumberTooSmallException;

import stats.message.ErrorMessages;

import stats.linear.DiagonalSolver;
import stats.linear.Decomposition;
import stats.linear.MatrixDecomposition;
import stats.linear.Solver;

/**
 * <p>Base of a regression model built from an x sample and a y sample.</p>
 * <p>Extending classes provide the solver through {@link #newSolver()}.</p>
 */
public abstract class AbstractRegression {

    /** Solver built from the y sample. */
    private Solver solver;

    /** Decomposition built from the x sample. */
    private Decomposition decomposition;

    /** Whether or not the regression model includes an intercept.  True means no intercept. */
    private boolean noIntercept = false;

    /**
     * Calculates the regression coefficients.
     *
     * @return Array of regression coefficients
     */
    public double[] calculateBeta() {
        // Builds a fresh solver on every call, so the result reflects the samples loaded at that
        // moment.
        return newSolver().solve();
    }

    /**
     * @return a new instance of a Solver
     */
    protected abstract Solver newSolver();

    /**
     * Returns the decomposition of X (design matrix).
     *
     * @return the decomposition of the regression design matrix
     */
    protected Decomposition getDecomposition() {
        return decomposition;
    }

    /**
     * Returns the solver built from the y sample.
     *
     * @return the solver
     */
    protected Solver getSolver() {
        return solver;
    }

    /**
     * Loads the x sample.  Unless the model has no intercept, a leading column of ones is added.
     */
    protected void newXSampleData(double[][] x) {
        // Null and empty x are rejected with different exceptions before x[0] is read.
        if (x == null) {
            throw new m_2();
        }
        if (x.length == 0) {
            throw new j_2();
        }
        if (noIntercept) {
            // Without an intercept the rows are passed on as given.
            decomposition = new MatrixDecomposition(x, true);
        } else {
            // Each row gets a leading 1. For example, x = {{2,3},{4,5}} becomes {{1,2,3},{1,4,5}}.
            // Every row must have the length of row 0, and b_2 reports the actual length and then
            // the expected one.
            final double[][] design = new double[x.length][x[0].length + 1];
            for (int i = 0; i < design.length; i++) {
                if (x[i].length != x[0].length) {
                    throw new b_2(x[i].length, x[0].length);
                }
                design[i][0] = 1.0d;
                System.arraycopy(x[i], 0, design[i], 1, x[i].length);
            }
            decomposition = new MatrixDecomposition(design, false);
        }
    }

    /**
     * Loads the y sample.
     */
    protected void newYSampleData(double[] y) {
        if (y == null) {
            throw new m_2();
        }
        if (y.length == 0) {
            throw new j_2();
        }
        solver = new DiagonalSolver(y);
    }

    /**
     * Set if the regression model should process data without intercept or not.
     *
     * @param noIntercept {@code true} if the regression model should process data without intercept,
     *                    {@code false} otherwise.
     */
    public void setNoIntercept(boolean noIntercept) {
        // Affects only x data loaded after this call. A decomposition that is already built is not
        // changed.
        this.noIntercept = noIntercept;
    }

    /**
     * Check the given design matrix and response vector are not null and have the correct
     * dimensions
     *
     * @param x the [n,k] array representing the x sampleData
     * @param y the [n,1] array representing the y sampleData
     * @throws NumberTooSmallException if there are fewer observations than predictors plus one.
     */
    protected void validateSampleData(final double[][] x, final double[] y) {
        if ((x == null) || (y == null)) {
            throw new m_2();
        }
        // The checks run in order: null, row count mismatch, empty, then enough rows. The empty
        // check must come before x[0] is read.
        if (x.length != y.length) {
            throw new b_2(y.length, x.length);
        }
        if (x.length == 0) {  // Must be no y data either
            throw new j_2();
        }
        // Needs at least one more observation than predictors. For example, 2 predictors need at
        // least 3 rows.
        if (x[0].length + 1 > x.length) {
            throw new NumberTooSmallException(ErrorMessages.NOT_ENOUGH_DATA_FOR_NUMBER_OF_PREDICTORS, x.length, x[0].length);
        }
    }

}
