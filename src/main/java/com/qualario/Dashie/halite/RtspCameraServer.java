package com.qualario.Dashie.halite;

import android.graphics.Bitmap;
import android.util.Log;

import com.qualario.Dashie.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import standin.CameraFrameSource;

/**
 * RTSP camera server v1 (headless, FPS-based motion detection): the camera's frames, scaled to the
 * configured resolution and JPEG-encoded at a quality that keeps to the configured bitrate, go out
 * as RTP/JPEG through {@link RtspStreamServer}. Motion is checked once a second (every fps-th frame).
 */
public class RtspCameraServer {
    protected static final String TAG = "RtspCameraServer";

    protected final MainActivity activity;
    protected final HalitePreferences prefs;
    protected final int width;
    protected final int height;
    protected final int fps;
    protected final int bitrate;
    protected final int port;
    protected Function1<Object, Object> motionListener;
    protected CameraFrameSource camera;
    /**
     * One listener instance is kept so that release can remove the same object it added.
     */
    private final Function1<CameraFrameSource.Frame, Unit> frameListener = frame -> {
        onFrame(frame.toBitmap());
        return Unit.INSTANCE;
    };
    protected volatile RtspStreamServer server;
    protected volatile byte[] latestJpegFrame;
    protected volatile boolean motionEnabled;
    protected String failureReason;
    private int quality = 80;
    private int frameCount;
    private int[] lastLuma;

    public RtspCameraServer(MainActivity activity, HalitePreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
        this.width = prefs.getRtspResolutionWidth();
        this.height = prefs.getRtspResolutionHeight();
        this.fps = prefs.getRtspFps();
        this.bitrate = prefs.getRtspBitrate();
        this.port = prefs.getRtspPort();
    }

    public void setMotionCallback(Function1<Object, Object> callback) {
        this.motionListener = callback;
    }

    /** Opens the camera without a preview. */
    public void initializeHeadless() {
        CameraFrameSource source = new CameraFrameSource(System.getProperty(CameraFrameSource.PROPERTY));
        if (source.isAvailable()) {
            camera = source;
        } else {
            failureReason = "No camera available";
        }
    }

    public boolean hasFailed() {
        return failureReason != null;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public boolean startServer() {
        if (camera == null) {
            failureReason = "Camera not initialized";
            return false;
        }
        // Auth off passes a null user, which turns checking off; the password is then unused.
        RtspStreamServer rtsp = new RtspStreamServer(port, fps,
                prefs.getRtspAuthEnabled() ? prefs.getRtspAuthUser() : null, prefs.getRtspAuthPassword(), audioRate());
        try {
            rtsp.start();
        } catch (IOException e) {
            failureReason = "Cannot listen on port " + port + ": " + e.getMessage();
            return false;
        }
        // Set only after the socket is listening and before frames start, so a failed start leaves
        // no server and no frame listener.
        server = rtsp;
        camera.addFrameListener(frameListener);
        // The frame interval is in whole milliseconds, for example 1000 / 15 = 66.
        camera.start(1000L / fps);
        Log.i(TAG, "RTSP listening on port " + port + ": " + width + "x" + height + " @ " + fps + " fps, " + bitrate + " bps");
        return true;
    }

    /** The sample rate of the stream's audio track; 0 for none. */
    protected int audioRate() {
        return 0;
    }

    /** One camera frame: scale, encode, keep as the latest frame, stream, check for motion. */
    protected void onFrame(Bitmap frame) {
        // A frame already at the target size is used without a copy.
        Bitmap scaled = frame.getWidth() == width && frame.getHeight() == height
                ? frame : Bitmap.createScaledBitmap(frame, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] jpeg = out.toByteArray();
        // Kept even when nobody is streaming, for getLatestJpegFrame.
        latestJpegFrame = jpeg;
        RtspStreamServer rtsp = server;
        if (rtsp != null) {
            rtsp.sendFrame(jpeg);
        }
        // Keep each frame near its share of the bitrate.
        int budget = bitrate / 8 / fps;
        if (jpeg.length > budget && quality > 10) {
            quality -= 5;
        } else if (jpeg.length < budget * 3 / 4 && quality < 95) {
            quality += 5;
        }
        if (motionEnabled) {
            checkMotion(scaled);
        }
    }

    protected void checkMotion(Bitmap frame) {
        // frameCount counts only frames checked while motion is on, so the first such frame and
        // every fps-th one after are compared. The first comparison after enabling has no
        // reference, reads 0%, and never reports.
        if (frameCount++ % fps == 0 && changedPercent(frame) > prefs.getCameraWakeThresholdDouble()) {
            reportMotion();
        }
    }

    /** Percent of a 32x18 luma grid that changed by more than 24 levels since the previous call. */
    protected double changedPercent(Bitmap frame) {
        Bitmap small = Bitmap.createScaledBitmap(frame, 32, 18, true);
        int[] pixels = new int[32 * 18];
        small.getPixels(pixels, 0, 32, 0, 0, 32, 18);
        int[] luma = new int[pixels.length];
        int changed = 0;
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // BT.601 weights in integer math give luma 0..255.
            luma[i] = (((pixel >> 16) & 0xFF) * 299 + ((pixel >> 8) & 0xFF) * 587 + (pixel & 0xFF) * 114) / 1000;
            if (lastLuma != null && Math.abs(luma[i] - lastLuma[i]) > 24) {
                changed++;
            }
        }
        lastLuma = luma;
        // Of 576 cells; for example, 58 changed is about 10.07%.
        return changed * 100.0 / luma.length;
    }

    protected void reportMotion() {
        Function1<Object, Object> listener = motionListener;
        Log.d(TAG, "Motion detected");
        if (listener != null) {
            // The listener is read once into a local, so a later setMotionCallback does not change
            // this call; it runs on the UI thread.
            activity.runOnUiThread(() -> listener.invoke(Boolean.TRUE));
        }
    }

    public void enableMotionDetection() {
        // Drops the old reference so that a frame from before enabling is not compared.
        lastLuma = null;
        motionEnabled = true;
    }

    public void disableMotionDetection() {
        motionEnabled = false;
    }

    /** Stops the stream and frees the camera. */
    public void release() {
        if (camera != null) {
            camera.stop();
            camera.removeFrameListener(frameListener);
            camera = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
        latestJpegFrame = null;
    }

    public boolean isRunning() {
        RtspStreamServer rtsp = server;
        return rtsp != null && rtsp.isRunning();
    }

    public int getClientCount() {
        RtspStreamServer rtsp = server;
        return rtsp == null ? 0 : rtsp.getClientCount();
    }

    /** rtsp://address:port/camera on this device's network address; null while not started. */
    public String getStreamUrl() {
        if (server == null) {
            return null;
        }
        // Used when no interface that is up and not loopback has an IPv4 address; otherwise the
        // first one found wins.
        String host = "127.0.0.1";
        try {
            search:
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        host = address.getHostAddress();
                        break search;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "No network address: " + e.getMessage());
        }
        return "rtsp://" + host + ":" + port + "/camera";
    }

    public byte[] getLatestJpegFrame() {
        return latestJpegFrame;
    }
}
