package f1;

/**
 * Stand-in for the Mobile Ads SDK's FullScreenContentCallback, not available here: a() clicked,
 * b() dismissed, c() failed to show, d() impression, e() shown.
 */
public abstract class j_2 {

    public void a() {
    }

    public void b() {
    }

    public void c(a_2 error) {
    }

    public void d() {
    }

    public void e() {
    }
}
