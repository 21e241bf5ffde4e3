/*
 * Closed long interval with value semantics. Any two empty intervals are equal and share hash -1,
 * so equality looks only at the bounds when at least one side is non-empty.
 */
package app.range;

public final class LongRange extends LongProgression {
   public static final LongRange EMPTY;


   public LongRange(long first, long last) {
      super(first, last);
   }

   public final boolean equals(Object other) {
      boolean result;
      if(other instanceof LongRange) {
         // If both sides are empty, the result is true whatever their bounds, so 9..2 equals
         // EMPTY.
         if(!this.isEmpty() || !((LongRange)other).isEmpty()) {
            LongRange range = (LongRange)other;
            long ownFirst = this.first;
            long otherFirst = range.first;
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
      if(this.isEmpty()) {
         hash = -1;
      } else {
         long start = this.first;
         long end = this.last;
         // Folds the 64-bit first into an int by XOR-ing its high half into its low half.
         hash = (int)(start ^ start >>> 32);
         start = this.last;
         // start now holds last, and the shift binds tighter than XOR, so last is folded the same
         // way before being added to hash*31. For 1..3 the result is 1*31+3 = 34.
         hash = (int)((long)(hash * 31) + (end ^ start >>> 32));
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
      // 1..0 has first > last, so isEmpty is true and hashCode is -1.
      EMPTY = new LongRange(1L, 0L);
   }
}
