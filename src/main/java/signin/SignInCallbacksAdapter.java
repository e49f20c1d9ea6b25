package signin;

/**
 * Concrete subclass with no overrides; onResultBundle stays for subclasses.
 */
public class SignInCallbacksAdapter
        extends SignInCallbacksStub {
}
