/*
 * Backs an expandable list of recorded videos grouped under titles, with GPX track data,
 * thumbnails, sharing and deletion for each video. Group sizes live in childCounts and titles in
 * groupTitles, two parallel lists indexed by group, while all videos sit in one flat list ordered
 * group by group. Binding a row fills it lazily: the first time an item is shown, its track data
 * is copied from the GPX item with the same base name and its thumbnail loads on a worker thread.
 * deleteVideo updates the files, the flat list and the group lists together, then refreshes the
 * view.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.filelistviewer.ExpandableItemIndicator;
import com.dradalia.camerafi.black.filelistviewer.FileListViewActivity;

import java.io.File;
import java.util.ArrayList;

public class VideoFileListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Flat list of every video: the first childCounts[0] entries belong to group 0, the next
     * childCounts[1] entries to group 1, and so on.
     */
    private ArrayList<VideoItem> videoItems;
    /**
     * Parsed GPX tracks, searched by base file name when a video is first bound.
     */
    private ArrayList<VideoItem> gpxItems;
    /**
     * One count per group. Its size is the group count, so it must stay the same length as
     * groupTitles.
     */
    private ArrayList<Integer> childCounts;
    private ArrayList<String> groupTitles;
    /**
     * May be null, in which case the delete button does nothing.
     */
    private VideoItemListener listener;

    public VideoFileListAdapter(Context context, ArrayList<VideoItem> videoItems, ArrayList<VideoItem> gpxItems, ArrayList<Integer> childCounts, ArrayList<String> groupTitles, VideoItemListener listener) {
        this.context = context;
        this.videoItems = videoItems;
        this.gpxItems = gpxItems;
        this.childCounts = childCounts;
        this.groupTitles = groupTitles;
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // children of all groups are stored in one flat list
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            // Example: with childCounts [3, 2], group 1 and child 0 give offset 3, so the item is
            // videoItems[3].
            position += this.childCounts.get(i);
        }

        Object obj = null;
        try {
            // An index past the end of the list is caught and gives null instead of throwing.
            obj = videoItems.get(position + childPosition);
        } catch (Exception e) {

        }
        return obj;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        VideoItem childData = (VideoItem) getChild(groupPosition, childPosition);

        ChildViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_row_filelist_layout2, parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Stores the group position, not the child position. The delete callback passes it on, and
        // deleteVideo uses it as a group index.
        holder.position = groupPosition;
        // A null child skips binding, which leaves the row's views as they were.
        if (childData != null) {
            bindVideoItem(this.context, childData, holder);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // An out-of-range index is logged and counted as zero children.
            return this.childCounts.get(groupPosition);
        } catch (Exception e) {
            Log.d("bmw", "getChildrenCount e: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // An out-of-range index falls back to an empty title.
        Object obj = "";
        try {
            obj = this.groupTitles.get(groupPosition);
        } catch (Exception e) {
        }
        return obj;
    }

    @Override
    public int getGroupCount() {
        return this.childCounts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);

        GroupViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleView.setText(groupTitle);
        // Group rows set the indicator state without animation.
        holder.indicator.setExpanded(isExpanded, false);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a child row's subviews so a recycled row needs no new findViewById lookups.
     */
    public class ChildViewHolder {
        public int position = -1;
        public LinearLayout rowLayout;
        public ImageView thumbnailView;
        public TextView addressView;
        public TextView distanceView;
        public TextView timeView;
        public TextView dateView;
        public TextView recordingTimeView;
        public LinearLayout shareDeleteLayout;
        public ImageView emergencyIcon;

        public ChildViewHolder(View view) {
            rowLayout = view.findViewById(R.id.RelativeLayoutItem);
            thumbnailView = view.findViewById(R.id.img);
            addressView = view.findViewById(R.id.ridingAddress);
            distanceView = view.findViewById(R.id.totaldistance);
            timeView = view.findViewById(R.id.totaltime);
            dateView = view.findViewById(R.id.recordingDate);
            recordingTimeView = view.findViewById(R.id.recordingTime);
            shareDeleteLayout = view.findViewById(R.id.layoutShareDelete);
            emergencyIcon = view.findViewById(R.id.emergencyIcon);
        }
    }

    /**
     * Caches a group row's indicator and title views.
     */
    public class GroupViewHolder {
        public ExpandableItemIndicator indicator;
        public TextView titleView;

        public GroupViewHolder(View view) {
            indicator = view.findViewById(R.id.list_item_indicator);
            titleView = view.findViewById(R.id.list_item_text);
        }
    }

    private void bindVideoItem(Context context, final VideoItem item, final ChildViewHolder holder) {
        // Reset first so a recycled row does not show the previous item's bitmap while the new one
        // loads. The tag names the item the row now shows.
        holder.thumbnailView.setImageResource(R.drawable.no_thumbnail_video);
        holder.thumbnailView.setTag(item);

        // The flag is set before the work so each item is resolved and its thumbnail requested
        // once, even if the row is bound again while the worker thread runs.
        if (!item.addressResolved) {
            item.addressResolved = true;

            // The match's fields are copied over the item. Without a match, the address becomes
            // the No_address string, the numbers stay zero and visible stays true.
            VideoItem gpxMatch = findGpxMatch(context, item);
            item.setRidingAddress(gpxMatch.getRidingAddress());
            item.setDistance(gpxMatch.getDistance());
            item.setAverageSpeed(gpxMatch.getAverageSpeed());
            item.setPointCount(gpxMatch.getPointCount());
            item.setGpxSummary(gpxMatch.getGpxSummary());
            item.setVisible(gpxMatch.isVisible());

            // Created without a Looper argument, so it uses the current thread's looper. The
            // bitmap is applied on the UI thread that runs getChildView, unless the row has been
            // reused for another item by then.
            final Handler thumbnailHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (holder.thumbnailView.getTag() == item) {
                        holder.thumbnailView.setImageBitmap((Bitmap) msg.obj);
                    }
                }
            };

            // load the thumbnail off the UI thread
            new Thread() {
                public void run() {
                    // mediaId and thumbnail are written on the worker thread; later binds read
                    // thumbnail on the UI thread.
                    item.mediaId = MediaListFiles.findMediaId(context, item.fileName, true);
                    Bitmap thumbImage = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), item.mediaId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    // If no thumbnail is found, the placeholder set above stays.
                    if (thumbImage != null) {
                        item.thumbnail = thumbImage;
                        Message msg = thumbnailHandler.obtainMessage(1, thumbImage);
                        thumbnailHandler.sendMessage(msg);
                    }

                }
            }.start();

        } else {
            // Later binds reuse the cached bitmap, so the worker thread runs once per item.
            if (item.thumbnail != null) {
                holder.thumbnailView.setImageBitmap(item.thumbnail);
            } else {
                holder.thumbnailView.setImageResource(R.drawable.no_thumbnail_video);
            }

        }

        holder.addressView.setText(item.getRidingAddress());

        // Example: 2345 m is divided to 2.345, passed to AppUtils.truncateDecimal with 1 and shown
        // with "km"; 850 m is passed as is and shown with "m".
        if (item.getDistance() >= 1000) {
            holder.distanceView.setText(AppUtils.truncateDecimal(item.getDistance() / 1000, 1) + "km");
        } else {
            holder.distanceView.setText(AppUtils.truncateDecimal(item.getDistance(), 1) + "m");
        }

        String time = AppUtils.formatSecondsHms(item.getDuration());
        holder.timeView.setText(time);
        holder.dateView.setText(item.getRecordingDate());

        // emergency is set by findGpxMatch from the file name; on the first bind that has already
        // run above.
        if (item.emergency == false) {
            holder.emergencyIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.emergencyIcon.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind so the click reports the item this row shows now.
        holder.shareDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteClicked(holder.position, item);
                }
            }
        });
    }

    // copies the track data of the GPX file with the same base name as the video
    private VideoItem findGpxMatch(Context context, VideoItem videoItem) {
        VideoItem gpxItem = new VideoItem();

        // split takes a regular expression, so the dot matches any character. For "ride_01.mp4"
        // the first part is "ride_01", and a name without that suffix stays whole.
        String videoFilename[] = videoItem.getFileName().split(".mp4");

        // The loop does not stop at a match, so if several GPX files share the base name the last
        // one wins.
        for (int i = 0; i < gpxItems.size(); i++) {
            VideoItem item = gpxItems.get(i);
            String gpxFilename[] = item.getFileName().split(".gpx");

            if (videoFilename.length > 0 && gpxFilename.length > 0) {
                if (videoFilename[0].equals(gpxFilename[0])) {
                    // Both endpoints must be known to form "start~end", for example "A~B";
                    // otherwise the No_address string is used.
                    if (!item.getStartAddress().equals("") && !item.getEndAddress().equals("")) {
                        gpxItem.setRidingAddress(item.getStartAddress() + "~" + item.getEndAddress());
                    } else {
                        gpxItem.setRidingAddress(context.getString(R.string.No_address));
                    }

                    gpxItem.setDistance(item.getDistance());
                    gpxItem.setAverageSpeed(item.getAverageSpeed());
                    gpxItem.setPointCount(item.getPointCount());
                    gpxItem.setGpxSummary(item.getGpxSummary());
                    gpxItem.setVisible(item.isVisible());
                }
            }

        }

        // With no matching GPX the address is still empty here, so it is replaced.
        if (gpxItem.getRidingAddress().equals("")) {
            gpxItem.setRidingAddress(context.getString(R.string.No_address));
        }

        // A base name containing "_emergency", such as "ride_01_emergency.mp4", marks the video.
        if (videoFilename[0].contains("_emergency")) {
            videoItem.emergency = true;
        }

        return gpxItem;
    }

    /**
     * Asks the user before deleting; only the OK button calls deleteVideo.
     */
    public void confirmDelete(final int position, final VideoItem item) {
        // A row whose name equals one of the not-found resource strings is not a real file, so no
        // dialog is shown for it.
        boolean invalid = item.fileName.equals(context.getResources().getString(R.string.image_not_found)) || item.fileName.equals(context.getResources().getString(R.string.video_not_found));
        if (invalid) {
            return;
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.delete_file))
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteVideo(position, item);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), null)
                    .show();
        }
    }

    public void deleteVideo(int position, VideoItem item) {
        String storageRoot = RecordingUtils.getStorageRoot(context, true);
        // The path is built from the storage root, the current list mode and the video folder;
        // shareVideo builds it the same way.
        String filepath = MediaListFiles.buildPath(MainActivity.cameraFiBlackBoxName + "/video", FileListViewActivity.mode, storageRoot) + "/" + item.fileName;
        File file = new File(filepath);
        // A missing file still leads to the list being updated; one that could not be deleted
        // keeps its row.
        if (!file.delete() && file.exists()) {
            return;
        }

        // The GPX file is deleted from external storage as a best effort, and any failure is
        // ignored so the video removal still completes.
        try {
            File gpxFile = new File(Environment.getExternalStorageDirectory(), MainActivity.cameraFiBlackBoxName + "/gpx");
            String gpxPath = gpxFile.getAbsolutePath();

            // Uses the same regular-expression split as findGpxMatch, so "ride_01.mp4" maps to
            // "ride_01.gpx".
            String gpxFilename[] = item.fileName.split(".mp4");

            File gpx = new File(gpxPath + "/" + gpxFilename[0] + ".gpx");
            gpx.delete();
        } catch (Exception e) {

        }

        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem fileItem = videoItems.get(i);

            // Removes the first item with the same file name, then stops.
            if (item.fileName.equals(fileItem.fileName)) {
                videoItems.remove(i);
                break;
            }
        }


        // position is a group index. A group whose last video is deleted is dropped from both
        // parallel lists; otherwise its count goes down by one and its title is rebuilt.
        if (getChildrenCount(position) == 1) {
            childCounts.remove(position);
            groupTitles.remove(position);
        } else {
            int childCount = childCounts.get(position);
            childCounts.set(position, childCount - 1);
            Log.d("bmw", "i: " + position + " childCount: " + (childCount - 1));

            // The title keeps its first space-separated word and takes the new count, so "Trips
            // (3)" becomes "Trips (2)"; any further words are dropped.
            String titleParts[] = groupTitles.get(position).split(" ");
            groupTitles.set(position, titleParts[0] + " (" + (childCount - 1) + ")");
            Log.d("bmw", "i: " + position + " groupData: " + titleParts[0] + " (" + (childCount - 1) + ")");
        }

        // Passes the deleted path to MediaScanner before refreshing the list.
        MediaScanner.create(context).scanFile(filepath);
        notifyDataSetChanged();
    }

    public void shareVideo(VideoItem item) {
        String storageRoot = RecordingUtils.getStorageRoot(context, true);
        String filepath = MediaListFiles.buildPath(MainActivity.cameraFiBlackBoxName + "/video", FileListViewActivity.mode, storageRoot) + "/" + item.fileName;
        File file = new File(filepath);

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths
            // configured for this authority.
            Uri uri = FileProvider.getUriForFile(context, "com.dradalia.camerafi.black.provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/mp4");

        String title = context.getResources().getString(R.string.file_share);
        // createChooser makes the user pick the target app each time.
        context.startActivity(Intent.createChooser(intent, title));

    }

    public void shareGpx(VideoItem item) {
        // GPX files are looked up under the external storage root, not under the storage root used
        // for videos.
        File gpxFile = new File(Environment.getExternalStorageDirectory(), MainActivity.cameraFiBlackBoxName + "/gpx");
        String gpxPath = gpxFile.getAbsolutePath();

        String gpxFilename[] = item.fileName.split(".mp4");

        gpxPath = gpxPath + "/" + gpxFilename[0] + ".gpx";
        File file = new File(gpxPath);

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "com.dradalia.camerafi.black.provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        intent.setAction(Intent.ACTION_SEND);
        // The GPX file is shared with the text/plain type.
        intent.setType("text/plain");

        String title = context.getResources().getString(R.string.file_share);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
