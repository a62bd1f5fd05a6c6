package h4;

import p4.i_2;

class c_2 {
   // Returns the wrapped continuation when the given one carries it, otherwise the argument itself
   public static final <T> g4.d_2<T> a(g4.d_2<? super T> d) {
      i_2.e(d, "<this>");
      // Only i4.c_2 instances can supply an intercepted continuation; any other type passes
      // through unchanged.
      i4.c_2 continuationImpl = d instanceof i4.c_2 ? (i4.c_2)d : null;
      if (continuationImpl != null) {
         g4.d_2<Object> intercepted = continuationImpl.e();
         // A null from e() keeps the original argument, so the result is never null here.
         if (intercepted != null) {
            d = intercepted;
         }
      }

      return (g4.d_2<T>)(g4.d_2)d;
   }
}
