package f1;

/** Stand-in for the Mobile Ads SDK's LoadAdError, not available here; the only one made is "no fill" (code 3). */
public class k_2 extends a_2 {

    public k_2() {
        super(3, "No fill.");
    }
}
