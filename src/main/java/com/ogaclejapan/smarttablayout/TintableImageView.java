/*
 * Image view that recolors its drawable from a ColorStateList according to its current drawable
 * state. The list comes either from the first attribute of its styleable in XML or from
 * setColorFilter(ColorStateList). drawableStateChanged reapplies the matching color on every state
 * change, such as a press, but only when the list is stateful. A view built with the one-argument
 * constructor has no list until one is set in code.
 */
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dradalia.camerafi.black.R;

public class TintableImageView extends AppCompatImageView {

  private ColorStateList tintList;

  public TintableImageView(Context context) {
	super(context);
  }

  public TintableImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
	loadAttributes(context, attrs, 0);
  }

  public TintableImageView(Context context, AttributeSet attrs, final int defStyle) {
	super(context, attrs, defStyle);
	loadAttributes(context, attrs, defStyle);
  }

  @SuppressWarnings("ResourceType")
  private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {

	final TypedArray attributes = context.obtainStyledAttributes(attrs,
		R.styleable.TintableImageView, defStyle, 0);

	// Index 0 is the first attribute declared in the TintableImageView styleable. When it is
	// absent the list is null, and no tinting happens on state changes.
	tintList = attributes.getColorStateList(0);

	attributes.recycle();

  }

  @Override
  public void drawableStateChanged() {
	super.drawableStateChanged();
	if (tintList != null && tintList.isStateful()) {
	  updateTint();
	}
  }

  public void setColorFilter(ColorStateList tintList) {
	this.tintList = tintList;
	// The color for the current state is applied at once, with 0 used when no state in the list
	// matches.
	super.setColorFilter(tintList.getColorForState(getDrawableState(), 0));
  }

  private void updateTint() {
	setColorFilter(tintList.getColorForState(getDrawableState(), 0));
  }

}
