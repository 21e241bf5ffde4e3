package app.range;

import java.util.Iterator;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class IntProgression implements Iterable, KMappedMarker {

   public final int first;
   public final int last;
   public final int step;

   public IntProgression(int first, int last, int step) {
      this.first = first;
      // last is moved to the final element actually reached: first 1, last 10, step 4 gives 9.
      this.last = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(first, last, step);
      this.step = step;
   }

   public final Iterator iterator() {
      return new IntProgressionIterator(this.first, this.last, this.step);
   }
}
