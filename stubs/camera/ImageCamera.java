package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualario.Dashie.halite.RtspCameraServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Stand-in for the device camera as the RTSP servers open it: the frames are the images (any
 * format BitmapFactory reads) named by the system property dashie.camera.frames, a file or a
 * folder of them in name order, in turn, one every frame interval on its own thread.
 */
public final class ImageCamera implements RtspCameraServer.Camera {
    public static final String SETTING = "dashie.camera.frames";

    private final File[] images;
    private volatile Thread thread;

    private ImageCamera(File[] images) {
        this.images = images;
    }

    /** The camera the setting names, or null when it names no image (no camera). */
    public static ImageCamera fromSetting() {
        String path = System.getProperty(SETTING);
        if (path == null || path.isEmpty()) {
            return null;
        }
        File f = new File(path);
        File[] images = f.isDirectory() ? f.listFiles(File::isFile) : f.isFile() ? new File[] {f} : null;
        if (images == null || images.length == 0) {
            return null;
        }
        Arrays.sort(images);
        return new ImageCamera(images);
    }

    @Override
    public boolean start(long intervalMs, Consumer<Bitmap> onFrame) {
        Thread t = new Thread(() -> {
            for (int i = 0; thread == Thread.currentThread(); i++) {
                Bitmap frame;
                try {
                    byte[] data = Files.readAllBytes(images[i % images.length].toPath());
                    frame = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IOException e) {
                    frame = null;
                }
                if (frame != null) {
                    onFrame.accept(frame);
                }
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camera-stand-in");
        t.setDaemon(true);
        thread = t;
        t.start();
        return true;
    }

    @Override
    public void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
