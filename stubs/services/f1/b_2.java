package f1;

/** Stand-in for the Mobile Ads SDK's AdListener, not available here: k() loaded, g() failed to load. */
public abstract class b_2 {

    public void k() {
    }

    public void g(k_2 error) {
    }
}
