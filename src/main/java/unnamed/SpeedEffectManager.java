/*
 * Places overlays on the camera preview and in the VLiveComp video graph: a speedometer animation
 * effect, a GPS/address and time text node, and a shake value text node. startMainOverlay starts a
 * worker thread that polls until the views have sizes and then posts a message to the handler. On
 * a first start the handler loads or fetches the speedometer animation and starts two more polling
 * threads, one per text node, and each posts its own message once its surface and views are ready.
 * The handler places each node from the host's orientation and preview scale, and setRotation
 * repeats that layout later. The effect list and text nodes are static, so every instance shares
 * them; clearEffectList and clearGpsTimeText reset them.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradalia.camerafi.black.MainActivity;

import java.io.File;

public class SpeedEffectManager {
    private static final String EFFECT_TAG = "SpeedEffect";

    /**
     * Must be set with setHost before startMainOverlay, since the polling thread and every layout
     * step read it.
     */
    private OverlayHost host;
    private Context context;

    /**
     * The handler field is created during construction and binds to this thread's looper, so
     * construction must happen on a thread with a Looper, and all handler messages run there.
     */
    public SpeedEffectManager(Context context) {
        this.context = context;
    }


    public void setHost(OverlayHost host) {
        this.host = host;
    }

    // what: 0 = first start, 1 = gps/time text ready, 2 = restart, 3 = shake text ready
    private Handler handler = new Handler() {
        // Mode 0 runs prepareEffectItem synchronously and then starts the two node threads. Mode 2
        // restarts the preview and lays out only the shake text again; the speedometer effect and
        // GPS text from the first start are kept.
        @Override
        public void handleMessage(Message msg) {
            Log.d("bmw", "handleMessage msg.what: " + msg.what);
            if (msg.what == 0) {
                prepareEffectItem();

                waitForGpsText();
                waitForShakeText();
            } else if (msg.what == 1) {
                // A release that cleared the node while this message waited leaves nothing to lay
                // out, as layoutShakeText does for its node.
                if (gpsTimeText != null) applyMainLayout();
            } else if (msg.what == 2) {
                SpeedEffectManager.this.host.restartPreview();
                layoutShakeText();
            } else if (msg.what == 3) {
                layoutShakeText();
            }
        }
    };

    /**
     * Static, so the node outlives a manager instance. It is null until waitForGpsText creates it
     * and again after clearGpsTimeText; the waits and the mode 1 handler treat null as a cancel.
     */
    private static InputSurfaceStream gpsTimeText;
    /**
     * Created once by waitForShakeText; nothing in this class sets it back to null.
     */
    private static InputSurfaceStream shakeText;
    /**
     * Whether it is null decides if startMainOverlay does a first start (mode 0) or a restart
     * (mode 2).
     */
    private static AfterEffectViewManager effectList;

    public static AfterEffectViewManager getEffectList() {
        return effectList;
    }

    /**
     * The list is created here, before the polling thread runs, so a second call made while a
     * first start is still waiting already takes the restart path.
     */
    public void startMainOverlay(final RelativeLayout layout) {
        Log.d("bmw", "startMainOverlay S->");
        if (effectList == null) {
            effectList = new AfterEffectViewManager(context);
            waitForReady(layout, 0);
        } else {
            waitForReady(layout, 2);
        }
        Log.d("bmw", "startMainOverlay <-E");
    }

    /**
     * Polls every 100 ms with no timeout. It first waits for the layout to have a width and, if
     * the host has a preview view, for that view to have a width too; a null preview view skips
     * that check. In restart mode it then waits for the recorder's speed view, unless no recorder
     * exists. Interrupts are ignored and the loop goes on.
     */
    private void waitForReady(final RelativeLayout layout, final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (layout.getWidth() == 0 || (host.getPreviewView() != null && host.getPreviewView().getWidth() == 0)) {
                    Log.d("bmw", "wait startMainOverlay " + mode);
                    try { Thread.sleep(100); } catch (InterruptedException e) {}
                }
                while (mode == 2 && MainActivity.locationRecorder != null && MainActivity.locationRecorder.getSpeedView() == null) {
                    Log.d("bmw", "wait startMainOverlay " + mode);
                    try { Thread.sleep(100); } catch (InterruptedException e) {}
                }

                Message msg = new Message();
                msg.what = mode;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The position values are normalized for toViewX and toViewY, and the size is a fraction of
     * the main texture view, as startEffect applies them. Only the JSON file is checked: if it is
     * missing, every image and the JSON are fetched; if it is present, the images are not checked
     * and the effect starts at once.
     */
    private void prepareEffectItem() {
        final AfterEffectItemData afterEffectItemData = new AfterEffectItemData();

        afterEffectItemData.folder = "0_default";
        afterEffectItemData.thumbnail ="recent.png";
        afterEffectItemData.json ="speed animation_pin33.json";
        afterEffectItemData.autocomplete=false;
        afterEffectItemData.acceleration=true;
        afterEffectItemData.loop=false;
        afterEffectItemData.videoSourcePosition.x =-0.75;
        afterEffectItemData.videoSourcePosition.y =-1.0;
        afterEffectItemData.videoSourcePosition.width =0.219;
        afterEffectItemData.videoSourcePosition.height =0.389;


        String folderPath = String.format("%s/%s", AfterEffectManager.localRoot, afterEffectItemData.folder);
        String pathjson = String.format("%s/%s", folderPath, afterEffectItemData.json);
        boolean fileExists = AppUtils.fileExists(pathjson);

        if (!fileExists) {
            downloadEffectImages(0, afterEffectItemData);
        } else {
            startEffect(0, afterEffectItemData);
        }
    }

    /**
     * For each image index below imagesCount, it copies img_<n>.png from the bundled app root or
     * downloads it from serverRoot, and then does the same for the JSON. Every file that copies or
     * finishes downloading calls startEffect with the same index and item, so startEffect can run
     * once per file. Download failures are only logged.
     */
    private void downloadEffectImages(final int index, final AfterEffectItemData afterEffectItemData) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void onStart(int downloadId, long totalBytes) {
                super.onStart(downloadId, totalBytes);
                DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, totalBytes:%d", downloadId, totalBytes);
            }

            @Override
            public void onCancel(int downloadId) {
                super.onCancel(downloadId);
            }

            @Override
            public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                super.onProgress(downloadId, bytesWritten, totalBytes);
            }

            @Override
            public void onSuccess(int downloadId, String filePath) {
                super.onSuccess(downloadId, filePath);
                DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, filePath:%s", downloadId, filePath);

                startEffect(index, afterEffectItemData);
            }

            @Override
            public void onFailure(int downloadId, int statusCode, String errString) {
                super.onFailure(downloadId, statusCode, errString);
                DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, statusCode:%d, errMsg:%s", downloadId, statusCode, errString);
            }
        };

        for (int j = 0; j < afterEffectItemData.imagesCount; j++) {
            String localFileForAppImage = null;
            String localFileImage = null;
            String localPathImage = null;
            String urlImage = String.format("%s/%s/images/%s/img_%d.png", AfterEffectManager.serverRoot, afterEffectItemData.folder, afterEffectItemData.json, j);
            localPathImage = String.format("%s/%s/images/%s", AfterEffectManager.localRoot, afterEffectItemData.folder, afterEffectItemData.json);
            localFileImage = String.format("%s/img_%d.png", localPathImage, j);
            localFileForAppImage = String.format("%s/img_%d.png", String.format("%s/%s/images/%s", AfterEffectManager.localAppRoot, afterEffectItemData.folder, afterEffectItemData.json), j);
            // mkdir creates only the last directory and its result is ignored, so
            // localRoot/folder/images has to exist already.
            new File(String.format("%s/%s/images", AfterEffectManager.localRoot, afterEffectItemData.folder), afterEffectItemData.json).mkdir();
            copyOrDownloadFile(index, afterEffectItemData, localFileImage, localFileForAppImage, urlImage, localPathImage, downloadCallback);

        } // for 끝
        String urlJson = "";
        String localFileJson = "";
        String localPathJson = "";
        String localFileForAppJson = "";
        String localPathForAppJson = "";


        urlJson = String.format("%s/%s/%s", AfterEffectManager.serverRoot, afterEffectItemData.folder, afterEffectItemData.json);
        localPathJson = String.format("%s/%s", AfterEffectManager.localRoot, afterEffectItemData.folder);
        localFileJson = String.format("%s/%s", localPathJson, afterEffectItemData.json);

        localPathForAppJson = String.format("%s/%s", AfterEffectManager.localAppRoot, afterEffectItemData.folder);
        localFileForAppJson = String.format("%s/%s", localPathForAppJson, afterEffectItemData.json);
        copyOrDownloadFile(index, afterEffectItemData, localFileJson, localFileForAppJson, urlJson, localPathJson, downloadCallback);
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * A copy of a bundled resource is preferred and starts the effect at once. If the copy throws,
     * the error is logged and the effect is not started. Without a bundled copy the file is queued
     * for download into localPath.
     */
    private void copyOrDownloadFile(int index, final AfterEffectItemData afterEffectItemData, String localFile, String localFileForApp, String url, String localPath, DownloadCallback downloadCallback) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        boolean isFileExistForApp = AppUtils.resourceExists(localFileForApp);
        DebugLog.debug(DebugLog.currentMethodName(), "localFileJsonForApp:%s, isFileExistForAppJson:%s", localFileForApp, isFileExistForApp);
        if (isFileExistForApp) {
            try {
                AppUtils.copyResourceToFile(localFileForApp, localFile);

                startEffect(index, afterEffectItemData);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
            }


        } else {
            AppUtils.enqueueDownload(context, url, localPath, downloadCallback);
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Registers the item as recent under EFFECT_TAG, sets its animation at the index, and sizes
     * the frame view from the normalized position. Example: width 0.219 and height 0.389 on a 1920
     * by 1080 texture view give w = 420 and h = 420 after truncation. The frame view stays
     * invisible here. On a looper thread, the zero-delay post runs after this method returns, so
     * the animator listener below is already attached when the effect starts.
     */
    private void startEffect(final int index, final AfterEffectItemData afterEffectItemData) {
        Log.d("bmw", "startEffect S->");

        afterEffectItemData.selected = true;
        afterEffectItemData.currentTimeMillis = System.currentTimeMillis();

        effectList.addAfterEffect(EFFECT_TAG);

        final String path = String.format("%s/%s", afterEffectItemData.folder, afterEffectItemData.json);

        afterEffectItemData.tag = EFFECT_TAG;
        IntroUpdater.afterEffectManager.addRecentItem(afterEffectItemData);

        effectList.setAnimationAt(index, path);

        DebugLog.debug(DebugLog.currentMethodName(), "tag2:%s, index:%d", EFFECT_TAG, index);

        final EffectViewState effectItem = effectList.getAfterEffect(index);
        final VariableRatioView view = effectItem.getFrameView();
        view.setVisibility(View.INVISIBLE);
        final VideoSourcePosition videoSourcePosition = afterEffectItemData.videoSourcePosition;
        final int w = (int)(videoSourcePosition.width * MainActivity.instance.mainLayout.getMainTextureViewLayout().getWidth());
        final int h = (int)(videoSourcePosition.height * MainActivity.instance.mainLayout.getMainTextureViewLayout().getHeight());
        final int tx = (int)MainActivity.instance.mainLayout.toViewX(videoSourcePosition.x, w);
        final int ty = (int)MainActivity.instance.mainLayout.toViewY(videoSourcePosition.y, h);

        final View animationView = view.getMoveView();
        view.setBounds(w, h, tx, ty);

        DebugLog.debug(DebugLog.currentMethodName(), "view.getX():%f, view.getY():%f, view.getWidth():%d, view.getHeight():%d", animationView.getX(), animationView.getY(), animationView.getWidth(), animationView.getHeight());
        // The pairing is acceleration to setAcceleration, loop to setAutoPlay and autocomplete to
        // setLoop. Keep it in step with the item data set in prepareEffectItem.
        effectItem.setAcceleration(afterEffectItemData.acceleration);
        effectItem.setAutoPlay(afterEffectItemData.loop);
        effectItem.setLoop(afterEffectItemData.autocomplete);

        final int delay = 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("bmw", "AfterEffectManager.startEffect S->");
                effectList.startAfterEffectDelayed(index, path, videoSourcePosition);
            }
        }, delay);

        if (afterEffectItemData.selected) {
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);

            effectItem.getAnimationView().addAnimatorListener(new Animator.AnimatorListener() {
                // Waits 100 ms before laying out the speedometer. Orientation 0 means landscape
                // and 1 means portrait; any other value leaves the layout as it was.
                @Override
                public void onAnimationStart(Animator animation) {
                    DebugLog.debug(DebugLog.currentMethodName(), DebugLog.currentMethodName());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("bmw", "onAnimationStart S->");
                            if (host.getOrientation() == 0) {
                                setSpeedometerLandscape(effectItem);
                            } else if (host.getOrientation() == 1) {
                                setSpeedometerPortrait(effectItem);
                            }

                            Log.d("bmw", "onAnimationStart <-E");
                        }
                    }, 100);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DebugLog.traceStart(DebugLog.currentMethodName());

                    String animationName = effectItem.getAnimationName();
                    AfterEffectItemData afterEffectItemData = IntroUpdater.afterEffectManager.findItem(animationName);

                    DebugLog.debug(DebugLog.currentMethodName(), "animationName:%s, afterEffectItemData:%s", animationName, afterEffectItemData);
                    // The item here is the one findItem returns for the animation name, not the
                    // item passed in. For a looping effect it deselects that item and tears down
                    // the last entry in the list (count - 1), not an entry found from this item.
                    // Since the item was just deselected, the root view is set invisible.
                    if (effectItem.isLoop()) {
                        afterEffectItemData.selected = false;
                        afterEffectItemData.tag = null;

                        int index = effectList.count() - 1;
                        DebugLog.debug(DebugLog.currentMethodName(), "index:%d", index);
                        if (index > -1) {
                            effectList.stopAt(index);
                            effectList.releaseAt(index);
                            effectList.removeAt(index);

                            View viewAfterEffectSelected = effectItem.getRootView();
                            if (viewAfterEffectSelected != null) {
                                DebugLog.debug(DebugLog.currentMethodName(), "viewAfterEffectSelected.getParent():%s", viewAfterEffectSelected.getParent());
                                viewAfterEffectSelected.setVisibility(afterEffectItemData.selected ? View.VISIBLE : View.INVISIBLE);
                            }
                        } else {
                            DebugLog.debug(DebugLog.currentMethodName(), "index is %d", index);
                        }
                    }

                    DebugLog.traceEnd(DebugLog.currentMethodName());
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    DebugLog.debug(DebugLog.currentMethodName(), DebugLog.currentMethodName());
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    DebugLog.traceStart(DebugLog.currentMethodName());
                    String animationName = effectItem.getAnimationName();
                    AfterEffectItemData afterEffectItemData = IntroUpdater.afterEffectManager.findItem(animationName);
                    DebugLog.debug(DebugLog.currentMethodName(), "animationName:%s, afterEffectItemData:%s", animationName, afterEffectItemData);
                    // For a looping effect the first repeat ends the animation.
                    if (effectItem.isLoop()) {
                        effectItem.getAnimationView().endAnimation();
                    }
                    DebugLog.traceEnd(DebugLog.currentMethodName());
                }
            });
        }
        Log.d("bmw", "startEffect <-E");
    }

    public static InputSurfaceStream getGpsTimeText() {
        return gpsTimeText;
    }

    /**
     * The node is static and reused, so it is cleared before being attached again. The thread then
     * polls every 100 ms, with no timeout, for the node's input surface and, if a recorder exists,
     * for the recorder to be ready. After that it waits for permission to draw overlays.
     */
    private void waitForGpsText() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (gpsTimeText == null) {
                    gpsTimeText = VLiveComp.createNode("gps_and_time_text");
                }
                VLiveComp.clearNode(gpsTimeText);
                VLiveComp.attachNode(gpsTimeText);
                VLiveComp.setNodeMirror(gpsTimeText, true);

                // If the node is cleared while waiting (the screen is released), the wait ends
                // without laying it out.
                while ((gpsTimeText != null && gpsTimeText.getInputSurface() == null) ||
                        (MainActivity.locationRecorder != null && !MainActivity.locationRecorder.isReady())) {
                    try { Thread.sleep(100); } catch (Exception e) { e.printStackTrace(); }
                }

                // Waits as long as the draw-over-other-apps permission is missing; clearing the
                // node also ends this wait.
                while (gpsTimeText != null && !AppUtils.canDrawOverlays(context)) {
                    try { Thread.sleep(100); } catch (InterruptedException e) {}
                }
                // If the node was cleared during the waits, no layout message is sent.
                if (gpsTimeText == null) return;

                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The last normalized position and size given to the GPS/time node by either address-time
     * layout method.
     */
    double overlayX;
    double overlayY;
    double overlayScaleX;
    double overlayScaleY;
    /**
     * Sizes the recorder's text surface to the preview view and then places the node. Orientation
     * 0 means landscape and 1 portrait; any other value skips placement, but the surface size is
     * still set.
     */
    private void applyMainLayout() {
        View view = host.getPreviewView();

        MainActivity.locationRecorder.setSurfaceSize(view.getWidth(), view.getHeight());

        if (host.getOrientation() == 0) {
            setAddressTimeLandscape(view);
        } else if (host.getOrientation() == 1) {
            setAddressTimePortrait(view);
        }
    }

    /**
     * Runs one second after the call, on the caller's looper, and only when both the effect list
     * and the GPS node exist. 0 degrees lays out the text and the speedometer at index 0 in
     * landscape, and 90 in portrait; 180 and every other value change nothing.
     */
    public void setRotation(final int degrees) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (effectList != null && gpsTimeText != null) {
                    final int index = 0;
                    final EffectViewState effectItem = effectList.getAfterEffect(index);
                    final View view = host.getPreviewView();
                    Log.d("bmw", "setRotationMainEffect S->");


                    switch (degrees) {
                        case 0:
                            /**
                             * 주소창 방향 변경
                             */
                            setAddressTimeLandscape(view);
                            setSpeedometerLandscape(effectItem);

                            break;

                        case 180:
                            break;
                        case 90:
                            setAddressTimePortrait(view);

                            setSpeedometerPortrait(effectItem);
                            break;


                    }
                    Log.d("bmw", "setRotationMainEffect <-E");
                }
            }
        }, 1000);
    }

    /**
     * Spans the GPS/time node over the full width at the view's normalized position. Its height is
     * the view height divided by the preview scale and by a 480 base: a 1080 px view at scale 2.25
     * gives 1080 / 2.25 / 480 = 1.0. The stream is stopped, configured to the view's pixel size
     * and started again. gpsTimeText must be non-null; the mode 1 handler and setRotation check
     * this first.
     */
    private void setAddressTimeLandscape(View view) {
        Log.d("bmw", "setAddressTimeLandscape main");
        MainActivity.locationRecorder.setMinimumSize(view.getWidth(), view.getHeight());

        MainActivity.locationRecorder.stopScreenMode();

        double x = MainActivity.instance.mainLayout.toNormalizedX(view.getX(), view.getWidth());
        double y = MainActivity.instance.mainLayout.toNormalizedY(view.getY(), view.getHeight());
        double w = 1.0;
        double h = (double)view.getHeight() / host.getPreviewSize().getScale() / 480;

        VLiveComp.setNodeX(gpsTimeText, x, VideoNodeGraph.ROOT_NODE);
        VLiveComp.setNodeY(gpsTimeText, y, VideoNodeGraph.ROOT_NODE);
        VLiveComp.setNodeWidth(gpsTimeText, w, VideoNodeGraph.ROOT_NODE);
        VLiveComp.setNodeHeight(gpsTimeText, h, VideoNodeGraph.ROOT_NODE);

        overlayX = x;
        overlayY = y;
        overlayScaleX = w;
        overlayScaleY = h;

        String target = String.format("x:%f, y:%f, w:%f, h:%f", x, y, w, h);
        Log.d("bmw", target);

        gpsTimeText.stop();
        gpsTimeText.configure(view.getWidth(), view.getHeight(), 30, 0x100);
        gpsTimeText.start();
    }

    /**
     * Same as the landscape layout, except the recorder switches to its portrait address-time mode
     * instead of stopping screen mode. The node geometry formula is the same.
     */
    private void setAddressTimePortrait(View view) {
        Log.d("bmw", "setAddressTimePortrait main");
        MainActivity.locationRecorder.setMinimumSize(view.getWidth(), view.getHeight());
        MainActivity.locationRecorder.setAddressTimePortrait();
        double x = MainActivity.instance.mainLayout.toNormalizedX(view.getX(), view.getWidth());
        double y = MainActivity.instance.mainLayout.toNormalizedY(view.getY(), view.getHeight());
        double w = 1.0;
        double h = (double)view.getHeight() / host.getPreviewSize().getScale() / 480;

        VLiveComp.setNodeX(gpsTimeText, x, VideoNodeGraph.ROOT_NODE);
        VLiveComp.setNodeY(gpsTimeText, y, VideoNodeGraph.ROOT_NODE);
        VLiveComp.setNodeWidth(gpsTimeText, w, VideoNodeGraph.ROOT_NODE);
        VLiveComp.setNodeHeight(gpsTimeText, h, VideoNodeGraph.ROOT_NODE);

        overlayX = x;
        overlayY = y;
        overlayScaleX = w;
        overlayScaleY = h;

        String target = String.format("x:%f, y:%f, w:%f, h:%f", x, y, w, h);
        Log.d("bmw", target);

        gpsTimeText.stop();
        gpsTimeText.configure(view.getWidth(), view.getHeight(), 30, 0x100);
        gpsTimeText.start();
    }

    /**
     * The effect's source node is shown in the video graph in landscape and hidden in portrait. In
     * both cases the recorder lays out the effect from the animation view's current pixel size. A
     * null item is skipped.
     */
    private void setSpeedometerLandscape(EffectViewState effectItem) {
        Log.d("bmw", "setSpeedometerLandscape");

        if (effectItem != null) {
            String s = String.format("Speedometer x:%f, y:%f, w:%f, h:%f", effectItem.getPosition().x, effectItem.getPosition().y, effectItem.getPosition().width, effectItem.getPosition().height);
            Log.d("bmw", s);

            VLiveComp.setNodeVisible(effectItem.getSource(), true, VideoNodeGraph.ROOT_NODE);
            MainActivity.locationRecorder.layoutEffect(effectItem, effectItem.getAnimationView().getWidth(), effectItem.getAnimationView().getHeight());

        }
    }

    /**
     * Mirror of the landscape version, with the source node hidden.
     */
    private void setSpeedometerPortrait(EffectViewState effectItem) {
        Log.d("bmw", "setSpeedometerPortrait");

        if (effectItem != null) {
            String s = String.format("Speedometer x:%f, y:%f, w:%f, h:%f", effectItem.getPosition().x, effectItem.getPosition().y, effectItem.getPosition().width, effectItem.getPosition().height);
            Log.d("bmw", s);

            VLiveComp.setNodeVisible(effectItem.getSource(), false, VideoNodeGraph.ROOT_NODE);
            MainActivity.locationRecorder.layoutEffect(effectItem, effectItem.getAnimationView().getWidth(), effectItem.getAnimationView().getHeight());
        }
    }

    /**
     * The next startMainOverlay then takes the first-start path, creating a new list and loading
     * the effect again.
     */
    public void clearEffectList() {
        effectList = null;
    }

    /**
     * Also cancels a pending waitForGpsText, a queued mode 1 message and a pending setRotation.
     * The next first start creates a new node.
     */
    public void clearGpsTimeText() {
        gpsTimeText = null;
    }




    public static InputSurfaceStream getShakeText() {
        return shakeText;
    }

    /**
     * Unlike the GPS node, this node is not cleared before attaching. The thread polls every 100
     * ms, with no timeout, until the node has an input surface, a recorder exists and the recorder
     * has a speed view, and then posts mode 3.
     */
    private void waitForShakeText() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (shakeText == null) {
                    shakeText = VLiveComp.createNode("shake_value");
                }
                VLiveComp.attachNode(shakeText);


                while (shakeText.getInputSurface() == null ||
                        MainActivity.locationRecorder == null ||
                        (MainActivity.locationRecorder != null && MainActivity.locationRecorder.getSpeedView() == null) ) {
                    try { Thread.sleep(100); } catch (Exception e) { e.printStackTrace(); }
                }

                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The text is 70 by 30 dp, for example 210 by 90 px at a density of 3, and the speed view
     * draws into the node's input surface. Its size in the graph is the pixel size divided by the
     * preview scale and by the wide screen dimensions, and it sits at the origin. Visibility
     * follows shakeDisplayEnabled only at the moment of layout.
     */
    private void layoutShakeText() {
        if (shakeText != null) {

            int shakeTextWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
            int shakeTextHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());


            Surface shakeOverlay = shakeText.getInputSurface();
            MainActivity.locationRecorder.getSpeedView().setSurface(shakeOverlay);

            double w = (double)shakeTextWidth / host.getPreviewSize().getScale() / ScreenDimensions.WIDE_WIDTH;
            double h = (double)shakeTextHeight / host.getPreviewSize().getScale() / ScreenDimensions.WIDE_HEIGHT;

            VLiveComp.setNodeX(shakeText, 0.0, VideoNodeGraph.ROOT_NODE);
            VLiveComp.setNodeY(shakeText, 0.0, VideoNodeGraph.ROOT_NODE);
            VLiveComp.setNodeWidth(shakeText, w, VideoNodeGraph.ROOT_NODE);
            VLiveComp.setNodeHeight(shakeText, h, VideoNodeGraph.ROOT_NODE);

            shakeText.configure(shakeTextWidth, shakeTextHeight, 30, 0x100);
            shakeText.start();

            VLiveComp.setNodeVisible(shakeText, ShakeDetector.shakeDisplayEnabled, VideoNodeGraph.ROOT_NODE);
        }
    }


    /**
     * getOrientation is read as 0 for landscape and 1 for portrait. The preview scale is used as a
     * divisor in every layout, so it must not be zero.
     */
    public interface OverlayHost {
        View getPreviewView();

        int getOrientation();

        PreviewSize getPreviewSize();

        void restartPreview();
    }


}
