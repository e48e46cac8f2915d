/*
 * Keeps face rectangles that arrive from three sources (legacy Camera face detection, a Camera2
 * rectangle listener, or rectangles passed to setFaceRects) and draws them in view pixels over the
 * preview through the inner FaceOverlayView. The overlay's listener methods store the raw arrays
 * on the host. onDraw maps each rectangle to view coordinates, draws it and stores a mapped copy.
 * faceUpdateRunnable later reads those mapped copies, so callbacks always see positions from the
 * most recent draw. Both runnables repost themselves on the shared handler only while running is
 * true. The class also checks which Camera2 hardware level each device camera reports.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import com.dradalia.camerafi.CameraLog;

public abstract class FaceDetectionBase extends TextureSource {
    /**
     * Faces from the legacy Camera listener, still in driver coordinates, which that API defines
     * as -1000..1000 on both axes. The array is stored by reference and set to null when an empty
     * array arrives.
     */
    private Camera.Face[] faces;
    /**
     * View-space copies of faces, rebuilt on every onDraw, with the same length and indexes as
     * faces. An entry stays null where the source face was null.
     */
    private Camera.Face[] mappedFaces;
    /**
     * Copy of the latest non-empty array from the Camera2 rectangle listener. It is mapped with
     * the same -1000..1000 rule as legacy faces.
     */
    private Camera2Node.FaceRect[] rects;
    /**
     * View-space copies of rects, rebuilt in onDraw and read by faceUpdateRunnable.
     */
    private Camera2Node.FaceRect[] mappedRects;
    /**
     * Rectangles supplied through setFaceRects. They are mapped by mapObjectRect instead of
     * mapFaceRect and drawn with the white outline paint.
     */
    private Camera2Node.FaceRect[] rawRects;
    private Camera2Node.FaceRect[] mappedRawRects;
    protected FrameListener listener;

    protected FaceOverlayView overlayView;
    protected boolean running;
    protected boolean paused = false;
    protected boolean autoFocus = false;
    protected boolean mirrored = false;

    /**
     * Whether to draw the face rectangles over the preview
     */
    private boolean drawEnabled = true;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that built this
     * object. Both periodic runnables run there.
     */
    protected Handler handler = new Handler();

    /**
     * Milliseconds between overlay redraws. The default of 33 gives roughly 30 redraws per second.
     */
    private long invalidateInterval = 33;

    /**
     * Milliseconds between callback reports. The default of 1000 reports once per second, while
     * redraws are much more frequent.
     */
    private long updateInterval = 1000;

    /**
     * Receives the results of faceUpdateRunnable. When it is null, every callback step is skipped,
     * but the runnable keeps rescheduling.
     */
    private FaceCallback faceCallback;

    int frameWidth;
    int frameHeight;
    protected int orientation;
    protected boolean frontCamera;
    protected int facing;
    int previewWidth;
    int previewHeight;

    // Redraws the overlay periodically while running
    protected Runnable invalidateRunnable;
    // Reports the mapped rectangles to the face callback periodically while running
    protected Runnable faceUpdateRunnable;

    protected FaceDetectionBase(CameraFiSdk sdk, String name, String label) {
        super(sdk, name, label);

        // Each invalidate leads to onDraw, which is the only place the mapped arrays are refilled.
        // Stopping this loop therefore also freezes what faceUpdateRunnable reports.
        invalidateRunnable = new Runnable() {
            @Override
            public void run() {
                if (overlayView != null) {
                    overlayView.invalidate();
                }
                if (running) {
                    handler.postDelayed(this, invalidateInterval);
                }
            }
        };

        // Reports at most one source per run. Each non-null mapped rectangle goes to onFaceAt. A
        // single-entry array also goes to onSingleFace. With more entries, their union goes to
        // onFacesCombined.
        faceUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // Sources are tried in a fixed order: legacy faces, then Camera2 rects, then raw
                // rects. A source counts only when both its raw and mapped arrays are set, so a
                // source that has not yet been drawn falls through to the next branch.
                if (faces != null && mappedFaces != null) {
                    final Rect combinedRect = new Rect();
                    final int count = mappedFaces.length;
                    for (int i = 0; i < count; ++i) {
                        // The loop re-reads the field each pass. The overlay's listener can set it
                        // to null while iterating, and in that case the whole report for this run
                        // is abandoned without rescheduling.
                        if (mappedFaces == null) {
                            return;
                        }
                        final Camera.Face face = mappedFaces[i];
                        if (face == null) {
                            continue;
                        }
                        final Rect faceRect = face.rect;
                        if (faceCallback != null) {
                            faceCallback.onFaceAt(faceRect, faces.length, i);
                        }
                        // Count is the array length, not the number of non-null entries. A
                        // one-element array reports onSingleFace and never builds a union.
                        if (count == 1) {
                            if (faceCallback != null) {
                                faceCallback.onSingleFace(faceRect);
                            }
                        } else if (combinedRect.isEmpty()) {
                            combinedRect.left = faceRect.left;
                            combinedRect.top = faceRect.top;
                            combinedRect.right = faceRect.right;
                            combinedRect.bottom = faceRect.bottom;
                        } else {
                            if (combinedRect.left > faceRect.left) {
                                combinedRect.left = faceRect.left;
                            }
                            if (combinedRect.top > faceRect.top) {
                                combinedRect.top = faceRect.top;
                            }
                            if (combinedRect.right < faceRect.right) {
                                combinedRect.right = faceRect.right;
                            }
                            if (combinedRect.bottom < faceRect.bottom) {
                                combinedRect.bottom = faceRect.bottom;
                            }
                        }
                    }
                    // Called only for arrays longer than one. If every entry was null, the empty
                    // Rect is passed.
                    if (count > 1 && faceCallback != null) {
                        faceCallback.onFacesCombined(combinedRect);
                    }
                } else if (rects != null && mappedRects != null) {
                    final Rect combinedRect = new Rect();
                    final int count = mappedRects.length;
                    for (int i = 0; i < count; ++i) {
                        if (mappedRects == null) {
                            return;
                        }
                        final Camera2Node.FaceRect faceRect = mappedRects[i];
                        if (faceRect == null) {
                            continue;
                        }
                        final Rect rect = faceRect.rect;
                        if (faceCallback != null) {
                            faceCallback.onFaceAt(rect, rects.length, i);
                        }
                        if (count == 1) {
                            if (faceCallback != null) {
                                faceCallback.onSingleFace(rect);
                            }
                        } else if (combinedRect.isEmpty()) {
                            combinedRect.left = rect.left;
                            combinedRect.top = rect.top;
                            combinedRect.right = rect.right;
                            combinedRect.bottom = rect.bottom;
                        } else {
                            if (combinedRect.left > rect.left) {
                                combinedRect.left = rect.left;
                            }
                            if (combinedRect.top > rect.top) {
                                combinedRect.top = rect.top;
                            }
                            if (combinedRect.right < rect.right) {
                                combinedRect.right = rect.right;
                            }
                            if (combinedRect.bottom < rect.bottom) {
                                combinedRect.bottom = rect.bottom;
                            }
                        }
                    }
                    if (count > 1 && faceCallback != null) {
                        faceCallback.onFacesCombined(combinedRect);
                    }
                } else if (rawRects != null && mappedRawRects != null) {
                    try {
                        final Rect combinedRect = new Rect();
                        final int count = mappedRawRects.length;
                        for (int i = 0; i < count; ++i) {
                            if (mappedRawRects == null) {
                                return;
                            }
                            final Camera2Node.FaceRect faceRect = mappedRawRects[i];
                            if (faceRect == null) {
                                continue;
                            }
                            final Rect rect = faceRect.rect;
                            if (faceCallback != null) {
                                // Here the reported total is the mapped array's length, while the
                                // two branches above pass the length of their raw arrays.
                                faceCallback.onFaceAt(rect, count, i);
                            }
                            if (count == 1) {
                                if (faceCallback != null) {
                                    faceCallback.onSingleFace(rect);
                                }
                            } else if (combinedRect.isEmpty()) {
                                combinedRect.left = rect.left;
                                combinedRect.top = rect.top;
                                combinedRect.right = rect.right;
                                combinedRect.bottom = rect.bottom;
                            } else {
                                if (combinedRect.left > rect.left) {
                                    combinedRect.left = rect.left;
                                }
                                if (combinedRect.top > rect.top) {
                                    combinedRect.top = rect.top;
                                }
                                if (combinedRect.right < rect.right) {
                                    combinedRect.right = rect.right;
                                }
                                if (combinedRect.bottom < rect.bottom) {
                                    combinedRect.bottom = rect.bottom;
                                }
                            }
                        }
                        if (count > 1 && faceCallback != null) {
                            faceCallback.onFacesCombined(combinedRect);
                        }
                    } catch (final Exception e) {
                    }
                } else if (faceCallback != null) {
                    faceCallback.onFacesCleared();
                }
                // Reposting happens only while running is true. After it turns false, the runnable
                // stops after its next run.
                if (running) {
                    handler.postDelayed(this, updateInterval);
                }
            }
        };
    }

    /**
     * Gets maximum number of detectable faces for the current camera.
     *
     * @return returns maximum number of detectable faces.
     */
    public abstract int getMaxFaceCount();

    /**
     * Asks CameraManager for the camera id list each time it is called. It returns 0 if the list
     * cannot be read.
     */
    private int getCameraCount() {
        final CameraManager cameraManager = (CameraManager) sdk.getAppContext().getSystemService(Context.CAMERA_SERVICE);
        final String[] cameraIds;
        int numCameras = 0;

        try {
            cameraIds = cameraManager.getCameraIdList();
            numCameras = cameraIds.length;

        } catch (final CameraAccessException e) {
            e.printStackTrace();
        }
        return numCameras;
    }

    /**
     * Logs the reported hardware level. It returns false for LEGACY and otherwise returns whether
     * the level constant is at least LIMITED. With the platform constants, this makes LIMITED,
     * FULL and higher levels true.
     */
    private static boolean supportsCamera2Level(final CameraCharacteristics cameraCharacteristics, final int requiredLevel) {
        final int deviceLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        switch (deviceLevel) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                CameraLog.log(CameraLog.getMethodName(), "Camera has FULL Camera2 support");
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                CameraLog.log(CameraLog.getMethodName(), "Camera has LIMITED Camera2 support");
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                CameraLog.log(CameraLog.getMethodName(), "Camera has LEGACY Camera2 support");
                break;
            default:
                CameraLog.log(CameraLog.getMethodName(), "Camera has unknown Camera2 support: " + deviceLevel);
                break;
        }
        if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            return (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        }
        return (deviceLevel >= CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
    }

    /**
     * Looks up the camera by its position in getCameraIdList. An index outside the list throws,
     * and that throw is caught with everything else by the Throwable handler, which yields false.
     */
    private boolean isCamera2Supported(final int cameraIndex) {

        final CameraManager cameraManager = (CameraManager) sdk.getAppContext().getSystemService(Context.CAMERA_SERVICE);
        boolean supported = true;

        final String[] cameraIds;
        try {
            cameraIds = cameraManager.getCameraIdList();
            final String cameraId = cameraIds[cameraIndex];

            final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            final int support = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            switch (support) {
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                    CameraLog.log(CameraLog.getMethodName(), "Camera has FULL Camera2 support");
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                    CameraLog.log(CameraLog.getMethodName(), "Camera has LIMITED Camera2 support");
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                    CameraLog.log(CameraLog.getMethodName(), "Camera has LEGACY Camera2 support");
                    break;
                default:
                    CameraLog.log(CameraLog.getMethodName(), "Camera has unknown Camera2 support: " + support);
                    break;
            }
            // For LEGACY the comparison is against a different constant, so this branch always
            // sets supported to false.
            if (support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                supported = (support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
            } else {
                supported = (support >= CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
            }

        } catch (final Throwable throwable) {
            CameraLog.log(CameraLog.getMethodName(), "exception trying to get camera characteristics");
            throwable.printStackTrace();
            supported = false;
        }
        if (supported) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the device runs at least API 21 and every camera reports a non-LEGACY
     * level that can be read. A device with no cameras returns true because the loop never runs.
     */
    public boolean isCamera2Capable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isCamera2Capable = true;
            // Iterate over all cameras
            for (int i = 0; i < getCameraCount() && isCamera2Capable; i++) {
                if (!isCamera2Supported(i)) {
                    isCamera2Capable = false;
                }
            }
            return isCamera2Capable;
        } else { // Camera2 API is not supported by hardware below API level 21, regardless of camera count
            return false;
        }
    }

    /**
     * Subclasses that support zoom override this method; the base value is 0.
     */
    public float getZoom() {
        return 0.0f;
    }

    public abstract void setZoom(float zoom);

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * The camera settings the face overlay reads.
     */
    public CameraConfig getCameraConfig() {
        // A new CameraConfig is created on each call. Because it reads the enclosing object's
        // mirrored field live, it always reflects the current value.
        return new CameraConfig();
    }

    /**
     * Inner (non-static) class, so it can only exist with an owning FaceDetectionBase and reads
     * that instance's state.
     */
    public final class CameraConfig {
        /**
         * A mirrored camera's picture is flipped.
         */
        public boolean isFlipped() {
            return mirrored;
        }
    }

    public abstract int getCameraIndex(int index);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void releaseCamera();

    public abstract boolean isReady();

    public abstract boolean isOpened();

    /**
     * Base defaults report the feature off. Subclasses override these methods.
     */
    public boolean isFaceDetectionEnabled() {
        return false;
    }

    public boolean isAutoFocusEnabled() {
        return false;
    }

    public void setListener(final FrameListener listener) {
        this.listener = listener;
    }

    public void setFaceCallback(FaceCallback faceCallback) {
        this.faceCallback = faceCallback;
    }

    public void setDrawEnabled(final boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    public FaceOverlayView getOverlayView() {
        return overlayView;
    }

    /**
     * These overlay forwarders do nothing until a subclass has created overlayView.
     */
    public void setOverlayVisibility(final int visibility) {
        if (overlayView != null) {
            overlayView.setVisibility(visibility);
        }
    }

    public void setMirrorX(final boolean mirror) {
        if (overlayView != null)
            overlayView.setMirrorX(mirror);
    }


    public void setMirrorY(final boolean mirror) {
        if (overlayView != null)
            overlayView.setMirrorY(mirror);
    }

    public void setRotation(final float degree) {
        if (overlayView != null)
            overlayView.setRotationDegree(degree);
    }

    /**
     * The input array must be non-null. Each rectangle is copied into a new Rect wrapped in a
     * FaceRect whose first constructor argument is 0, so later changes to the caller's Rects do
     * not affect what is drawn.
     */
    public void setFaceRects(final android.graphics.Rect[] rects) {
        // An empty array clears both the raw and mapped arrays, so faceUpdateRunnable stops
        // reporting this source.
        if (rects.length > 0) {
            rawRects = new Camera2Node.FaceRect[rects.length];
            for ( int i = 0 ; i < rects.length ; ++i ) {
                rawRects[i] = new Camera2Node.FaceRect(0, new Rect(rects[i].left, rects[i].top, rects[i].right, rects[i].bottom));
            }
        }
        else {
            rawRects = null;
            mappedRawRects = null;
        }
    }


    /**
     * Shifts driver coordinates from -1000..1000 to 0..2000, then scales each axis by the view
     * size over 2000. Example: in a 1080-pixel-wide view, left = -500 becomes 500 × 0.54 = 270.
     * Results are truncated to int.
     */
    private Rect mapFaceRect(final Rect rect, final boolean toMirror) {
        final Rect resultRect = new Rect();
        // Without a view or a rectangle, it returns Rect(0,0,0,0), which is drawn as nothing
        // useful and reported as an empty rectangle.
        if ((overlayView == null) || (rect == null) ) {
            return resultRect;
        }
        resultRect.left = rect.left + 1000;
        resultRect.top = rect.top + 1000;
        resultRect.right = rect.right + 1000;
        resultRect.bottom = rect.bottom + 1000;

        float widthScaleFactor;

        widthScaleFactor = overlayView.getWidth() / 2000.f;
        resultRect.left = (int) (resultRect.left * widthScaleFactor);
        resultRect.right = (int) (resultRect.right * widthScaleFactor);

        float heightScaleFactor;

        heightScaleFactor = overlayView.getHeight() / 2000.f;
        resultRect.top = (int) (resultRect.top * heightScaleFactor);
        resultRect.bottom = (int) (resultRect.bottom * heightScaleFactor);

        // Mirrors horizontally about the view centre and keeps the width. Example: with width
        // 1080, a span of 270..540 starts left of 540, so left becomes 540 + (540 − 540) = 540 and
        // right becomes 810.
        if (toMirror) {
            int rectWidth = overlayView.getWidth();
            int oldWidth = resultRect.right - resultRect.left;
            if (resultRect.left < (rectWidth / 2)) {
                resultRect.left = rectWidth / 2 + (rectWidth / 2 - resultRect.right);
                resultRect.right = resultRect.left + oldWidth;
            } else {
                resultRect.right = rectWidth / 2 - (resultRect.left - rectWidth / 2);
                resultRect.left = resultRect.right - oldWidth;
            }
        }
        Logger.logDebug(Logger.getCallerName(), "after face view coordinates = " + resultRect.left + ", " + resultRect.top + ", " + resultRect.right + ", " + resultRect.bottom);
        Logger.logDebug(Logger.getCallerName(), "getFormat().width: " + getCurrentFormat().width + " getFormat().height: " + getCurrentFormat().height);
        Logger.logDebug(Logger.getCallerName(), "================================================================================================================");

        return resultRect;
    }

    /**
     * Maps a raw rectangle into view pixels using a different rule from mapFaceRect. It also
     * returns an empty Rect when no current format is available.
     */
    private Rect mapObjectRect(final Rect rect, final boolean toMirror) {
        final Rect resultRect = new Rect();
        if ((overlayView == null) || (rect == null) || (getCurrentFormat() == null)) {
            return resultRect;
        }
        // Horizontal edges are halved with integer division (left − left/2), while vertical edges
        // are kept. For example, left 400 becomes 200 and left 401 becomes 201.
        resultRect.left = rect.left - rect.left / 2;
        resultRect.right = rect.right - rect.right / 2;
        resultRect.top = rect.top;
        resultRect.bottom = rect.bottom;

        float widthScaleFactor;
        widthScaleFactor = overlayView.getWidth() / 2000.f;
        // The horizontal factor is 3840 divided by the current format width, and the vertical
        // factor below uses 2160 over the format height. For example, a format width of 1920 gives
        // 2.0, so with a 1000-pixel view, x 200 maps to 200 × 0.5 × 2 = 200.
        float factor = 3840.0f / getCurrentFormat().width;
        resultRect.left = (int) (resultRect.left * widthScaleFactor * factor);
        resultRect.right = (int) (resultRect.right * widthScaleFactor * factor);
        float heightScaleFactor;
        heightScaleFactor = overlayView.getHeight() / 2000.f;
        factor = 2160.0f / getCurrentFormat().height;
        resultRect.top = (int) (resultRect.top * heightScaleFactor * factor);
        resultRect.bottom = (int) (resultRect.bottom * heightScaleFactor * factor);

        // Four adjustments by sevenths follow: a shift right, a shift up, then an inward trim on
        // each side. Every step recomputes the size from the values already changed, so the two
        // edges in a pair do not move by equal amounts.
        resultRect.left += (resultRect.right - resultRect.left) / 7;
        resultRect.right += (resultRect.right - resultRect.left) / 7;

        resultRect.top -= (resultRect.bottom - resultRect.top) / 7;
        resultRect.bottom -= (resultRect.bottom - resultRect.top) / 7;

        resultRect.left += (resultRect.right - resultRect.left) / 7;
        resultRect.right -= (resultRect.right - resultRect.left) / 7;

        resultRect.top += (resultRect.bottom - resultRect.top) / 7;
        resultRect.bottom -= (resultRect.bottom - resultRect.top) / 7;

        // Uses the same centre-line mirroring as mapFaceRect, applied after the adjustments above.
        if (toMirror) {
            int rectWidth = overlayView.getWidth();
            int oldWidth = resultRect.right - resultRect.left;
            if (resultRect.left < (rectWidth / 2)) {
                resultRect.left = rectWidth / 2 + (rectWidth / 2 - resultRect.right);
                resultRect.right = resultRect.left + oldWidth;
            } else {
                resultRect.right = rectWidth / 2 - (resultRect.left - rectWidth / 2);
                resultRect.left = resultRect.right - oldWidth;
            }
        }
        Logger.logDebug(Logger.getCallerName(), "after face view coordinates = " + resultRect.left + ", " + resultRect.top + ", " + resultRect.right + ", " + resultRect.bottom);
        Logger.logDebug(Logger.getCallerName(), "getFormat().width: " + getCurrentFormat().width + " getFormat().height: " + getCurrentFormat().height);
        Logger.logDebug(Logger.getCallerName(), "================================================================================================================");
        return resultRect;
    }

    /**
     * Interval in milliseconds of overlayView invalidation
     */
    public long getInvalidateInterval() {
        return invalidateInterval;
    }

    public void setInvalidateInterval(final long invalidateInterval) {
        this.invalidateInterval = invalidateInterval;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(final long updateInterval) {
        this.updateInterval = updateInterval;
    }

    /**
     * Implemented by callers and driven only by faceUpdateRunnable on the handler's thread.
     * cameraFacesCount is the array length of the reporting source, and faceIndex is the entry's
     * position in that array, including skipped null entries.
     */
    public interface FaceCallback {
        void onFacesCleared();

        void onSingleFace(Rect rect);

        void onFaceAt(Rect rect, int cameraFacesCount, int faceIndex);

        void onFacesCombined(Rect combinedFacesRect);
    }

    public abstract void startFocus(final float x, final float y, final int zoomLevel, final int panLevel, final EncoderSettings payload);

    public abstract void setPreviewSize(final int width, final int height);

    public abstract void setCameraFacing(final boolean upsideDown, final int facing);

    public abstract void setDisplayRotation(final int rotation);

    public abstract void setBitrate(final int bitrate);

    /**
     * Registered by subclasses as the detection listener for either camera API. It stores results
     * on host, and onDraw turns them into drawn and mapped rectangles.
     */
    final class FaceOverlayView extends View implements Camera2Node.FaceRectListener, Camera.FaceDetectionListener {
        boolean mirrorX = false;
        boolean mirrorY = false;
        float rotation = 0;
        private Paint facePaint;
        private FaceDetectionBase host;
        private Paint outlinePaint;

        /**
         * facePaint draws legacy and Camera2 face rectangles. outlinePaint draws rectangles from
         * setFaceRects. Both are 3-pixel anti-aliased strokes with no fill.
         */
        public FaceOverlayView(final Context context) {
            super(context);

            host = FaceDetectionBase.this;

            facePaint = new Paint();
            facePaint.setStyle(Paint.Style.STROKE);
            facePaint.setColor(Color.rgb(255, 235, 59));
            facePaint.setStrokeWidth(3);
            facePaint.setAntiAlias(true);

            outlinePaint = new Paint();
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setColor(Color.rgb(255, 255, 255));
            outlinePaint.setStrokeWidth(3);
            outlinePaint.setAntiAlias(true);
        }

        /**
         * Rebuilds both paints with the same settings as the constructor.
         */
        private void resetPaints() {
            facePaint = new Paint();
            facePaint.setStyle(Paint.Style.STROKE);
            facePaint.setColor(Color.rgb(255, 235, 59));
            facePaint.setStrokeWidth(3);
            facePaint.setAntiAlias(true);

            outlinePaint = new Paint();
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setColor(Color.rgb(255, 255, 255));
            outlinePaint.setStrokeWidth(3);
            outlinePaint.setAntiAlias(true);
        }

        @Override
        public void onFaceDetection(final Camera.Face[] faces, final Camera camera) {
            if (faces.length > 0) {
                host.faces = faces;
            } else {
                host.faces = null;
                host.mappedFaces = null;
            }
        }

        @Override
        public void onFaceRectsDetected(final Camera2Node.FaceRect[] faceRects) {

            if (faceRects.length > 0) {
                host.rects = new Camera2Node.FaceRect[faceRects.length];
                System.arraycopy(faceRects, 0, host.rects, 0, faceRects.length);
            } else {
                host.rects = null;
                host.mappedRects = null;
            }
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            final Matrix matrix = canvas.getMatrix();
            // Rectangle mirroring is mirrorX flipped once more when the camera config reports a
            // mirrored camera. For example, mirrorX true on a mirrored camera gives no rectangle
            // mirroring.
            boolean toMirror = mirrorX;
            if (host.getCameraConfig().isFlipped()) {
                toMirror = !toMirror;
            }

            // At 0 or ±180 degrees, a left-right mirror scales x. At any other rotation, y is
            // scaled instead, because the later rotation swaps the axes. Mirroring both ways
            // scales both axes regardless of rotation.
            if (mirrorX && !mirrorY) {
                // 거울 좌우
                if (rotation == 0 || rotation == 180 || rotation == -180) {
                    matrix.setScale(-1, 1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                } else {
                    matrix.setScale(1, -1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                }
                canvas.setMatrix(matrix);
            } else if (!mirrorX && mirrorY) {
                // 거울 상하
                if (rotation == 0 || rotation == 180 || rotation == -180) {
                    matrix.setScale(1, -1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                } else {
                    matrix.setScale(-1, 1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                }
                canvas.setMatrix(matrix);
            } else if (mirrorX && mirrorY) {
                matrix.setScale(-1, -1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.setMatrix(matrix);
            }


            // The rotation is applied after the mirror matrix, around the canvas centre.
            canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            super.onDraw(canvas);
            try {
                // Only the first non-null source is drawn, in the same order faceUpdateRunnable
                // uses. This keeps each mapped array paired with the source that is reported.
                if (host.faces != null) {
                    Rect newRect;
                    final int count = host.faces.length;
                    // A fresh array is allocated on every draw, so entries from earlier frames
                    // never remain.
                    host.mappedFaces = new Camera.Face[count];

                    for (int i = 0; i < count; ++i) {
                        if ((host.faces == null) || (host.mappedFaces == null)) {
                            continue;
                        }
                        final Camera.Face face = host.faces[i];
                        if (face == null) {
                            continue;
                        }
                        newRect = mapFaceRect(face.rect, toMirror);
                        if (host.drawEnabled) {
                            canvas.drawRect(newRect, facePaint);
                        }
                        if (host.mappedFaces != null) {
                            host.mappedFaces[i] = new Camera.Face();
                            host.mappedFaces[i].rect = newRect;
                        }
                    }
                } else if (host.rects != null) {
                    Rect newRect;
                    final int count = host.rects.length;
                    host.mappedRects = new Camera2Node.FaceRect[count];

                    for (int i = 0; i < count; ++i) {
                        if ((host.rects == null) || (host.mappedRects == null)) {
                            continue;
                        }
                        final Camera2Node.FaceRect rect = host.rects[i];
                        if (rect == null) {
                            continue;
                        }
                        newRect = mapFaceRect(rect.rect, toMirror);
                        if (host.drawEnabled) {
                            canvas.drawRect(newRect, facePaint);
                        }
                        if (host.mappedRects != null) {
                            host.mappedRects[i] = new Camera2Node.FaceRect(0, new Rect(newRect.left, newRect.top, newRect.right, newRect.bottom));
                        }
                    }
                } else if (host.rawRects != null) {
                    Rect newRect;
                    final int count = host.rawRects.length;
                    host.mappedRawRects = new Camera2Node.FaceRect[count];
                    for (int i = 0; i < count; ++i) {
                        if ((host.rawRects == null) || (host.mappedRawRects == null)) {
                            continue;
                        }
                        final Camera2Node.FaceRect rect = host.rawRects[i];
                        if (rect == null) {
                            continue;
                        }
                        // Raw rectangles use mapObjectRect and the white outline paint. Their
                        // copies are stored so faceUpdateRunnable can report them.
                        newRect = host.mapObjectRect(rect.rect, toMirror);
                        if (host.drawEnabled) {
                            canvas.drawRect(newRect, outlinePaint);
                        }
                        if (host.mappedRawRects != null) {
                            host.mappedRawRects[i] = new Camera2Node.FaceRect(0, new Rect(newRect.left, newRect.top, newRect.right, newRect.bottom));
                        }
                    }
                }

            } catch (final Exception e) {
                Logger.logEnd(Logger.getStackTraceString(e));
            }
        }


        public boolean isMirrorX() {
            return mirrorX;
        }

        public void setMirrorX(final boolean mirror) {
            this.mirrorX = mirror;
        }

        public boolean isMirrorY() {
            return mirrorY;
        }

        public void setMirrorY(final boolean mirror) {
            this.mirrorY = mirror;
        }

        public float getRotationDegree() {
            return rotation;
        }

        public void setRotationDegree(final float degree) {
            this.rotation = degree;
        }
    } // end of FaceOverlayView class

    public static final int MODE_FACES = 1;
    public static final int MODE_BODIES = 2;
    public static final int MODE_OBJECTS = 3;

    public interface FrameListener {
        void onFrameData(final byte[] data);
    }

}
