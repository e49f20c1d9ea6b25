/*
 * Stand-in (stubs/, not the real SDK): the Mobile Ads SDK's AdListener, which the code names
 * B0.d_2. k = onAdLoaded, f = onAdFailedToLoad. Both do nothing unless overridden.
 */
package B0;

public abstract class d_2 {

    /** onAdLoaded: the placeholder banner is ready. */
    public void k() {
    }

    /** onAdFailedToLoad. */
    public void f(m_2 error) {
    }
}
