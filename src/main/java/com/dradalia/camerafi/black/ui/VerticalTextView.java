/*
 * Draws its text turned a quarter turn clockwise. onMeasure lets TextView measure with the specs
 * swapped and then swaps the result. onDraw rotates the canvas and draws the text layout itself
 * instead of calling super.onDraw.
 */
package com.dradalia.camerafi.black.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView turned 90 degrees clockwise, so the text reads top to bottom. Width and height are
 * swapped when measuring.
 */
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();

        canvas.save();
        // Moving right by the width first keeps the turned text inside the view, because after the
        // rotation the text's top lies along the right edge.
        canvas.translate(getWidth(), 0);
        canvas.rotate(90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
