/*
 * A drawer panel with share-video, share-GPX and delete buttons for one video item. It inflates
 * its layout into itself and registers itself as the click listener for the three buttons. onClick
 * routes each click by view id to the VideoItemListener, along with the item and group position.
 * The caller must set those through the setters before it opens the drawer. With no listener set,
 * clicks are ignored.
 */
package com.dradalia.camerafi.black.filelistviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradalia.camerafi.black.R;

import unnamed.VideoItem;
import unnamed.VideoItemListener;

public class FileListDrawerView extends RelativeLayout implements View.OnClickListener {

	private Context context;
	/**
	 * Set by the caller before the drawer opens; each click passes whatever was last set, which is
	 * null before the first setFileDetailItem.
	 */
	private VideoItem fileDetailItem;
	/**
	 * Passed only with the delete click; it stays 0 until setGroupPosition is called.
	 */
	private int groupPosition;
	private VideoItemListener callbackListener;
	
	private RelativeLayout shareVideoButton;
	private RelativeLayout shareGpxButton;
	private RelativeLayout deleteButton;
	
	public FileListDrawerView(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}


	public FileListDrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}
	
	public FileListDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews(context); 
	}
	
	/**
	 * Called by every constructor; inflating with attachToRoot true makes the layout's views
	 * children of this drawer, so findViewById finds the three buttons on it.
	 */
	public void initViews(Context context) {
		
		LayoutInflater.from(context).inflate(R.layout.file_list_drawer_view, this, true);
		
		shareVideoButton = findViewById(R.id.file_list_drawer_view_share_video);
		shareVideoButton.setOnClickListener(this);
		shareGpxButton = findViewById(R.id.file_list_drawer_view_share_gpx);
		shareGpxButton.setOnClickListener(this);
		deleteButton = findViewById(R.id.file_list_drawer_view_delete);
		deleteButton.setOnClickListener(this);
		
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.file_list_drawer_view_share_video:
				if(callbackListener != null) callbackListener.onShareVideoClicked(fileDetailItem);
				break;
			case R.id.file_list_drawer_view_share_gpx:
				if(callbackListener != null) callbackListener.onShareGpxClicked(fileDetailItem);
				break;
			// Delete reports onDeleteConfirmed directly with the stored group position; the drawer
			// itself asks for no further confirmation.
			case R.id.file_list_drawer_view_delete:
				if(callbackListener != null) callbackListener.onDeleteConfirmed(groupPosition, fileDetailItem);
				break;
		}
	}
	
	public void setVideoItemListener(VideoItemListener listener) {
		this.callbackListener = listener;
	}
	
	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}
	
	public void setFileDetailItem(VideoItem item) {
		this.fileDetailItem = item;
	}


}
