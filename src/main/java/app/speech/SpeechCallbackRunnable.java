/*
 * Runnable that fires one speech callback on a TextToSpeechManager when it is run. The kind chosen
 * at construction decides which callback runs and, for errors, which message is passed. The
 * progress listener posts these to the manager's handler, so the callbacks run on that handler's
 * thread.
 */
package app.speech;

import tts.TextToSpeechManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SpeechCallbackRunnable implements Runnable {
   public final int kind;

   public final TextToSpeechManager manager;

   public SpeechCallbackRunnable(TextToSpeechManager manager, int kind) {
      this.kind = kind;
      this.manager = manager;
   }

   // kind selects which of the holder's callbacks is run
   public final void run() {
      // The kinds are: 0 is an unsupported language error, 1 is ready, 2 is an initialization
      // failure, 3 is start and 4 is done. Callbacks are read from the manager when run, not when
      // constructed. A null callback is skipped without error.
      switch(this.kind) {
      case 0:
         Function1 languageErrorCallback = this.manager.onError;
         if (languageErrorCallback != null) {
            languageErrorCallback.invoke("Language not supported");
         }
         break;
      case 1:
         Function0 readyCallback = this.manager.onReady;
         if (readyCallback != null) {
            readyCallback.invoke();
         }
         break;
      case 2:
         Function1 initErrorCallback = this.manager.onError;
         if (initErrorCallback != null) {
            initErrorCallback.invoke("TTS initialization failed");
         }
         break;
      case 3:
         Function0 startCallback = this.manager.onStart;
         if (startCallback != null) {
            startCallback.invoke();
         }
         break;
      case 4:
         Function0 doneCallback = this.manager.onDone;
         if (doneCallback != null) {
            doneCallback.invoke();
         }
         break;
      // Any kind outside 0 to 4, including the 5 posted for utterance errors, reports a playback
      // error.
      default:
         Function1 playbackErrorCallback = this.manager.onError;
         if (playbackErrorCallback != null) {
            playbackErrorCallback.invoke("TTS playback error");
         }
      }

   }
}
