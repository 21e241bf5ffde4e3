package com.qualario.Dashie.halite;

import android.graphics.Bitmap;
import android.util.Log;

import com.qualario.Dashie.MainActivity;

import audio.SharedAudioBuffer;
import kotlin.jvm.functions.Function1;

/**
 * RTSP camera server v2 (pixel-based motion detection): streams as v1 does, with the wake-word
 * microphone's shared audio buffer as an audio track when one is set; checks every frame for
 * motion and, once motion is reported, waits for {@link #rearmMotionDetection()} before
 * reporting again.
 */
public class RtspCameraServer2 extends RtspCameraServer {
    private Function1<Object, Object> motionCallback;
    private SharedAudioBuffer sharedAudioBuffer;
    private volatile boolean motionArmed = true;
    private volatile boolean audioRunning;

    public RtspCameraServer2(MainActivity activity, HalitePreferences prefs) {
        super(activity, prefs);
    }

    @Override
    public void setMotionCallback(Function1<Object, Object> callback) {
        motionCallback = callback;
        // The raw callback is kept so that initialize can wrap it again with 1.
        motionListener = new RtspCameraCallback(0, callback);
    }

    public void setSharedAudioBuffer(SharedAudioBuffer buffer) {
        sharedAudioBuffer = buffer;
    }

    public void initialize() {
        initializeHeadless();
        if (motionCallback != null) {
            // Only a callback set before initialize gets this wrapper; one set later keeps the 0
            // wrapper.
            motionListener = new RtspCameraCallback(1, motionCallback);
        }
    }

    @Override
    protected int audioRate() {
        // Read by super.startServer when it builds the stream server, so the buffer must be set
        // before startServer for the SDP to offer audio.
        return sharedAudioBuffer != null ? SharedAudioBuffer.SAMPLE_RATE : 0;
    }

    @Override
    public boolean startServer() {
        if (!super.startServer()) {
            return false;
        }
        SharedAudioBuffer buffer = sharedAudioBuffer;
        if (buffer != null) {
            audioRunning = true;
            new Thread(() -> streamAudio(buffer), "rtsp-audio").start();
        }
        return true;
    }

    /** Every 20 ms, sends what the microphone wrote into the buffer since the last look. */
    private void streamAudio(SharedAudioBuffer buffer) {
        // Starts at the buffer's current position, so only audio from after start is sent.
        long position = buffer.getPosition();
        // One second of samples, well above what a 20 ms tick reads.
        short[] samples = new short[SharedAudioBuffer.SAMPLE_RATE];
        while (audioRunning) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            int n = buffer.read(position, samples);
            position += n;
            RtspStreamServer rtsp = server;
            if (rtsp != null && n > 0) {
                rtsp.sendAudio(samples, n);
            }
        }
    }

    @Override
    public void release() {
        // Cleared before super.release; the audio thread sees it within one 20 ms sleep, and
        // meanwhile server is null, so it sends nothing.
        audioRunning = false;
        super.release();
    }

    @Override
    protected void checkMotion(Bitmap frame) {
        // Every frame is checked. While disarmed, changedPercent is skipped and the reference
        // frame is not updated, so after a rearm the first comparison is against the frame from
        // before the report.
        if (motionArmed && changedPercent(frame) > prefs.getCameraWakeThresholdDouble()) {
            motionArmed = false;
            reportMotion();
        }
    }

    @Override
    public void enableMotionDetection() {
        // Armed before super clears the reference frame.
        motionArmed = true;
        super.enableMotionDetection();
    }

    public void rearmMotionDetection() {
        motionArmed = true;
    }

    public static Object setMotionCallbackAction(Function1<Object, Object> callback, boolean detected) {
        return callback.invoke(detected);
    }

    public static Object initializeMotionAction(Function1<Object, Object> callback, boolean detected) {
        Log.d(TAG, "v2 motion: " + detected);
        return callback.invoke(detected);
    }
}
