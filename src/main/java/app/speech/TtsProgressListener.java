/*
 * Bridges Android utterance progress events to a TextToSpeechManager. Each event is logged with
 * the utterance id, and a SpeechCallbackRunnable is then posted to the manager's handler, so the
 * callbacks run on the handler's looper.
 */
package app.speech;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import tts.TextToSpeechManager;

public final class TtsProgressListener extends UtteranceProgressListener {
   public final TextToSpeechManager manager;

   public TtsProgressListener(TextToSpeechManager manager) {
      this.manager = manager;
   }

   public final void onDone(String utteranceId) {
      TextToSpeechManager holder = this.manager;
      Log.d("TextToSpeechManager", "TTS finished speaking: " + utteranceId);
      // Kind 4 runs the manager's onDone callback.
      holder.handler.post(new SpeechCallbackRunnable(holder, 4));
   }

   public final void onError(String utteranceId) {
      TextToSpeechManager holder = this.manager;
      Log.e("TextToSpeechManager", "TTS error: " + utteranceId);
      // Kind 5 falls to the runnable's default branch, which sends "TTS playback error" to
      // onError.
      holder.handler.post(new SpeechCallbackRunnable(holder, 5));
   }

   public final void onStart(String utteranceId) {
      TextToSpeechManager holder = this.manager;
      Log.d("TextToSpeechManager", "TTS started speaking: " + utteranceId);
      // Kind 3 runs onStart.
      holder.handler.post(new SpeechCallbackRunnable(holder, 3));
   }
}
