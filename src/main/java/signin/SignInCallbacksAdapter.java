package signin;

/**
 * Concrete subclass whose onResultBundle ignores the bundle.
 */
public class SignInCallbacksAdapter
        extends SignInCallbacksStub {
    @Override
    public void onResultBundle(SignInResultBundle resultBundle) {
    }
}
