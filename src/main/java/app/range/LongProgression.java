/*
 * Base for an ascending run of longs with step one. The constructor aligns last to the step
 * counted from first, and iteration is handed to LongProgressionIterator.
 */
package app.range;

import java.util.Iterator;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class LongProgression implements Iterable, KMappedMarker {

   public final long first;
   public final long last;
   public final long step;

   public LongProgression(long first, long last) {

      this.first = first;
      long adjustedLast;
      // When first >= last, last is kept as is, so an empty or single-element range stays
      // unchanged.
      if(first < last) {
         // align the last element to the step counted from first
         long end = last;
         adjustedLast = end % 1L;
         if(adjustedLast < 0L) {
            adjustedLast += 1L;
         }

         first %= 1L;
         if(first < 0L) {
            first += 1L;
         }

         // With modulus 1 every remainder is 0, so this difference is 0. For 2..5 last stays 5.
         adjustedLast = ((adjustedLast - first) % 1L + 1L) % 1L;
         adjustedLast = end - adjustedLast;
      } else {
         adjustedLast = last;
      }

      this.last = adjustedLast;
      this.step = 1L;
   }

   public final Iterator iterator() {
      return new LongProgressionIterator(this.first, this.last, this.step);
   }
}
