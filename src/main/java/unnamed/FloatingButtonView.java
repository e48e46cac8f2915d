/*
 * Builds the small floating view: it inflates a layout holding a speed text, a unit text, a
 * recording status icon and a TextureView, then exposes setters that other classes call to update
 * them. The recording icon takes its first state from VLiveComp.isMuxRunning() when the layout is
 * inflated, and after that follows whatever setRecOnOff is given.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.black.R;

public class FloatingButtonView extends RelativeLayout {
    private Context context;
    private TextView speedText;
    private TextView unitText;
    private ImageView recStatusIcon;
    private TextureView textureView;

    public FloatingButtonView(Context context) {
        super(context);
        this.context = context;
        inflateViews(context);
    }

    public FloatingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews(context);
    }


    public FloatingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateViews(context);
    }

    /**
     * Every constructor calls this, so all fields are bound before any setter runs; findViewById
     * returns null for an id the layout lacks, and the matching setter would then throw.
     */
    public void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_screen_floating_btn, this, true);
        speedText = (TextView) findViewById(R.id.screen_floating_btn_text_speed);
        unitText = (TextView) findViewById(R.id.screen_floating_btn_text_unit);
        textureView = (TextureView) findViewById(R.id.screen_floating_btn_textureView);
        recStatusIcon = (ImageView) findViewById(R.id.screen_floating_btn_rec_status);
        updateRecIcon();
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setRecordingOn() {
        recStatusIcon.setImageResource(R.drawable.screen_floating_btn_rec_status_on);
    }

    public void setRecordingOff() {
        recStatusIcon.setImageResource(R.drawable.screen_floating_btn_rec_status_off);
    }

    /**
     * Reads the live muxer state instead of a stored flag, so a view created while recording
     * already shows the on icon.
     */
    private void updateRecIcon() {
        if (VLiveComp.isMuxRunning()) {
            setRecordingOn();
        } else {
            setRecordingOff();
        }
    }

    /**
     * Takes the state from the caller, unlike updateRecIcon, which asks VLiveComp; neither path
     * changes the muxer itself.
     */
    public void setRecOnOff(boolean on) {
        if (on) {
            setRecordingOn();
        } else {
            setRecordingOff();
        }
    }

    public void setTextSpeed(String speed) {
        speedText.setText(speed);
    }

    public void setTextUnit(String unit) {
        unitText.setText(unit);
    }

    public void setRotationTextureView(float rotation) {
        textureView.setRotation(rotation);
    }

    /**
     * setScaleX and setScaleY set absolute values, so calling this twice has the same effect as
     * once, and no method here resets the scale.
     */
    public void scaleTextureView() {
        textureView.setScaleX(1.78f);
        textureView.setScaleY(1.78f);
    }
}
