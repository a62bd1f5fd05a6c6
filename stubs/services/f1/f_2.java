package f1;

/** Stand-in for the Mobile Ads SDK's AdSize, not available here; i is the standard banner. */
public class f_2 {

    public static final f_2 i = new f_2();
}
