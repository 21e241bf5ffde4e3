/*
 * Unsupported operation error that records which Feature was missing.
 */
package app.tasks;

import app.core.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
   public final Feature feature;

   public MissingFeatureException(Feature feature) {
      this.feature = feature;
   }

   /**
    * The message is built from the feature's toString each time it is requested.
    */
   public final String getMessage() {
      return "Missing " + this.feature;
   }
}
