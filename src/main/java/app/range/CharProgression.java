/*
 * Base for an ascending run of characters with step one. first, last and step are fixed at
 * construction, and iteration is handed to a character iterator built from them.
 */
package app.range;

import java.util.Iterator;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class CharProgression implements Iterable, KMappedMarker {

   public final char first;
   public final char last;
   public final int step;

   public CharProgression(char first, char last) {

      this.first = first;
      // With step 1 the helper returns last unchanged, so the bound is kept as given.
      this.last = (char)kotlin.internal.ProgressionUtilKt.getProgressionLastElement(first, last, 1);
      this.step = 1;
   }

   /**
    * For example, 'b' to 'a' is empty.
    */
   public boolean isEmpty() {
      return this.first > this.last;
   }

   public final Iterator iterator() {
      return new CharProgressionIterator(this.first, this.last, this.step);
   }
}
