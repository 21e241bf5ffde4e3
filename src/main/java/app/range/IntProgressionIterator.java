/*
 * Walks an arithmetic sequence of ints without allocating a list. nextValue holds the value to
 * return next and hasMore says whether any remain. The end is found by exact equality with last,
 * so last must be reachable from first in whole steps. For example, (1, 3, 1) yields 1, 2, 3 and
 * (5, 3, -1) yields 5, 4, 3.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class IntProgressionIterator implements Iterator, KMappedMarker {
   public final int step;
   public final int last;
   public boolean hasMore;
   public int nextValue;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.last = last;
      boolean inRange;
      if(step > 0) {
         if(first <= last) {
            inRange = true;
         } else {
            inRange = false;
         }
      } else {
         if(first >= last) {
            inRange = true;
         } else {
            inRange = false;
         }
      }

      this.hasMore = inRange;
      // On an empty range nextValue is parked on last with hasMore false, so the first nextInt
      // call goes straight to the throwing branch.
      if(!inRange) {
         first = last;
      }

      this.nextValue = first;
   }

   public final boolean hasNext() {
      return this.hasMore;
   }

   public final Object next() {
      return Integer.valueOf(this.nextInt());
   }

   public final int nextInt() {
      int value = this.nextValue;
      // Returning last clears hasMore instead of stepping past it, which avoids overflow when last
      // is Integer.MAX_VALUE.
      if(value == this.last) {
         if(this.hasMore) {
            this.hasMore = false;
         } else {
            throw new NoSuchElementException();
         }
      } else {
         // For any value other than last, the next one is reached by adding step.
         this.nextValue += this.step;
      }

      return value;
   }

   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
