package signin;

/**
 * Concrete subclass whose onResultBundle ignores the bundle; subclasses override it.
 */
public class SignInCallbacksAdapter
        extends SignInCallbacksStub {
    @Override
    public void onResultBundle(SignInResultBundle resultBundle) {
    }
}
