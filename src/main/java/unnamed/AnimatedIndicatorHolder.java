/*
 * Drives the arrow image of an expandable-list indicator, swapping between expand-more and
 * expand-less drawables. setup inflates the indicator layout into the widget and keeps its image
 * view, which setExpanded then updates, so setup must run first. With animation it shows a
 * transition drawable and starts it; without animation it shows the final static icon.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatImageView;

import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.filelistviewer.ExpandableItemIndicator;

@TargetApi(11)
public class AnimatedIndicatorHolder extends ExpandableItemIndicator.Delegate {

    private AppCompatImageView indicatorView;

    @Override
    public void setup(Context context, AttributeSet attrs, int defStyle, ExpandableItemIndicator widget) {
        // Inflated with attachToRoot true, so inflate returns the widget itself and the image view
        // is looked up inside it.
        indicatorView = (AppCompatImageView) LayoutInflater.from(context).inflate(
                R.layout.widget_expandable_item_indicator, widget, true).findViewById(R.id.image_view);
    }

    @Override
    public void setExpanded(boolean isExpanded, boolean animate) {
        int drawableResId;
        if (animate) {
            if (isExpanded) {
                drawableResId = R.drawable.ic_expand_more_to_expand_less;
            } else {
                drawableResId = R.drawable.ic_expand_less_to_expand_more;
            }
            indicatorView.setImageResource(drawableResId);
            ((Animatable) indicatorView.getDrawable()).start();
        } else {
            if (isExpanded) {
                drawableResId = R.drawable.ic_expand_less;
            } else {
                drawableResId = R.drawable.ic_expand_more;
            }
            indicatorView.setImageResource(drawableResId);
        }
    }
}
