/*
 * Wraps the map in a transparent frame that fills the whole map view and reports each press and
 * release to a TouchListener, so the host can stop a parent scroll view from taking map gestures.
 * Events still pass through to the map.
 */
package com.dradalia.camerafi.black.filelistviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment {
    private TouchListener touchListener;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle bundle) {
        final View layout = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Added last, so it lies above the map's own views and sees every touch first.
        final TouchFrameLayout frameLayout = new TouchFrameLayout(getActivity());
        frameLayout.setBackgroundColor(getResources().
                getColor(android.R.color.transparent));
        ((ViewGroup)layout).addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * Must be called before the first touch, because dispatchTouchEvent calls the listener without
     * a null check.
     */
    public void setTouchListener(TouchListener touchListener) {
        this
        .touchListener = touchListener;
    }

    public interface TouchListener {
        public void onTouch();
    }

    /**
     * An inner (non-static) class, so it reads the enclosing fragment's touchListener.
     */
    public class TouchFrameLayout extends FrameLayout {
        public TouchFrameLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Notify the listener on press and on release.
                    touchListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    touchListener.onTouch();
                    break;
            }

            // Passing the event on keeps the map's panning and zooming working.
            return super.dispatchTouchEvent(ev);
        }
    }

}
