package f1;

/** Stand-in for the Mobile Ads SDK's AdRequest, not available here. */
public class e_2 {

    /** Stand-in for AdRequest.Builder: c() is build(). */
    public static class a_2 {

        public e_2 c() {
            return new e_2();
        }
    }
}
