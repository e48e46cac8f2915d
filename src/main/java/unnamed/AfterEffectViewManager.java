/*
 * Manages one shared, position-indexed list of overlay effects. Each entry pairs a resizable
 * on-screen frame, a Lottie animation view and a compositor source node. addAfterEffect creates an
 * entry and shows its frame. The frame's add action (onAdd), or a direct call, queues
 * startAfterEffectDelayed, which polls on the main looper until the source surface, the recorder
 * and overlay permission are ready. startAfterEffect then binds the animation to that surface,
 * positions the node and starts the stream. stopAt undoes the running state but keeps the entry,
 * releaseAt detaches the node, removeAt and removeByTag drop the entry, and clearAll tears down
 * every source; because positions shift on removal, callers must look them up again afterwards.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewManager;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.TextDelegate;
import com.kyleduo.switchbutton.R;
import com.dradalia.camerafi.black.MainActivity;

import java.util.ArrayList;

/**
 * Area where it controls behavior of after effect
 */
public class AfterEffectViewManager implements VariableRatioView.ActionCallback {

    /**
     * Used to build new views and to check overlay permission; stopAt casts it to MainActivity.
     */
    private Context context;
    private AppFlags appFlags;
    /**
     * The list is static, so every AfterEffectViewManager instance shares it, and every position
     * passed to this class indexes into this one list. Removing an entry shifts the positions of
     * all later entries.
     */
    private static ArrayList<EffectViewState> afterEffects = new ArrayList<>();
    boolean isActive = false;
    /**
     * Null until setCallback; startAfterEffect reports the animation name to it after each stream
     * starts.
     */
    private EffectReporter callback;
    private TextDelegate textDelegate;

    /**
     * One text delegate is made here and handed to every animation loaded in startAfterEffect, so
     * updateTextDelegate changes the text for all of them at once.
     */
    public AfterEffectViewManager(Context context) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        this.context = context;
        appFlags = new AppFlags(this.context);
        textDelegate = new TextDelegate(new LottieAnimationView(context));
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Appends a new effect named tag. Its dotted frame is shown at default size in the main
     * texture layout, and its source node is attached but disabled for the main layout. Exceptions
     * are printed and swallowed; if a step after the add throws, the entry stays in the list.
     */
    public void addAfterEffect(String tag) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        try {
            // A new entry is made on every call, even when the name already exists, so several
            // entries can share a name.
            EffectViewState afterEffect = new EffectViewState();
            afterEffect.setName(tag);
            // createNode gives the source whose input surface startAfterEffect later binds to the
            // animation view.
            afterEffect.setSource(VLiveComp.createNode(tag));
            afterEffect.setAnimationView(new LottieAnimationView(context));
            afterEffect.setFrameView(new VariableRatioView(context));
            // Registering the manager sends the frame's add, remove and minus actions here; onAdd
            // matches the tag it gets against entry names, which is why the frame is tagged with
            // the same name next.
            afterEffect.getFrameView().setVariableRatioViewCallback(AfterEffectViewManager.this);
            afterEffect.getFrameView().setTag(tag);
            afterEffect.setEnabled(true);
            // The entry is added before the view and node setup below, so its position is size() -
            // 1 from here on, even if a later step fails.
            afterEffects.add(afterEffect);
            DebugLog.debug(DebugLog.currentMethodName(), "arrayListAfterEffect.size():%s", afterEffects.size());

            VariableRatioView view = afterEffect.getFrameView();
            // MainActivity.instance and its main layout must already exist, or this throws into
            // the catch below.
            view.showResource(MainActivity.instance.mainLayout.getMainTextureViewLayout(), R.drawable.dotted_border2);
            view.resetToDefault();

            View moveView = view.getMoveView();
            DebugLog.debug(DebugLog.currentMethodName(), "view.getX():%f, view.getY():%f, view.getWidth():%d, view.getHeight():%d",
                    moveView.getX(), moveView.getY(), moveView.getWidth(), moveView.getHeight());
            InputSurfaceStream source = afterEffect.getSource();
            Surface surface = source.getInputSurface();
            DebugLog.debug(DebugLog.currentMethodName(), "surface:%s", surface);

            // The node is attached first and then hidden on the main display, so it exists before
            // startAfterEffect sets its geometry.
            VLiveComp.attachNode(source);
            VLiveComp.setNodeVisible(source, false, VLiveComp.getMainDisplay());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Returns the first entry whose name equals tag, or -1 when there is none.
     */
    private int indexOfTag(String tag) {
        for (int i = 0; i < afterEffects.size(); i++) {
            EffectViewState afterEffect = afterEffects.get(i);
            if (afterEffect.getName().equals(tag)) {
                // This returns the first match, while findByTag and onAdd use the last one, so
                // with duplicate names these methods can pick different entries.
                return i;
            }
        }
        return -1;
    }

    /**
     * An unknown tag gives -1, which removeAt ignores.
     */
    public void removeByTag(String tag) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        int pos = indexOfTag(tag);
        removeAt(pos);
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * A negative pos is ignored. The frame is detached only while it is visible. A started effect
     * keeps an invisible frame (see startAfterEffect), so only the list entry goes for it.
     */
    public void removeAt(int pos) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        // pos must be below count(); a larger pos makes a later step throw out of this method,
        // since nothing here catches it.
        if (pos > -1) {
            EffectViewState effectViewState = this.getAfterEffect(pos);
            VariableRatioView frameView = effectViewState.getFrameView();
            if (frameView.getVisibility() == View.VISIBLE) {
                frameView.removeFromParent();
            }
            // Every later entry moves down one place, and a pending startAfterEffectDelayed keeps
            // its old number.
            afterEffects.remove(pos);
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Returns null on an empty list. Any pos at or past the end falls back to entry 0; for
     * example, size 3 and pos 5 return entry 0. A negative pos makes get throw, which is caught,
     * and null is returned.
     */
    public EffectViewState getAfterEffect(int pos) {
        if (afterEffects.size() > 0) {
            try {
                pos = pos + 1 > afterEffects.size() ? 0 : pos;//array index out of bounds
                return afterEffects.get(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Scans the whole list and returns the last entry with this name, or null when none matches. A
     * null tag throws at toString().
     */
    public EffectViewState findByTag(String tag) {
        DebugLog.debug(DebugLog.currentMethodName(), "tag:%s", tag.toString());
        EffectViewState out = null;
        for (int i = 0; i < afterEffects.size(); i++) {
            EffectViewState effectObject = afterEffects.get(i);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffect_.getTag():%s, afterEffect_.getAnimationName():%s",
                    effectObject.getName(), effectObject.getAnimationName());
            if (afterEffects.get(i).getName().equals(tag)) {
                out = effectObject;
            }
        }

        return out;
    }

    /**
     * Returns the last entry whose animation name equals animationName, or null. Every entry scanned
     * must have a non-null animation name.
     */
    public EffectViewState findByAnimationName(String animationName) {
        DebugLog.debug(DebugLog.currentMethodName(), "animationName:%s", animationName);
        EffectViewState out = null;
        for (int i = 0; i < afterEffects.size(); i++) {
            EffectViewState object = afterEffects.get(i);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffect_.getTag():%s, afterEffect_.getAnimationName():%s",
                    object.getName(), object.getAnimationName());

            if (afterEffects.get(i).getAnimationName().equals(animationName)) {
                out = object;
            }
        }

        return out;
    }

    /**
     * Counts running and stopped entries alike, since stopAt keeps its entry in the list.
     */
    public int count() {
        return afterEffects.size();
    }

    /**
     * Starts the effect at position; a position out of range does nothing. The surface wait below
     * runs on the calling thread. startAfterEffectDelayed only calls this once getSource() has a
     * surface, so the loop then exits at once.
     */
    private void startAfterEffect(int position, String animationName, VideoSourcePosition videoSourcePosition) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        if (position > -1 && position < afterEffects.size()) {
            EffectViewState afterEffect = afterEffects.get(position);
            VariableRatioView onScreenView = afterEffect.getFrameView();
            InputSurfaceStream source = afterEffect.getSource();
            LottieAnimationView lottieAnimationView = afterEffect.getAnimationView();

            Surface surface = source.getInputSurface();
            while (true) {
                if (surface == null) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DebugLog.debug(DebugLog.currentMethodName(), "wait surface");
                    surface = afterEffect.getSource().getInputSurface();
                } else {
                    break;
                }
            }

            // The animation view is bound to the surface whether or not the animation file exists
            // below.
            lottieAnimationView.setSurface(surface);

            View onScreenViewMoveView = onScreenView.getMoveView();
            DebugLog.debug(DebugLog.currentMethodName(), "surface:%s", surface);
            DebugLog.debug(DebugLog.currentMethodName(), "videoSourcePosition:%s", videoSourcePosition);

            // By default the geometry comes from the on-screen frame. x and y go through the main
            // UI's node mapping. w and h are fractions: pixels / aspect / WIDE size. For example,
            // a 640 px wide frame, aspect 2.0 and WIDE_WIDTH 1280 give w = 640 / 2.0 / 1280 =
            // 0.25.
            double x = MainActivity.instance.mainLayout.toNormalizedX(onScreenViewMoveView.getX(), onScreenViewMoveView.getWidth());
            double y = MainActivity.instance.mainLayout.toNormalizedY(onScreenViewMoveView.getY(), onScreenViewMoveView.getHeight());
            double w = (double) onScreenViewMoveView.getWidth() / MainActivity.instance.getPreviewSize().getScale() / ScreenDimensions.WIDE_WIDTH;
            double h = (double) onScreenViewMoveView.getHeight() / MainActivity.instance.getPreviewSize().getScale() / ScreenDimensions.WIDE_HEIGHT;

            // An explicit position replaces all four values, including the size.
            if (videoSourcePosition != null) {
                x = videoSourcePosition.x;
                y = videoSourcePosition.y;
                w = videoSourcePosition.width;
                h = videoSourcePosition.height;
            }


            // This reverses the scaling back to pixels, truncated: 2.0 * 0.25 * 1280 = 640. The
            // stream and the recorder effect use this size.
            int width = (int) (MainActivity.instance.getPreviewSize().getScale() * w * ScreenDimensions.WIDE_WIDTH);
            int height = (int) (MainActivity.instance.getPreviewSize().getScale() * h * ScreenDimensions.WIDE_HEIGHT);
            // Without a recorder, only the node and the stream get this pixel size.
            if (MainActivity.locationRecorder != null) {
                MainActivity.locationRecorder.setEffectBounds(afterEffect, width, height);
            }
            // animationName must have the form "folder/file". The split below reads element [1],
            // and a name without "/" throws there, uncaught in this method.
            String animationNamePath = String.format("%s/%s", AfterEffectManager.localRoot, animationName);
            boolean isFileExist = AppUtils.fileExists(animationNamePath);
            DebugLog.debug(DebugLog.currentMethodName(), "animationNamePath:%s, isFileExist:%s", animationNamePath, isFileExist);

            // Stored on the effect so that the recent item saved below carries the same geometry
            // that was given to the node.
            afterEffect.getPosition().x = x;
            afterEffect.getPosition().y = y;
            afterEffect.getPosition().width = w;
            afterEffect.getPosition().height = h;

            // Each setter targets the main display only, with the normalized x, y and the
            // fractional size computed above.
            VLiveComp.setNodeX(source, x, VLiveComp.getMainDisplay());
            VLiveComp.setNodeY(source, y, VLiveComp.getMainDisplay());
            VLiveComp.setNodeWidth(source, w, VLiveComp.getMainDisplay());
            VLiveComp.setNodeHeight(source, h, VLiveComp.getMainDisplay());

            Log.d("bmw", "startAfterEffect_ S->");
            String text = String.format("Speedometer view.getWidth():%d, view.getHeight():%d, MainActivity.instance.getPreviewSize().getScale():%f",
                    onScreenViewMoveView.getWidth(), onScreenViewMoveView.getHeight(), MainActivity.instance.getPreviewSize().getScale());
            Log.d("bmw", text);
            text = String.format("Speedometer x:%f, y:%f, w:%f, h:%f", x, y, w, h);
            Log.d("bmw", text);

            // The animation is loaded only when its file exists. Otherwise the stream below still
            // starts, with the frame hidden.
            if (isFileExist) {
                lottieAnimationView.setAnimation(animationNamePath);
                lottieAnimationView.setProgress(0);
                // Looping follows the entry's auto-play flag.
                lottieAnimationView.loop(afterEffect.isAutoPlay());
                String[] animationNameArray = animationName.split("/");
                // Only the first two parts of the name are used: "a/b" gives localRoot/a/images/b,
                // and so does "a/b/c".
                lottieAnimationView.setImageAssetsFolder(String.format("%s/%s/images/%s", AfterEffectManager.localRoot, animationNameArray[0], animationNameArray[1]));
                DebugLog.debug(DebugLog.currentMethodName(), "lottieAnimationView.getImageAssetsFolder():%s", lottieAnimationView.getImageAssetsFolder());
                lottieAnimationView.setTextDelegate(textDelegate);
                logTrace();
                lottieAnimationView.playAnimation();

                // findItem must return an item for any name whose file exists; a null result
                // throws out of this method.
                AfterEffectItemData afterEffectItemData = IntroUpdater.afterEffectManager.findItem(animationName);
                // A non-null license text is shown as a long toast every time this effect starts.
                if (afterEffectItemData.license != null) {
                    Toast.makeText(context, afterEffectItemData.license, Toast.LENGTH_LONG).show();
                }
            }
            // The frame is hidden while the effect runs. stopAt makes it visible again.
            onScreenView.setVisibility(View.INVISIBLE);

            // configure must come before start; the size is the truncated pixel size from above,
            // and the other two values are passed as given.
            source.configure(width, height, 30, 256);
            Log.d("bmw", "setFormat: w: " + width + " h: " + height);
            source.start();


            // The callback is told only after the stream has been started.
            if (callback != null) {
                callback.onResult(animationName);
            }

            // Failures in saving the recent item are logged and do not undo the started effect.
            try {
                AfterEffectItemData afterEffectItemData = IntroUpdater.afterEffectManager.findItem(animationName);
                DebugLog.debug(DebugLog.currentMethodName(), "animationName:%s, afterEffectItemData:%s", animationName, afterEffectItemData);

                // The flags are crossed: autocomplete takes isLoop and loop takes isAutoPlay.
                // SingleAfterEffectController.playIntro reads them back crossed the same way, so a
                // round trip keeps both values.
                afterEffectItemData.autocomplete = afterEffect.isLoop();
                afterEffectItemData.loop = afterEffect.isAutoPlay();
                afterEffectItemData.videoSourcePosition = afterEffect.getPosition();
                // setImageAsset skips items whose selected flag is false; this sets the flag on
                // the item found here before it is saved.
                afterEffectItemData.selected = true;
                afterEffectItemData.tag = afterEffect.getName();

                DebugLog.debug(DebugLog.currentMethodName(), "animationName:%s, afterEffectItemData:%s", animationName, afterEffectItemData);

                IntroUpdater.afterEffectManager.addRecentItem(afterEffectItemData);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
            }
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    public void logTrace() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * A negative pos is ignored; a pos past the end throws.
     */
    public void setAnimationAt(int pos, String animationName) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        // onAdd later starts whichever animation name was stored here for the entry.
        if (pos > -1)
            afterEffects.get(pos).setAnimationName(animationName);
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Disables and stops the effect and makes its frame visible again. The entry stays in the
     * list. The animation view is removed later on the UI thread, so it may still be in the layout
     * when this returns. context must be a MainActivity.
     */
    public void stopAt(int pos) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        if (pos > -1) {
            // A pos past the end throws here, before any state changes.
            EffectViewState afterEffect = afterEffects.get(pos);
            afterEffect.setEnabled(false);
            VariableRatioView onScreenView = afterEffect.getFrameView();
            InputSurfaceStream source = afterEffect.getSource();
            LottieAnimationView lottieAnimationView = afterEffect.getAnimationView();

            // With the frame visible again, a later removeAt also detaches it from its parent.
            onScreenView.setVisibility(View.VISIBLE);
            VLiveComp.setNodeVisible(source, false, VLiveComp.getMainDisplay());
            source.stop();

            lottieAnimationView.cancelAnimation();
            // The new thread only posts the removal; the view change itself runs on the UI thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                MainActivity.instance.mainLayout.getMainTextureViewLayout().removeView(lottieAnimationView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            thread.start();
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Detaches the source node only. The entry stays in the list until removeByTag.
     */
    public void releaseByTag(String tag) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        int pos = indexOfTag(tag);
        releaseAt(pos);
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Unlike clearAll, this neither stops the source nor removes the entry; a pos past the end
     * throws.
     */
    public void releaseAt(int pos) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        if (pos > -1) {
            EffectViewState afterEffect = afterEffects.get(pos);
            InputSurfaceStream source = afterEffect.getSource();
            VLiveComp.detachNode(source);
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Detaches and stops every source, then empties the list. Frames and animation views are not
     * taken out of their layouts here.
     */
    public void clearAll() {
        for (int i = 0; i < afterEffects.size(); i++) {
            EffectViewState afterEffect = afterEffects.get(i);
            InputSurfaceStream source = afterEffect.getSource();
            VLiveComp.detachNode(source);
            source.stop();
        }
        // After this, the next addAfterEffect makes entry 0 again.
        afterEffects.clear();
    }

    /**
     * The last entry with this name is used. When no entry matches, getAnimationName throws on null,
     * and that is caught and logged.
     */
    @Override
    public void onAdd(Object tag) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        // A null tag throws here, before the try below.
        DebugLog.debug(DebugLog.currentMethodName(), "tag:%s", tag.toString());

        EffectViewState effectObject = null;
        // pos stays 0 when nothing matches, but the null effectObject then throws first, so no
        // effect starts.
        int pos = 0;
        for (int i = 0; i < afterEffects.size(); i++) {
            EffectViewState object = afterEffects.get(i);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffect_.getTag():%s, afterEffect_.getAnimationName():%s",
                    object.getName(), object.getAnimationName());

            // The String name is compared with the Object tag, so a tag that is not a String with
            // the same text never matches.
            if (afterEffects.get(i).getName().equals(tag)) {
                effectObject = object;
                pos = i;
            }
        }

        try {
            String animationName = effectObject.getAnimationName();

            DebugLog.debug(DebugLog.currentMethodName(), "animationName:%s", animationName);
            // No position is given, so startAfterEffect takes the geometry from the on-screen
            // frame.
            startAfterEffectDelayed(pos, animationName, null);
        }catch (Exception e){
            Log.d("bmw", "BrowserManager onImageOnClick Exception: "+e);
            e.printStackTrace();
            DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    @Override
    public void onRemove(Object tag) {

    }

    @Override
    public void onMinus(Object tag) {

    }

    /**
     * Only one callback is kept: a later call replaces it, and null turns reporting off.
     */
    public void setCallback(EffectReporter callback) {
        this.callback = callback;
    }

    /**
     * Checks every 50 ms on the main looper, with no limit, until the source has a surface, the
     * recorder (if any) is ready and overlays may be drawn. The position is fixed when called, so
     * removals in the meantime change which entry starts. Retries end silently once the position
     * is out of range.
     */
    public void startAfterEffectDelayed(final int position, final String animationName, final VideoSourcePosition videoSourcePosition) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        // Each retry is a fresh call that posts one new runnable, so each request has only one
        // pending runnable at a time.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position > -1 && position < afterEffects.size()) {
                    EffectViewState afterEffect = afterEffects.get(position);
                    InputSurfaceStream source = afterEffect.getSource();
                    Surface surface = source.getInputSurface();
                    // Overlay permission is checked again on every try, so the start waits until
                    // it is granted.
                    if (surface != null && (MainActivity.locationRecorder == null || MainActivity.locationRecorder.isReady()) && AppUtils.canDrawOverlays(context)) {
                        startAfterEffect(position, animationName, videoSourcePosition);
                    } else {
                        DebugLog.debug(DebugLog.currentMethodName(), "surface:%s", surface);
                        startAfterEffectDelayed(position, animationName, videoSourcePosition);
                    }
                }
            }
        }, 50);
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Only entries whose item is marked selected are considered. A dynamic-text match restarts
     * that animation and the scan goes on. The first folder-and-json match gets the bitmap under
     * "image_<index>" (index 2 gives "image_2"), and the scan stops there.
     */
    public void setImageAsset(String tag, int index, Bitmap bmp) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        // The size is read once, so the list must not change while the loop runs.
        int length = afterEffects.size();
        for (int i = 0; i < length; i++) {
            EffectViewState effectObject = afterEffects.get(i);
            String animationName = effectObject.getAnimationName();

            // A name with no item gives null, and that entry is skipped below.
            AfterEffectItemData afterEffectItemData = IntroUpdater.afterEffectManager.findItem(animationName);

            DebugLog.debug(DebugLog.currentMethodName(), "key:%s, animationName:%s, afterEffectItemData:%s", tag, animationName, afterEffectItemData);
            if (afterEffectItemData == null) continue;
            if (!afterEffectItemData.selected) continue;
            if (afterEffectItemData.dynamicText != null && afterEffectItemData.dynamicText.contains(tag)) {
                LottieAnimationView view = effectObject.getAnimationView();
                view.setProgress(0);
                view.resumeAnimation();
            } else if (tag.contains(afterEffectItemData.folder) && tag.contains(afterEffectItemData.json)) {
                LottieAnimationView lottieAnimationView = effectObject.getAnimationView();
                String id = String.format("image_%d", index);
                // updateBitmap replaces the loaded animation's image asset with this id, and the
                // animation then restarts from progress 0.
                lottieAnimationView.updateBitmap(id, bmp);

                lottieAnimationView.setProgress(0);
                lottieAnimationView.resumeAnimation();
                break;
            }
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Sets the text for one key on the shared delegate, so every animation using it changes; a
     * failure is logged and dropped.
     */
    public void updateTextDelegate(String key, String value) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        try {
            textDelegate.setText(key, value);
        } catch (Exception e) {
            Log.d("bmw", "updateTextDelegate e: " + e.getMessage());
            e.printStackTrace();
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());

    }

    /**
     * Always works on entry 0. Any error, including an empty list or a view with no parent, is
     * silently ignored.
     */
    public void removeFirstView() {
        try {
            EffectViewState afterEffect = afterEffects.get(0);
            VariableRatioView view = afterEffect.getFrameView();
            view.removeFromParent();

            LottieAnimationView lottieAnimationView = afterEffect.getAnimationView();

            // Whatever the animation view's parent is, it is treated as a ViewManager; a null
            // parent throws into the silent catch.
            ViewManager manager = (ViewManager) lottieAnimationView.getParent();
            manager.removeView(lottieAnimationView);
        } catch (Exception e) {

        }
    }

    /**
     * Checks every 50 ms on the main looper, with no limit, until entry 0's input surface exists,
     * then binds it to entry 0's animation view.
     */
    public void waitSurfaceAndBind(int pos, int width) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int position = 0;
                    EffectViewState afterEffect = afterEffects.get(position);
                    InputSurfaceStream source = afterEffect.getSource();
                    LottieAnimationView lottieAnimationView = afterEffect.getAnimationView();

                    Surface surface = source.getInputSurface();
                    if (surface == null) {
                        DebugLog.debug(DebugLog.currentMethodName(), "wait surface");
                        waitSurfaceAndBind(pos, width);
                    } else {
                        // Binding ends the retries; if entry 0 is missing, the get throws into the
                        // catch, which also ends them.
                        lottieAnimationView.setSurface(surface);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50);
    }
}
