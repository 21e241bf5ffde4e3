/*
 * Closed int interval with value semantics. equals and hashCode treat every empty interval as the
 * same value, and contains checks only the bounds.
 */
package app.range;

public final class IntRange extends IntProgression {
   public static final IntRange EMPTY;


   public IntRange(int first, int last, int step) {
      super(first, last, step);
   }

   /**
    * Only the bounds are compared and step is ignored, so 1..3 contains 2, and EMPTY (1..0)
    * contains nothing.
    */
   public final boolean contains(int value) {
      return this.first <= value && value <= this.last;
   }

   public final boolean equals(Object other) {
      boolean result;
      if(other instanceof IntRange) {
         // If both sides are empty, the bounds are skipped and the result is true. So 5..2 equals
         // 1..0.
         if(!this.isEmpty() || !((IntRange)other).isEmpty()) {
            IntRange range = (IntRange)other;
            int ownFirst = this.first;
            int otherFirst = range.first;
            if(ownFirst != otherFirst || this.last != range.last) {
               result = false;
               return result;
            }
         }

         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final int hashCode() {
      int hash;
      // Every empty range hashes to -1, which keeps this consistent with equals. For 1..3 the hash
      // is 1*31+3 = 34.
      if(this.isEmpty()) {
         hash = -1;
      } else {
         hash = this.first;
         hash = hash * 31 + this.last;
      }

      return hash;
   }

   public final boolean isEmpty() {
      boolean empty;
      if(this.first > this.last) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.first);
      builder.append("..");
      builder.append(this.last);
      return builder.toString();
   }

   static {
      // Built as 1..0, so first exceeds last and isEmpty is true.
      EMPTY = new IntRange(1, 0, 1);
   }
}
