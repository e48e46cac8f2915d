/*
 * Binds MediaListItem entries to rows for either images or videos, chosen by isVideo, and attaches
 * view, share and delete actions. Thumbnails load on one background thread per item: the row first
 * shows a placeholder drawable, then a Handler receives the bitmap, sets it and refreshes the
 * list. Paths are rebuilt from the static directory of ImageListFragment or VideoListFragment plus
 * the display name. That tab's static found flag makes view and share taps on the not-found row do
 * nothing. Deleting asks for confirmation, then removes the file and its row and rescans the path.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dradalia.camerafi.file_list.R;

import java.io.File;
import java.util.ArrayList;

public class MediaListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<MediaListItem> items;
	int layoutId;
	boolean isVideo;

	@Override
	public Object getItem(int position) {
		return getMediaItem(position);
	}

	public MediaListAdapter(Context context, int layoutId, ArrayList<MediaListItem> items, boolean isVideo) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.layoutId = layoutId;
		this.isVideo = isVideo;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	public MediaListItem getMediaItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(layoutId, parent, false);
		}
		final MediaListItem item = getMediaItem(position);
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setText(item.displayName);
		final ImageView imageView = (ImageView) view.findViewById(R.id.img);
		// The placeholder is set first so a recycled row never shows the previous item's thumbnail
		// while this one loads.
		if (isVideo) {
			imageView.setImageResource(R.drawable.no_thumbnail_video);
		} else {
			imageView.setImageResource(R.drawable.no_thumbnail_image);
		}
		if (!item.thumbnailLoaded) {
			// Marked before the thread starts so later binds of the same item start no second
			// load; if no thumbnail is found, the item keeps the placeholder and is not retried.
			item.thumbnailLoaded = true;
			// getView runs on the UI thread, so this Handler delivers there, the thread allowed to
			// touch the ImageView.
			final Handler handler = new Handler() {	
				@Override
				public void handleMessage(Message msg) {
					Bitmap thumbnail = (Bitmap) msg.obj;
					imageView.setImageBitmap(thumbnail);

					// Refreshing rebinds the visible rows, and a rebind takes the else branch
					// below to show the stored item.thumbnail.
					MediaListAdapter.this.notifyDataSetChanged();
				}
			};

			Thread thread = new Thread() {
				@Override
				public void run() {
					// The media ID found by display name selects which MediaStore thumbnail to
					// read, in the small MICRO_KIND size.
					item.mediaId = MediaListFiles.findMediaId(MediaListAdapter.this.context, item.displayName, isVideo);
					Bitmap thumbnail = null;
					if (isVideo) {
						thumbnail = MediaStore.Video.Thumbnails.getThumbnail(MediaListAdapter.this.context.getContentResolver(), 
								item.mediaId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
					}
					else {
						thumbnail = MediaStore.Images.Thumbnails.getThumbnail(MediaListAdapter.this.context.getContentResolver(),
								item.mediaId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					}
					
					if (thumbnail != null) {
						// Stored on the item before posting, so later rebinds reuse it without
						// another query.
						item.thumbnail = thumbnail;

						Message msg = handler.obtainMessage(1, thumbnail);
						handler.sendMessage(msg);
					}
				}
			};
			thread.start();
		} else {
			if (item.thumbnail != null)
				imageView.setImageBitmap(item.thumbnail);
			else {
				if (isVideo) {
					imageView.setImageResource(R.drawable.no_thumbnail_video);
				} else {
					imageView.setImageResource(R.drawable.no_thumbnail_image);
				}
			}
		}

		RelativeLayout rowLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayoutItem);

		rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the tab found no files, its only row is the not-found message, so taps do
				// nothing.
				if ((isVideo ? VideoListFragment.hasVideos: ImageListFragment.hasImages) == false)
					return;
				
				MediaListItem item = getMediaItem(position);
				
				// For example, a directory resolving to /pics and the name a.jpg give /pics/a.jpg.
				String filePath = MediaListFiles.resolveFilePath((isVideo ? VideoListFragment.videoDirectory: ImageListFragment.imageDirectory)) + "/" + item.displayName;

				Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type follows isVideo, and the read grant lets the viewer open the
                // content URI.
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.dradalia.camerafi.black.provider", new File(filePath)), (isVideo ? "video/*" : "image/*"));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			}
		});
		
		ImageView ivShare = (ImageView) view.findViewById(R.id.mediashare);
		ivShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if ((isVideo ? VideoListFragment.hasVideos: ImageListFragment.hasImages) == false)
					return;
				
				MediaListItem item = getMediaItem(position);
				String filePath = MediaListFiles.resolveFilePath((isVideo ? VideoListFragment.videoDirectory: ImageListFragment.imageDirectory)) + "/" + item.displayName;
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.dradalia.camerafi.black.provider", new File(filePath)));
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.setType(isVideo ? "video/*" : "image/*");
				String share_message = context.getResources().getString(R.string.file_share);
				context.startActivity(Intent.createChooser(share, share_message));
			}
		});
		
		ImageView ivDelete = (ImageView) view.findViewById(R.id.imageViewDelete);
		ivDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the item captured at bind time, whereas the view and share handlers re-read
				// the item by position.
				confirmDelete(item);
			}
		});

		return view;
	}

	private void confirmDelete(final MediaListItem item)
	{
		boolean isNoFile = false;
		// Rows showing either not-found message get no dialog, so a message row can never be
		// deleted.
		if (item.displayName.equals(context.getResources().getString(R.string.image_not_found))
			|| item.displayName.equals(context.getResources().getString(R.string.video_not_found)))
		{
			isNoFile = true;
		}
		
		if (!isNoFile)
		{
			// Only OK deletes; cancel has a null listener and just closes the dialog.
			new AlertDialog.Builder(context).setMessage(context.getString(R.string.delete_file))
					.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteItem(item);
							return;
						}
					}).setNegativeButton(context.getString(R.string.cancel), null).show();
		}
		return;
	}
	
	/**
	 * Deletes the file, removes the item's row, rescans the path, then refreshes the list. A file
	 * that could not be deleted keeps its row.
	 */
	private void deleteItem(MediaListItem item)
	{
		String filePath = MediaListFiles.resolveFilePath((isVideo ? VideoListFragment.videoDirectory: ImageListFragment.imageDirectory)) + "/" + item.displayName;
		File deleteFile = new File(filePath);
		// A failed delete still goes on when the file no longer exists, so a file already removed
		// elsewhere loses its row too.
		if (!deleteFile.delete() && deleteFile.exists())
			return;

		// Stops at the first match, so at most one row is removed.
		for (int i = 0; i < items.size(); i++)
		{
			MediaListItem compareItem = items.get(i);
			if (item.displayName == compareItem.displayName)
			{
				items.remove(i);
				break;
			}
		}
		
		// Rescanning the deleted path keeps the media store in step with the file system.
		MediaScanner scan = MediaScanner.create(this.context);
		scan.scanFile(filePath);
		this.notifyDataSetChanged();
		return;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as IDs, so a row's ID shifts after a deletion.
		return position;
	}
}
