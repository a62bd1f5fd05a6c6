package h4;

public final class b_2 extends d_2 {
   /**
    * Delegates to c_2.a, which prefers the intercepted continuation when one exists.
    */
   public static final <T> g4.d_2<T> a(g4.d_2<? super T> d) {
      return c_2.a(d);
   }

   public static final Object b() {
      return d_2.b();
   }
}
