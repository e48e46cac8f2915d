/*
 * Mutable holder pairing one effect's on-screen views and input source with its playback settings.
 * Callers fill it in through setters and read it back through getters, with no logic or validation
 * in between. Getters return the stored references themselves, so a caller that changes the
 * returned position or views changes the state held here.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;

public class EffectViewState {

    private View rootView;

    private String name;
    private LinearLayout container;
    private InputSurfaceStream source;
    private LottieAnimationView animationView;
    private VariableRatioView frameView;
    private VideoSourcePosition position;

    /**
     * Default name used until setAnimationName replaces it; nothing here checks it against an
     * actual file.
     */
    private String animationName = "*.json";
    private boolean enabled;
    private boolean acceleration;
    /**
     * Looping and auto-play start on, while enabled and acceleration start off because boolean
     * fields default to false.
     */
    private boolean loop = true;
    private boolean autoPlay = true;


    /**
     * Allocates a fresh position so getPosition returns non-null until setPosition is given null.
     */
    public EffectViewState() {
        position = new VideoSourcePosition();
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InputSurfaceStream getSource() {
        return source;
    }

    public void setSource(InputSurfaceStream source) {
        this.source = source;
    }

    public LottieAnimationView getAnimationView() {
        return animationView;
    }

    public void setAnimationView(LottieAnimationView animationView) {
        this.animationView = animationView;
    }

    public VariableRatioView getFrameView() {
        return frameView;
    }

    public void setFrameView(VariableRatioView frameView) {
        this.frameView = frameView;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public boolean isAcceleration() {
        return acceleration;
    }

    public void setAcceleration(boolean acceleration) {
        this.acceleration = acceleration;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public VideoSourcePosition getPosition() {
        return position;
    }

    /**
     * Replaces the held object rather than copying into it, so later edits through the old
     * reference no longer affect this state.
     */
    public void setPosition(VideoSourcePosition position) {
        this.position = position;
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
