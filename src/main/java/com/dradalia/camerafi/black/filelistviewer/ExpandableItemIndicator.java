/*
 * Shows an item's expanded or collapsed state by handing the work to a delegate chosen at
 * construction. When isSupported returns true (API 16 or later by default) the animated holder is
 * used, otherwise the plain one. Each constructor calls initDelegate after super, which creates
 * the delegate and passes this view to its setup, so that setExpanded can be forwarded. The save
 * and restore overrides keep the children's state out of the saved container.
 */
package com.dradalia.camerafi.black.filelistviewer;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import unnamed.AnimatedIndicatorHolder;
import unnamed.PlainIndicatorHolder;

public class ExpandableItemIndicator extends FrameLayout {
    /**
     * Subclasses receive setup once from initDelegate, with the indicator view, before any
     * setExpanded call reaches them.
     */
    public abstract static class Delegate {
        protected Delegate() {}

        public abstract void setup(Context context, AttributeSet attrs, int defStyle, ExpandableItemIndicator view);

        public abstract void setExpanded(boolean expanded, boolean animated);
    }

    private ExpandableItemIndicator.Delegate delegate;

    /**
     * Protected so a subclass can force the plain holder; the context, attributes and style are
     * unused by the default check.
     */
    protected boolean isSupported(Context context, AttributeSet attrs, int defStyle) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The delegate is assigned before setup runs, so setup already sees a view whose delegate is
     * set.
     */
    protected void initDelegate(Context context, AttributeSet attrs, int defStyle) {
        if (isSupported(context, attrs, defStyle)) {
            delegate = new AnimatedIndicatorHolder();
        } else {
            delegate = new PlainIndicatorHolder();
        }
        delegate.setup(context, attrs, defStyle, this);
    }

    public ExpandableItemIndicator(Context context) {
        super(context);
        initDelegate(context, null, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDelegate(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDelegate(context, attrs, defStyle);
    }

    // Only this view's own state is saved, not that of its children.
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    // Only this view's own state is restored, not that of its children.
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    /**
     * The delegate is assigned in every constructor, so this call always has a target once
     * construction finishes.
     */
    public void setExpanded(boolean expanded, boolean animated) {
        delegate.setExpanded(expanded, animated);
    }
}
