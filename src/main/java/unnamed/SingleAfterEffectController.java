/*
 * Shows a single Lottie overlay effect inside a given container, linked to a frame view and an
 * optional video source stream. playIntro builds the effect state through createAfterEffect,
 * stores the animation path, copies the item's flags, then posts showAnimation. showAnimation
 * waits for the source's input surface, adds the animation view to the container, loads the file
 * under AfterEffectManager.localRoot, starts the source and reports to the callback. stopAndRemove
 * undoes the display and detachSource removes the node from VLiveComp. Every method that reads
 * afterEffect needs createAfterEffect to have run first.
 */
package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.TextDelegate;
import com.kyleduo.switchbutton.R;

public class SingleAfterEffectController implements VariableRatioView.ActionCallback {

    private Context context;
    private AppFlags appFlags;
    private EffectViewState afterEffect;
    boolean isActive = false;
    private EffectReporter callback;
    /**
     * One delegate is shared by every show; text keys set through updateTextDelegate reach the
     * animation view once showAnimation attaches this delegate.
     */
    private TextDelegate textDelegate;
    private ViewGroup container;

    public SingleAfterEffectController(Context context, ViewGroup container) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        this.context = context;
        appFlags = new AppFlags(this.context);
        // The delegate is built around a separate LottieAnimationView that is never added to the
        // container.
        textDelegate = new TextDelegate(new LottieAnimationView(context));
        this.container = container;
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * No source is set here, so the node is attached only when getSource() returns one.
     * Exceptions are logged and swallowed, so afterEffect may be only partly set up afterwards.
     */
    private void createAfterEffect(String tag) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        try {
            // Each call replaces the previous state; views from an earlier effect are not removed
            // here.
            afterEffect = new EffectViewState();
            afterEffect.setName(tag);
            afterEffect.setAnimationView(new LottieAnimationView(context));
            afterEffect.setFrameView(new VariableRatioView(context));
            // Frame view events come back to onAdd, onRemove and onMinus below.
            afterEffect.getFrameView().setVariableRatioViewCallback(SingleAfterEffectController.this);
            afterEffect.getFrameView().setTag(tag);
            afterEffect.setEnabled(true);

            VariableRatioView view = afterEffect.getFrameView();
            view.showResource(container, R.drawable.dotted_border2);
            view.resetToDefault();

            InputSurfaceStream source = afterEffect.getSource();
            if (source != null) {
                VLiveComp.attachNode(source);
                // The node is attached but kept hidden on the main display.
                VLiveComp.setNodeVisible(source, false, VLiveComp.getMainDisplay());
            }
        } catch (Exception e) {
            Log.d("bmw", "addAndLinkAfterEffect e: " + e.getMessage());
            e.printStackTrace();
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    public void hideOverlay() {
        // Only a visible frame view is removed, so an INVISIBLE one, as left by showAnimation,
        // stays attached.
        VariableRatioView frameView = afterEffect.getFrameView();
        if (frameView.getVisibility() == View.VISIBLE) {
            frameView.removeFromParent();
        }
    }

    public EffectViewState getAfterEffect() {
        return afterEffect;
    }

    private void showAnimation(String animationName, VideoSourcePosition videoSourcePosition) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        VariableRatioView onScreenView = afterEffect.getFrameView();
        InputSurfaceStream source = afterEffect.getSource();
        LottieAnimationView lottieAnimationView = afterEffect.getAnimationView();

        if (source != null) {
            Surface surface = source.getInputSurface();
            // Polls every 50 ms with no limit until the source has a surface, blocking the calling
            // thread; under playIntro that is the thread whose Looper ran the post.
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
        }

        View onScreenViewMoveView = onScreenView.getMoveView();
        DebugLog.debug(DebugLog.currentMethodName(), "videoSourcePosition:%s", videoSourcePosition);

        try {

            // The view fills and centres in the container; if it already has a parent from an
            // earlier show, addView throws and the exception is only printed.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            container.addView(lottieAnimationView, params);

            DebugLog.debug(DebugLog.currentMethodName(), "lottieAnimationView.getWidth():%d, lottieAnimationView.getHeight():%d",
                    lottieAnimationView.getWidth(), lottieAnimationView.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, animationName "fold/anim.json" gives localRoot + "/fold/anim.json".
        String animationNamePath = String.format("%s/%s", AfterEffectManager.localRoot, animationName);
        boolean isFileExist = AppUtils.fileExists(animationNamePath);
        DebugLog.debug(DebugLog.currentMethodName(), "animationNamePath:%s, isFileExist:%s", animationNamePath, isFileExist);

        DebugLog.debug(DebugLog.currentMethodName(), "view.getX():%f, view.getWidth():%d",
                onScreenViewMoveView.getX(), onScreenViewMoveView.getWidth());
        // Same path rule as AfterEffectViewManager: "folder/file", or the split below throws.
        if (isFileExist) {
            lottieAnimationView.setAnimation(animationNamePath);
            lottieAnimationView.setProgress(0);
            // The loop flag is read from isAutoPlay, which playIntro fills from the item's loop
            // field.
            lottieAnimationView.loop(afterEffect.isAutoPlay());
            String[] animationNameArray = animationName.split("/");
            // With "fold/anim.json" the split gives ["fold", "anim.json"], so images are looked up
            // in localRoot + "/fold/images/anim.json".
            lottieAnimationView.setImageAssetsFolder(String.format("%s/%s/images/%s", AfterEffectManager.localRoot, animationNameArray[0], animationNameArray[1]));
            DebugLog.debug(DebugLog.currentMethodName(), "lottieAnimationView.getImageAssetsFolder():%s", lottieAnimationView.getImageAssetsFolder());
            lottieAnimationView.setTextDelegate(textDelegate);
            logTrace();
            lottieAnimationView.playAnimation();
        }
        DebugLog.debug(DebugLog.currentMethodName(), "afterEffect.isRepeat():%s", afterEffect.isAutoPlay());

        // This and the steps below run even when the file is missing, so the source still starts
        // and the callback still fires with nothing playing.
        onScreenView.setVisibility(View.INVISIBLE);
        if (source != null) {
            // The source takes the move view's size at this moment, which is 0 by 0 if that view
            // has not been laid out yet.
            source.configure(onScreenViewMoveView.getWidth(), onScreenViewMoveView.getHeight(), 30, 256);
            source.start();
        }

        if (callback != null) {
            // The name reported is the same path string that was passed in, whether or not it
            // played.
            callback.onResult(animationName);
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Emits only a start and end trace marker; showAnimation calls it just before playback.
     */
    public void logTrace() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    public void setAnimation(String animationName) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        afterEffect.setAnimationName(animationName);
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    public void stopAndRemove() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        // The effect is disabled before anything is stopped.
        afterEffect.setEnabled(false);
        VariableRatioView onScreenView = afterEffect.getFrameView();
        LottieAnimationView lottieAnimationView = afterEffect.getAnimationView();

        // Restores the frame view that showAnimation set INVISIBLE.
        onScreenView.setVisibility(View.VISIBLE);
        InputSurfaceStream source = afterEffect.getSource();
        if (source != null) {
            VLiveComp.setNodeVisible(source, false, VLiveComp.getMainDisplay());
            source.stop();
        }

        // Cancelling happens on the calling thread, while the view removal below waits for the UI
        // thread.
        lottieAnimationView.cancelAnimation();
        Thread thread = new Thread() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            container.removeView(lottieAnimationView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        thread.start();
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * The name is not used; this only detaches the current source.
     */
    public void releaseForName(String animationName) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        detachSource();
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    public void detachSource() {
        DebugLog.traceStart(DebugLog.currentMethodName());

        InputSurfaceStream source = afterEffect.getSource();
        // The source is detached without being stopped; stopAndRemove is what stops it.
        if (source != null)
            VLiveComp.detachNode(source);

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * These callbacks do nothing.
     */
    @Override
    public void onAdd(Object tag) {

    }

    @Override
    public void onRemove(Object tag) {

    }

    @Override
    public void onMinus(Object tag) {

    }

    /**
     * May be null; showAnimation checks before reporting.
     */
    public void setCallback(EffectReporter callback) {
        this.callback = callback;
    }

    public void showAnimationWithPosition(String name, VideoSourcePosition videoSourcePosition) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        showAnimation(name, videoSourcePosition);
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    public void updateTextDelegate(String key, String value) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        try {
            // Failures are logged and swallowed, so a bad key leaves earlier text unchanged.
            textDelegate.setText(key, value);
        } catch (Exception e) {
            Log.d("bmw", "updateTextDelegate e: " + e.getMessage());
            e.printStackTrace();
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());

    }

    /**
     * Sets up the "IntroLoading" effect from the item and shows it. The item's flags are read back
     * crossed, mirroring AfterEffectViewManager.startAfterEffect. new Handler() needs a Looper on the
     * calling thread. The 0 ms post runs showAnimation after this method returns, so the listener
     * below is attached before playback.
     */
    public void playIntro(final AfterEffectItemData afterEffectItem, Animator.AnimatorListener animationListener){
        // Since selected is set true here, the check before adding the listener always passes.
        afterEffectItem.selected = true;
        afterEffectItem.currentTimeMillis = System.currentTimeMillis();
        createAfterEffect("IntroLoading");
        // The path must be "folder/file" for the split in showAnimation; a json name containing
        // "/" keeps only its first segment in the images folder.
        final String path = String.format("%s/%s", afterEffectItem.folder, afterEffectItem.json);
        afterEffectItem.tag = "IntroLoading";
        setAnimation(path);
        DebugLog.debug(DebugLog.currentMethodName(), "tag2:%s", "IntroLoading");
        // This local is the field just created by createAfterEffect.
        EffectViewState afterEffect = getAfterEffect();
        afterEffect.getFrameView().setVisibility(View.INVISIBLE);
        VideoSourcePosition videoSourcePosition = afterEffectItem.videoSourcePosition;
        afterEffect.setAcceleration(afterEffectItem.acceleration);
        afterEffect.setAutoPlay(afterEffectItem.loop);
        afterEffect.setLoop(afterEffectItem.autocomplete);
        // The Handler binds to the calling thread's Looper, so showAnimation and its surface wait
        // later run on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The position is passed as null; showAnimation only logs it.
                showAnimationWithPosition(path, null);
            }
        }, 0);
        
        if (afterEffectItem.selected) {
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItem);
            // Added before the posted show runs, so the listener sees the animation's start.
            afterEffect.getAnimationView().addAnimatorListener(animationListener);
        }
    }
}
