package stats.regression;

import Z4.e_2;

import java.io.Serializable;

/**
 * Accumulates the sums of an ordinary least squares regression model
 * with one independent variable, without keeping a copy of the input data.
 */
public class RunningRegressionStats implements Serializable  {

    /**
     * Whether the model includes an intercept.  When false the sums are
     * taken about zero instead of about the means.
     */
    private final boolean includeIntercept;

    /** The sum of the independent variable. */
    private double sumX = 0d;

    /** The sum of the squared independent variable. */
    private double sumXX = 0d;

    /** The sum of the dependent variable. */
    private double sumY = 0d;

    /** The sum of the squared dependent variable. */
    private double sumYY = 0d;

    /** The sum of the product of independent and dependent variables. */
    private double sumXY = 0d;

    /** The number of observations. */
    private long count = 0;

    /**
     * The mean of accumulated x values, used in updating formulas:
     * <ul>
     *  <li>meanX'(n+1) = meanX(n) + (x_n+1 - meanX(n))/(n+1)
     *  <li>meanY'(n+1) = meanY(n) + (y_n+1 - meanY(n))/(n+1)
     * </ul>
     */
    private double meanX = 0d;

    /** The mean of accumulated y values used in updating equations */
    private double meanY = 0d;

    /**
     * Create an empty instance that estimates an intercept
     */
    public RunningRegressionStats() {
        this(true);
    }

    /**
     * Create an instance, specifying whether or not to estimate
     * an intercept.
     *
     * <p>Use {@code false} to estimate a model with no intercept.</p>
     *
     * @param includeIntercept boolean flag indicating whether to include an
     * intercept term in the model
     */
    public RunningRegressionStats(boolean includeIntercept) {
        this.includeIntercept = includeIntercept;
    }

    /**
     * Adds the observation (x,y) to the regression data set.
     *
     * @param x independent variable value
     * @param y dependent variable value
     */
    public void addData(final double x, final double y) {
        // The first point only seeds the means. A single point has zero deviation, so the centred
        // sums stay 0.
        if (count == 0) {
            meanX = x;
            meanY = y;
        } else  if (includeIntercept) {
            // Updating form that uses the mean before this point and count as the number of
            // earlier points. For example, with {1} stored and x=3: dx=2, fact2=0.5, sumXX grows
            // by 2 and meanX becomes 2. This matches the squared deviations of {1,3} about 2.
            final double fact1 = 1.0 + count;
            final double fact2 = count / (1.0 + count);
            final double dx = x - meanX;
            final double dy = y - meanY;
            // The sums use dx and dy taken from the old means, so these lines must run before the
            // means move.
            sumXX += dx * dx * fact2;
            sumYY += dy * dy * fact2;
            sumXY += dx * dy * fact2;
            meanX += dx / fact1;
            meanY += dy / fact1;
        }
        // Without an intercept the sums are raw products about zero, and meanX and meanY keep the
        // first observation.
        if (!includeIntercept) {
            sumXX += x * x;
            sumYY += y * y;
            sumXY += x * y;
        }
        sumX += x;
        sumY += y;
        // The count is incremented last, so the formulas above see the count of earlier points.
        count++;
    }

    /**
     * Returns Pearson's product moment correlation coefficient,
     * usually denoted r, with the sign of the slope.
     *
     * @return Pearson's r
     */
    public double getR() {
        final double b1 = getSlope();
        // r-square carries no sign, so the slope's sign is applied. A NaN slope is not negative
        // and leaves the result unsigned.
        final double result = e_2.B(getRSquare());
        if (b1 < 0) {
            return -result;
        }
        return result;
    }

    /**
     * Returns the coefficient of determination,
     * usually denoted r-square.
     *
     * @return r-square
     */
    public double getRSquare() {
        // NaN with fewer than two observations, because the total sum of squares is then NaN.
        return (getTotalSumSquares() - getSumSquaredResiduals()) / getTotalSumSquares();
    }

    /**
     * Returns the slope of the estimated regression line.
     * <p>Returns <code>Double.NaN</code> if the sample contains less than two
     * data pairs or the sum-of-squares of the independent variable is zero.</p>
     *
     * @return the slope of the regression line
     */
    public double getSlope() {
        if (count < 2) {
            return Double.NaN; //not enough data
        }
        // A sumXX under ten times the smallest positive double counts as no variation, which
        // avoids an enormous slope.
        if (e_2.a(sumXX) < 10 * Double.MIN_VALUE) {
            return Double.NaN; //not enough variation in x
        }
        return sumXY / sumXX;
    }

    /**
     * Returns the sum of squared errors (SSE) associated with the regression
     * model.
     * <p>The sum is computed using the computational formula</p>
     * <p><code>SSE = SYY - (SXY * SXY / SXX)</code></p>
     * <p>where <code>SYY</code> is the sum of the squared deviations of the y
     * values about their mean, <code>SXX</code> is similarly defined and
     * <code>SXY</code> is the sum of the products of x and y mean deviations.
     * </p><p>The sums are accumulated using the updating algorithm
     * in {@link #addData}.</p>
     *
     * @return sum of squared errors associated with the regression model
     */
    public double getSumSquaredResiduals() {
        // For example, sumYY=10, sumXY=4 and sumXX=2 give 10 - 16/2 = 2.
        return e_2.n(0d, sumYY - sumXY * sumXY / sumXX);
    }

    /**
     * Returns the sum of squared deviations of the y values about their mean.
     * <p>If <code>n < 2</code>, this returns <code>Double.NaN</code>.</p>
     *
     * @return sum of squared deviations of y values
     */
    public double getTotalSumSquares() {
        if (count < 2) {
            return Double.NaN;
        }
        return sumYY;
    }

}
