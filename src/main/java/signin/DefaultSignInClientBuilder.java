package signin;

/**
 * Concrete sign-in client builder.
 */
final class DefaultSignInClientBuilder extends SignInClientBuilder {

    /**
     * Package-private and final, so only code in this package creates or extends it.
     */
    DefaultSignInClientBuilder() {
        super();
    }
}
