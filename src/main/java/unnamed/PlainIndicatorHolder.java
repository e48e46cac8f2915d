/*
 * Shows a static expand-more or expand-less icon in an expandable-list indicator. setup inflates
 * the indicator layout into the widget and keeps its image view, which setExpanded then updates.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatImageView;

import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.filelistviewer.ExpandableItemIndicator;

public class PlainIndicatorHolder extends ExpandableItemIndicator.Delegate {

    private AppCompatImageView imageView;

    @Override
    public void setup(Context context, AttributeSet attrs, int defStyle, ExpandableItemIndicator indicator) {
        imageView = (AppCompatImageView) LayoutInflater.from(context).inflate(
                R.layout.widget_expandable_item_indicator, indicator, true).findViewById(R.id.image_view);
    }

    @Override
    public void setExpanded(boolean isExpanded, boolean animate) {
        // The animate flag is ignored, so the icon always switches at once.
        int drawableResId;
        if (isExpanded) {
            drawableResId = R.drawable.ic_expand_less;
        } else {
            drawableResId = R.drawable.ic_expand_more;
        }
        imageView.setImageResource(drawableResId);
    }
}
