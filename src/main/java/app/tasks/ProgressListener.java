/*
 * Callback for reporting progress updates and completion.
 */
package app.tasks;

public interface ProgressListener {
   void onProgress(int progress);

   void onFinished();
}
