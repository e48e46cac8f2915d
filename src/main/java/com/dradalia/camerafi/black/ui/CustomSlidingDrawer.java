/*
 * Hosts a handle and a content view that slide along one axis, with extra space reserved next to
 * the handle on that axis. Each constructor reads the axis and the offset from android attributes.
 * onMeasure then sizes the content with whatever the handle and the offset leave. The drawer
 * reports handle plus offset plus content along the axis, and the larger of the two views across
 * it.
 */
package com.dradalia.camerafi.black.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class CustomSlidingDrawer extends SlidingDrawer{
	
	/**
	 * Set from android:orientation. Only the value 1 (vertical) gives true; any other value lays
	 * the drawer out horizontally.
	 */
	private boolean vertical = true;
	/**
	 * Read as a plain int from android:topOffset, 0 when absent. It is taken out of the content's
	 * space and added back into the drawer's measured size on the sliding axis.
	 */
	private int topOffset;

	public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With a default of 1, a layout that gives no orientation is treated as vertical.
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 1);
		this.topOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
		if(orientation==1){
			vertical = true;
		}else{
			vertical = false;
		}
	}	

	public CustomSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 1);
		this.topOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
		if(orientation==1){
			vertical = true;
		}else{
			vertical = false;
		}
	}
	


	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
	    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
	    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
	    
	    // Both specs need a bound, since the content is offered the space left after the handle.
	    if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
	        throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
	    }
	    
	    final View handle = getHandle();
	    final View content = getContent(); 
	    // The handle is measured first because its size decides how much room the content gets.
	    measureChild(handle, widthMeasureSpec, heightMeasureSpec);
	    
	    if (vertical) {
	        // Example: height 800, handle 60, topOffset 40. The content is offered 700 in the
	        // parent's mode; if it takes 700, the drawer measures 60 + 40 + 700 = 800.
	        int height = heightSpecSize - handle.getMeasuredHeight();
	        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height-topOffset, heightSpecMode));
	        heightSpecSize = handle.getMeasuredHeight()+topOffset + content.getMeasuredHeight();
	        widthSpecSize = content.getMeasuredWidth();
	        // Across the sliding axis the drawer is as wide as the wider of handle and content.
	        if (handle.getMeasuredWidth() > widthSpecSize)
	            widthSpecSize = handle.getMeasuredWidth();
	    } else {
	        // Example: width 600, handle 50, topOffset 20. The content is offered 530 wide and the
	        // parent's full height spec.
	        widthSpecSize=widthSpecSize - handle.getMeasuredWidth()-topOffset;
	        getContent().measure(
	                MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode),
	                heightMeasureSpec);
	        widthSpecSize = handle.getMeasuredWidth()+topOffset + content.getMeasuredWidth();
	        heightSpecSize = content.getMeasuredHeight();
	        if (handle.getMeasuredHeight() > heightSpecSize)
	            heightSpecSize = handle.getMeasuredHeight();
	    }
	    setMeasuredDimension(widthSpecSize, heightSpecSize);
	}
	
}
