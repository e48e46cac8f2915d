/*
 * A compound panel that inflates text for speed, speed unit, address and time, arranged in two
 * panels. Two methods switch between a landscape and a portrait arrangement. The last speed,
 * address and time values are kept in static fields, so a newly inflated instance shows them at
 * once. When a Surface is set, draw renders the whole view tree into that surface, scaled to the
 * surface width, instead of onto the on-screen canvas.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.black.R;

import me.grantland.widget.AutofitTextView;

public class MainEffectLayout extends LinearLayout{
    private Context context;

    private LinearLayout root;
    private RelativeLayout leftPanel;
    private RelativeLayout rightPanel;

    private TextView speedView;
    private TextView speedUnitView;
    private AutofitTextView addressView;
    private TextView timeView;
    private boolean wideAddress;

    private Surface surface = null;

    /**
     * Pixels per dp, set in inflateViews and used to turn the dp sizes in the layout methods into
     * pixels.
     */
    float density = 1;

    /**
     * These fields are static, so the setters write values that every instance shares. The time
     * field starts as a zeroed placeholder.
     */
    public static String speedText = "0";
    public static String addressText = "";
    public static String timeText = "0000-00-00 00:00:00";

    public MainEffectLayout(Context context) {
        super(context);
        this.context = context;
        inflateViews(context);
    }

    public MainEffectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews(context);
    }

    public MainEffectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateViews(context);
    }

    /**
     * The layout is attached to this view, which lets findViewById reach its children. An empty
     * addressText shows a "checking location" string instead. A minimum text size of 1 lets the
     * autofit view shrink long addresses almost without limit.
     */
    public void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_main_effect, this, true);

        root = (LinearLayout) findViewById(R.id.mainEffectLayout);
        leftPanel = (RelativeLayout) findViewById(R.id.mainEffectLayout1);
        rightPanel = (RelativeLayout) findViewById(R.id.mainEffectLayout2);

        speedView = (TextView) findViewById(R.id.mainEffectTextViewSpeed);
        speedView.setText(speedText);
        speedUnitView = (TextView) findViewById(R.id.mainEffectTextViewSpeedUnit);
        addressView = (AutofitTextView) findViewById(R.id.mainEffectTextViewAddress);

        if(!addressText.equals(""))
            addressView.setText(addressText);
        else
            addressView.setText(context.getString(R.string.Checking_current_location_information));

        addressView.setMinTextSize(1);

        timeView = (TextView) findViewById(R.id.mainEffectTextViewTime);
        timeView.setText(timeText);

        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        // ViewGroups skip their own drawing by default. Clearing this flag keeps draw running for
        // this view.
        setWillNotDraw(false);

        // When a navigation bar is present, both arrangements fix the address width at 290 dp.
        wideAddress = AppUtils.hasNavigationBar(context);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }


    public void setTextSpeed(String speed) {
        this.speedText = speed;

        if(speedView != null)
            this.speedView.setText(speed);
    }

    public void setTextSpeedUnit(String speedUnit) {
        this.speedUnitView.setText(speedUnit);
    }

    public void setTextAddress(String address) {
        this.addressText = address;

        if(addressView != null)
            this.addressView.setText(address);
    }

    public void setTextTime(String time) {
        this.timeText = time;

        if(timeView != null)
            this.timeView.setText(time);
    }

    /**
     * Pins each text to the bottom of its panel and centres speed in a fixed 60 dp width. It
     * splits the row 25/75 and gives the right panel a translucent black background.
     */
    public void applyLandscapeLayout() {
        Log.d("bmw", "setTextSizeLandscape S->");

        if(root != null)
            root.setBackgroundColor(Color.TRANSPARENT);

        if(speedView != null) {
            speedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)speedView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // At a density of 3 this is 180 px.
            params.width = (int)(60 * density);
            params.setMargins(0,0,0,0);
            speedView.setLayoutParams(params);
        }
        if(speedUnitView != null) {
            speedUnitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)speedUnitView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            speedUnitView.setLayoutParams(params);
        }
        if(addressView != null) {
            // Sets only the upper size limit; the autofit view still shrinks the text to fit.
            addressView.setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)addressView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if(wideAddress)
                params.width = (int)(290 * density);
            addressView.setLayoutParams(params);
        }

        if(timeView != null) {
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)timeView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.setMargins(0,0,0,0);
            timeView.setLayoutParams(params);
            timeView.setPadding(0,0,0,0);
        }

        if(leftPanel != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)leftPanel.getLayoutParams();
            // -1 is LinearLayout's default (unset) gravity
            params.gravity = -1;
            params.weight = 0.25f;
            leftPanel.setLayoutParams(params);
        }
        if(rightPanel != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rightPanel.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            params.weight = 0.75f;
            rightPanel.setLayoutParams(params);
            // The alpha byte 0x99 makes this black about 60% opaque.
            rightPanel.setBackgroundColor(Color.parseColor("#99000000"));
        }

        Log.d("bmw", "setTextSizeLandscape <-E");
    }

    /**
     * Undoes the landscape bottom and centre rules and moves the translucent background from the
     * right panel to the root. It centres both panels in a 20/80 split and uses smaller text
     * sizes.
     */
    public void applyPortraitLayout() {
        Log.d("bmw", "setTextSizePortrait S->");

        densityBucket(context).equals("xxxhdpi");

        if(root != null)
            root.setBackgroundColor(Color.parseColor("#99000000"));

        if(speedView != null) {
            speedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)speedView.getLayoutParams();
            // Passing 0 (false) as the anchor removes a rule that applyLandscapeLayout set.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            // A 30 dp left margin; at a density of 2 this is 60 px.
            params.setMargins((int)(30 * density),0,0,0);
            speedView.setLayoutParams(params);
        }
        if(speedUnitView != null) {
            speedUnitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)speedUnitView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            speedUnitView.setLayoutParams(params);
        }
        if(addressView != null) {
            addressView.setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)addressView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            if(wideAddress)
                params.width = (int)(290 * density);
            addressView.setLayoutParams(params);
        }

        if(timeView != null) {
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)timeView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // The time view gets a 30 dp right margin and 5 dp left padding, which is 60 px and 10
            // px at a density of 2.
            params.setMargins(0,0,(int)(30 * density),0);
            timeView.setLayoutParams(params);
            timeView.setPadding((int)(5 * density),0,0,0);
        }

        if(leftPanel != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)leftPanel.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.weight = 0.20f;
            leftPanel.setLayoutParams(params);
        }
        if(rightPanel != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rightPanel.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.weight = 0.80f;
            rightPanel.setLayoutParams(params);
            rightPanel.setBackgroundColor(Color.TRANSPARENT);
        }

        Log.d("bmw", "setTextSizePortrait <-E");
    }

    /**
     * With a surface set, nothing is drawn to the screen canvas. The surface is cleared to
     * transparent, scaled by the surface width over the view width (a 1920 px surface over a 960
     * px view gives 2.0), offset by the scroll position, drawn into and posted. Errors are only
     * logged.
     */
    @Override
    public void draw(Canvas canvas) {
        if(surface != null) {
            try {
                Canvas surfaceCanvas = surface.lockCanvas(null);
                surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                float scale = (float) surfaceCanvas.getWidth() / (float) canvas.getWidth();
                surfaceCanvas.scale(scale, scale);
                surfaceCanvas.translate(-getScrollX(), -getScrollY());
                super.draw(surfaceCanvas);
                surface.unlockCanvasAndPost(surfaceCanvas);
            } catch (Exception e) {
                Log.d("bmw", "MainEffectLayout.onDraw() e: " + e.getMessage());
                e.printStackTrace();
            }
        }
        else
            super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Maps the display density to a standard bucket name by threshold. For example, 2.75 gives
     * xhdpi and 3.5 gives xxhdpi.
     */
    private String densityBucket(Context context) {
        double density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        } else if (density >= 3.0) {
            return "xxhdpi";
        } else if (density >= 2.0) {
            return "xhdpi";
        } else if (density >= 1.5) {
            return "hdpi";
        } else if (density >= 1.0) {
            return "mdpi";
        } else {
            return "ldpi";
        }
    }
}
