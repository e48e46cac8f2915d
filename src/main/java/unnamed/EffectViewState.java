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
    private VariableRatioView callback;
    private VideoSourcePosition settings;

    private String filePattern = "*.json";
    private boolean enabled;
    private boolean loading;
    private boolean autoPlay = true;
    private boolean loop = true;


    public EffectViewState() {
        settings = new VideoSourcePosition();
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

    public VariableRatioView getCallback() {
        return callback;
    }

    public void setCallback(VariableRatioView callback) {
        this.callback = callback;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFilePattern() {
        return filePattern;
    }

    public void setFilePattern(String filePattern) {
        this.filePattern = filePattern;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoop() {
        return autoPlay;
    }

    public void setLoop(boolean loop) {
        this.autoPlay = loop;
    }

    public boolean isAutoPlay() {
        return loop;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.loop = autoPlay;
    }

    public InputSurfaceStream getSourceAlias() {
        return source;
    }

    public void setSourceAlias(InputSurfaceStream source) {
        this.source = source;
    }

    public VideoSourcePosition getSettings() {
        return settings;
    }

    public void setSettings(VideoSourcePosition settings) {
        this.settings = settings;
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
