/*
 * Holds camera state in loosely typed fields whose contents depend on which constructor ran. Built
 * from a service manager, it relays connection results: onBindingReported posts a ResultRunnable
 * to that manager's handler, and notifyResult forwards a status to the client registered under the
 * key. Built from an activity, setup obtains a camera provider and binds an ImageCapture use case
 * to the activity's lifecycle, and destroy later unbinds it and stops the executor. Built from a
 * controller and characteristics, it picks a zoom backend, seeds a zoom state holder and publishes
 * an initial snapshot through LiveData.
 */
package app.norrivex;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.util.Log;
import android.util.Range;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ImageCaptureConfig;
import androidx.camera.core.impl.LensFacingCameraFilter;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;

import camera.CharacteristicsCompat;

import com.qualario.Dashie.MainActivity;

import connection.ConnectionStatus;

import control.CameraController;
import control.ZoomBackend;
import control.ZoomCaptureListener;
import control.ZoomStateHolder;

import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;

import logging.Logger;

import progress.ProgressCallbacks;

import provider.CameraBinder;

import services.ServiceClient;
import services.ServiceKey;
import services.ServiceManager;

import shared.CropRegionZoomBackend;
import shared.ResultRunnable;

import state.ZoomSnapshot;

import logging.AppLog;

import zoomratio.ZoomRatioBackend;

public final class CameraCaptureManager implements ProgressCallbacks {

    // region Fields

    public final Object owner;
    /**
     * Holds a ServiceKey, a MainActivity or a ZoomStateHolder, depending on the constructor.
     * Methods cast it without checking, so each method works only on an instance built by the
     * matching constructor.
     */
    public final Object zoomOwner;
    /**
     * Holds a ServiceManager or a ZoomCaptureListener. The activity constructor leaves it null.
     */
    public Object host;
    /**
     * After setup this is the CameraBinder returned by the provider. The zoom constructor instead
     * stores a MutableLiveData of ZoomSnapshot here.
     */
    public Object activeCamera;
    /**
     * Holds the ImageCapture built by bindCaptureCamera, or the chosen ZoomBackend in the zoom
     * constructor.
     */
    public Object captureConfig;
    /**
     * Set once setup gets past provider retrieval and attempts the bind. Cleared by destroy.
     */
    public boolean bound;
    public ExecutorService executor;
    /**
     * Stays null until provider retrieval fails. hasFailed is derived from it.
     */
    public String failureReason;

    // endregion

    // region Constructor

    public CameraCaptureManager(
        ServiceManager serviceManager,
        ApiClient apiClient,
        ServiceKey serviceKey
    ) {
        host = serviceManager;
        activeCamera = null;
        captureConfig = null;
        bound = false;
        owner = apiClient;
        zoomOwner = serviceKey;
    }

    /**
     * Leaves host, activeCamera, captureConfig and executor unset until setup supplies the
     * provider and the executor.
     */
    public CameraCaptureManager(MainActivity startupController, MainActivity lifecycleOwner) {
        this.owner = startupController;
        this.zoomOwner = lifecycleOwner;
    }

    public CameraCaptureManager(CameraController cameraController, CharacteristicsCompat cameraCharacteristics) {
        bound = false;
        host = new ZoomCaptureListener(this);
        owner = cameraController;
        ZoomBackend zoomBackend;
        // The zoom ratio range is only queried on API 30 and later
        if (Build.VERSION.SDK_INT >= 30) {
            Range<Float> range = null;
            // An AssertionError from the characteristics lookup is logged and leaves range null,
            // so the crop-region backend is used.
            try {
                range = (Range<Float>) cameraCharacteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            } catch (AssertionError e) {
                Logger.warn("ZoomControl", "AssertionError, fail to get camera characteristic.", e);
            }
            // For example, on API 33 with a reported ratio range the ZoomRatioBackend is chosen.
            // On API 29, or when no range is reported, the CropRegionZoomBackend is chosen.
            zoomBackend = range != null ? new ZoomRatioBackend(cameraCharacteristics) : new CropRegionZoomBackend(21, cameraCharacteristics);
        } else {
            zoomBackend = new CropRegionZoomBackend(21, cameraCharacteristics);
        }

        captureConfig = zoomBackend;

        zoomOwner = new ZoomStateHolder(zoomBackend.maxRatio(), zoomBackend.minRatio());
        ((ZoomStateHolder) zoomOwner).resetZoom();

        activeCamera = new MutableLiveData<>(new ZoomSnapshot(
            ((ZoomStateHolder) zoomOwner).getZoomRatio(), ((ZoomStateHolder) zoomOwner).getMaxZoomRatio(),
            ((ZoomStateHolder) zoomOwner).getMinZoomRatio(), ((ZoomStateHolder) zoomOwner).getLinearZoom()
        ));

        // Registration comes last, so the controller can reach the listener, which holds this,
        // only after every field is assigned.
        cameraController.addCaptureListener((ZoomCaptureListener) host);
    }

    // endregion

    // region Public API

    @Override
    public void onBindingReported(ConnectionStatus status) {
        ((ServiceManager) host).handler.post(new ResultRunnable(this, status, 6, false));
    }

    /**
     * If no client is registered under the key, the status is dropped.
     */
    public void notifyResult(ConnectionStatus status) {
        ServiceClient state = (ServiceClient) ((ServiceManager) host).clients.get((ServiceKey) zoomOwner);
        if (state != null) state.onConnectionFailed(status);
    }

    /**
     * Binds the capture use case, preferring the front camera.
     */
    public void bindCaptureCamera() {
        // activeCamera is null until setup has obtained a provider; in that case nothing is built
        // or bound.
        CameraBinder cameraBinder = (CameraBinder) activeCamera;
        if (cameraBinder != null) {
            ImageCapture.Builder configBuilder = new ImageCapture.Builder(3);
            Config.Option captureModeKey = ImageCaptureConfig.OPTION_IMAGE_CAPTURE_MODE;
            configBuilder.mutableConfig.insertOption(captureModeKey, 1);
            // Each call builds a new ImageCapture, which replaces the one returned by
            // getImageCapture.
            captureConfig = configBuilder.build();

            CameraSelector cameraSelector;
            try {
                LinkedHashSet lensFilters = new LinkedHashSet<>();
                lensFilters.add(new LensFacingCameraFilter(0)); // front camera
                cameraSelector = new CameraSelector();
                cameraSelector.filters = lensFilters;
            } catch (Exception _e) {
                Log.w("CameraCaptureManager", "Front camera not available, trying back camera");
                LinkedHashSet lensFilters = new LinkedHashSet<>();
                lensFilters.add(new LensFacingCameraFilter(1)); // back camera
                cameraSelector = new CameraSelector();
                cameraSelector.filters = lensFilters;
            }

            // A bind failure is only logged. setup still marks the manager as bound afterwards.
            try {
                cameraBinder.bindToLifecycle(
                    (MainActivity) zoomOwner, cameraSelector,
                    (ImageCapture) captureConfig
                );
                Log.i("CameraCaptureManager", "Camera bound for capture");
            } catch (Exception e) {
                AppLog.logError("Failed to bind camera for capture: ", e.getMessage(), "CameraCaptureManager");
            }
        }
    }

    /**
     * Takes the provider from its future and binds the capture use case; the preview view is unused.
     */
    public void setup(ExecutorService executor, PreviewView previewView, ProcessCameraProvider.Instance providerFuture) {
        // The executor is stored before provider retrieval, so destroy can shut it down even when
        // setup fails.
        this.executor = executor;
        try {
            activeCamera = providerFuture.get();
        } catch (Exception e) {
            // Returning here leaves bound false and binds nothing, and hasFailed starts returning
            // true.
            failureReason = "Camera provider unavailable: " + e.getMessage();
            return;
        }
        bindCaptureCamera();
        bound = true;
    }

    public boolean isInitialized() {
        return bound;
    }

    public ImageCapture getImageCapture() {
        return (ImageCapture) captureConfig;
    }

    public boolean hasFailed() {
        return failureReason != null;
    }

    public String getFailureReason() {
        return failureReason;
    }

    /** Unbinds the camera and stops the executor. */
    public void destroy() {
        // The type check makes the unbind a no-op when setup never stored a provider, or when the
        // zoom constructor put LiveData in this field.
        if (activeCamera instanceof CameraBinder) {
            ((CameraBinder) activeCamera).unbindAll();
        }
        if (executor != null) {
            executor.shutdown();
        }
        // failureReason is left as it is, so hasFailed still reports an earlier provider failure.
        bound = false;
    }

    // endregion
}
