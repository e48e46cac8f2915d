/*
 * Lists recorded videos in groups by date and pairs them with GPX ride summaries, loading a page
 * at a time off the main thread. A thread started in onCreate lists the video and GPX files,
 * builds the first page into the pending lists and sends message 0. Later, when scrolling stops at
 * the bottom, another page is built and message 1 is sent. The handler moves the pending items,
 * group counts and titles into the loaded lists the adapter reads, while busy keeps a second page
 * from being built at the same time. Tapping a child opens the detail screen, whose delete result
 * is routed back to the adapter; the drawer offers share and delete for one item.
 */
package com.dradalia.camerafi.black.filelistviewer;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradalia.camerafi.black.BaseActivity;
import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.ui.CustomSlidingDrawer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.w3c.dom.DOMException;

import unnamed.AppUtils;
import unnamed.RecordingUtils;
import unnamed.GpsManager;
import unnamed.GpxFile;
import unnamed.MediaListFiles;
import unnamed.MediaListItem;
import unnamed.VideoFileListAdapter;
import unnamed.VideoItem;
import unnamed.VideoItemListener;

/**
 * Video List Viewer.
 */
public class FileListViewActivity extends BaseActivity implements VideoItemListener {
	/**
	 * Passed to MediaListFiles.buildPath when loadVideoList builds the video path; because it is
	 * static, it must be set before the loader thread runs.
	 */
	public static int mode;
	/**
	 * Request code for the detail screen; onActivityResult deletes the named video only for this
	 * code together with RESULT_OK.
	 */
	private static final int REQUEST_DELETE = 10001;

	/**
	 * Set by loadVideoList; when false, the single group is titled with the not-found text instead
	 * of a date and count.
	 */
	public static boolean hasVideos = false;
	public static String buildDate = "181116";


	String videoDirPath = MainActivity.cameraFiBlackBoxName + "/video";
	String gpxDirPath = MainActivity.cameraFiBlackBoxName + "/gpx";
	ArrayList<String> videoNames = new ArrayList<String>();
	ArrayList<MediaListItem> fileEntries;
	ListView listView;
	String videoExtension = ".mp4";
	/**
	 * Set on the UI thread when a page load starts and cleared by the handler, or by the loader
	 * thread when no page remains; it is volatile because both threads touch it.
	 */
	volatile boolean busy = false;
	/**
	 * Sorted newest first by loadVideoList; when this is null or empty, loadGpxItems adds a
	 * placeholder item for each group.
	 */
	File[] gpxFiles;
	
    private CustomSlidingDrawer slidingDrawer;
	private FileListDrawerView drawerView;
	private ExpandableListView expandableListView;
	private VideoFileListAdapter adapter;
	private RelativeLayout progressLayout;


    /**
     * Fixed rider weight used by the calorie lookup in loadGpxItems.
     */
    int weightKg = 60;
    // average speed threshold and calorie factor per kg per minute
    double[][] metTable = {
            {13.0, 0.065},
            {16.0, 0.0783},
            {19.0, 0.0783},
            {22.0, 0.0783},
            {24.0, 0.0783},
            {26.0, 0.0783},
            {27.0, 0.0783},
            {29.0, 0.0783},
            {31.0, 0.0783},
            {32.0, 0.0783},
            {34.0, 0.0783},
            {37.0, 0.0783},
            {40.0, 0.0783}
    };


	/**
	 * Wires the views and listeners, then starts the first load on a background thread; the list
	 * gets no adapter until message 0 arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_list_view);
		keepScreenOn();
		setupActionBar(getString(R.string.gpx_filelist));

        slidingDrawer = findViewById(R.id.activity_file_list_sliding_drawer);
        progressLayout = findViewById(R.id.progressBarIntroLayout);
		drawerView = findViewById(R.id.activity_file_list_drawer_view);
		drawerView.setVideoItemListener(this);

        expandableListView = findViewById(R.id.filelist);
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last visible row reaches the end, e.g. first 10 + visible 8 >=
				// total 18; an empty list never counts as the bottom.
				atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				// Any scroll closes an open drawer, because its stored item and group position
				// belong to the row tapped earlier.
				if (slidingDrawer.isOpened()) slidingDrawer.close();
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// The next page loads only when scrolling stops at the bottom, after the first
				// load, and while no load is running (busy is set here, before the progress layout
				// shows, and cleared when the page is shown or there is none).
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom && !firstLoad && progressLayout.getVisibility() == View.INVISIBLE && !busy) {
					busy = true;
					new Thread() {
						@Override
						public void run() {
							// loadedItems counts the committed items, which equals the index where
							// the next page starts.
							if(loadedItems.size() < fileEntries.size()) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {

										try {
											progressLayout.setVisibility(View.VISIBLE);
											getWindow().setFlags(
													WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
													WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
										}catch (Exception e) {

										}

									}
								});
								// Builds the next page into the pending lists on this thread;
								// message 1 then commits it on the UI thread.
								loadVideoItems(nextIndex);
								Message uiMessage = new Message();
								uiMessage.what = 1;
								uiHandler.sendMessage(uiMessage);
							} else {
								// No page remains and no message will reach the handler, so the
								// flag is cleared here.
								busy = false;
							}
						}
					}.start();
				}
			}
		});
        // Set before the loader thread starts, because loadVideoList and the posted runnables go
        // through this static reference.
        activity = this;
		new Thread() {
			@Override
			public void run() {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progressLayout.setVisibility(View.VISIBLE);
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						}catch (Exception e) {

						}
					}
				});

				// The file lists and fileEntries must exist before the first page, starting at
				// nextIndex 0, is built from them.
				loadVideoList();
				loadVideoItems(nextIndex);
				Message message = new Message();
				message.what = 0;
				uiHandler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * Runs on the loader thread; it fills videoNames and fileEntries from the video directory and
	 * lists the GPX directory, but builds no items.
	 */
	private void loadVideoList() {
		String dir = RecordingUtils.getStorageRoot(activity, true);
		videoPath = MediaListFiles.buildPath(videoDirPath, mode, dir);
		String[] videos = MediaListFiles.listFileNamesSorted(videoPath, videoExtension);
		if (videos != null && videos.length > 0) {
			Collections.addAll(videoNames, videos);
			hasVideos = true;
		} else {
			// A single placeholder name keeps videoNames non-empty, and the closing step in
			// loadVideoItems reads it as the group title.
			videoNames.add(getResources().getString(R.string.video_not_found));
			hasVideos = false;
		}

		// Reverses the order returned by listFileNamesSorted; grouping in loadVideoItems needs
		// names with the same prefix to lie next to each other.
		Collections.reverse(videoNames);  // reverse order
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mode == 1) {
			fileEntries = MediaListFiles.createItems(activity, videoNames, true, hasVideos);
		} else {
			fileEntries = MediaListFiles.createItems(activity, videoNames, true, hasVideos);
		}

		// GPX files are looked up under the external storage root, not under the root used for the
		// videos.
		gpxPath = getExternalPath(gpxDirPath);
		gpxFiles = listGpxFiles(gpxPath);
		if (gpxFiles != null && gpxFiles.length > 0) {
			// Sorts by modified time, newest first; equal times keep their listed order, since
			// Arrays.sort on objects is stable.
			Arrays.sort(gpxFiles, new Comparator<File>() {
				public int compare(File file1, File file2) {

					if (file1.lastModified() > file2.lastModified()) {
						return -1;
					} else if (file1.lastModified() < file2.lastModified()) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		}
	}

    private ArrayList<VideoItem> loadedItems = new ArrayList<>();
	private ArrayList<VideoItem> loadedGpxItems = new ArrayList<>();
	/**
	 * The pending lists hold a page built on a loader thread until the handler moves it into the
	 * loaded lists the adapter shows.
	 */
	private ArrayList<VideoItem> pendingItems = new ArrayList<>();
	private ArrayList<VideoItem> pendingGpxItems = new ArrayList<>();
	private boolean atBottom = false;
	private boolean firstLoad = true;

	/**
	 * Entry g is the number of loadedItems in group g, in order; deleteVideo and the carried-count
	 * logic rely on the two lists staying aligned.
	 */
	private ArrayList<Integer> groupCounts = new ArrayList<>();
	private ArrayList<String> groupTitles = new ArrayList<>();
	private ArrayList<Integer> pendingGroupCounts = new ArrayList<>();
	private ArrayList<String> pendingGroupTitles = new ArrayList<>();

	String videoPath = "";
	String gpxPath = "";
	private int scrollIndex = 0;
	private int nextIndex = 0;

    private int groupSize = 0;
	/**
	 * Positive only while a group cut off at the 20-item cap waits for its continuation.
	 */
	private int groupTotal = 0;
	String currentGroupTitle = "";
	private int gpxStartIndex = 0;
	/**
	 * Merged title and count that message 1 applies to the last committed group; null when nothing
	 * is waiting.
	 */
	private String carriedGroupTitle = null;
	private int carriedGroupCount = 0;

	/**
	 * Builds items from fileEntries, starting at startIndex, into the pending lists, grouping runs
	 * of names that share the prefix before the first underscore. Each group is titled with the
	 * date of its first file. A page ends when a group closes while more than 6 items are loaded
	 * or pending, or when a group reaches 20 items. Example: prefixes A×3, B×5, C×2 give groups
	 * (3) and (5) with nextIndex 8, and the next call adds group (2).
	 */
	private void loadVideoItems(int startIndex) {
		String prevPrefix = "";
		for (int i = startIndex; i < fileEntries.size(); i++) {
			final MediaListItem item = fileEntries.get(i);
			VideoItem videoItem = new VideoItem();

			File file = new File(videoPath + "/" + item.displayName);
			Date fileDate = new Date(file.lastModified());
			String rawInfo = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(fileDate);
			long durationSec = getVideoDurationSec(file);
			// The modified time is taken as the end of recording, so the start is that time minus
			// the duration; e.g. 10:05 with 300 s gives "10:00 ~ 10:05".
			long startTimeInMillisecond = (file.lastModified() - (1000 * durationSec));
			Date startDate = new Date(startTimeInMillisecond);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

			videoItem.setRecordingDate(simpleDateFormat.format(startDate) + " ~ " + simpleDateFormat.format(new Date(file.lastModified())));
			videoItem.setDuration(durationSec);

			videoItem.setMediaId(item.mediaId);
			videoItem.setFileName(item.displayName);
			videoItem.setAddressResolved(item.thumbnailLoaded);
			videoItem.setThumbnail(item.thumbnail);

			videoItem.setRawInfo(rawInfo);

			// name[0] is the grouping key and also picks which GPX files loadGpxItems pairs with
			// this group.
			String[] name = item.displayName.split("_");
			if (!(prevPrefix.equals(name[0]))) {
				// The first entry of a call closes no group, because the previous call already
				// closed its group before it stopped.
				if (i == startIndex && loadedItems.size() + pendingItems.size() != fileEntries.size()) {
				} else {
					// A positive groupTotal is carried over from a group closed at the 20-item
					// cap. The new size is added to it, and message 1 rewrites the last committed
					// title and count with the carried ones instead of a new group being added.
					if(groupTotal > 0) {
						groupTotal = groupTotal + groupSize;
						carriedGroupTitle = currentGroupTitle + " (" + groupTotal + ")";
						carriedGroupCount = groupTotal;
					} else {
						groupTotal = groupTotal + groupSize;
						pendingGroupTitles.add(currentGroupTitle + " (" + groupSize + ")");
						pendingGroupCounts.add(groupSize);
					}

					groupTotal = 0;
					groupSize = 0;
					// The page stops only at a group boundary, so this limit never splits a group;
					// nextIndex points at the entry that opens the next group.
					if (loadedItems.size() + pendingItems.size() > 6) {
						nextIndex = i;
						break;
					}
				}
				if(rawInfo != null) {
					currentGroupTitle = rawInfo.split(" ")[0];
				}
				// GPX items are loaded once per group, when the group opens, including a group
				// continued after the 20-item cap.
				loadGpxItems(gpxStartIndex, name[0]);
				groupSize++;
				prevPrefix = name[0];
				pendingItems.add(videoItem);

			} else if (groupSize < 20) {
				groupSize++;
				pendingItems.add(videoItem);
			} else {
				// At the 21st entry with the same prefix, the group is closed at 20 and the page
				// ends. groupTotal keeps that size, so the continuation in the next call is merged
				// into it, e.g. 20 then 5 more give "(25)".
				if(groupTotal > 0) {
					groupTotal = groupTotal + groupSize;
					carriedGroupTitle = currentGroupTitle + " (" + groupTotal + ")";
					carriedGroupCount = groupTotal;
				} else {
					groupTotal = groupTotal + groupSize;
					pendingGroupTitles.add(currentGroupTitle + " (" + groupSize + ")");
					pendingGroupCounts.add(groupSize);
				}
				// Points at the entry that did not fit, so the next call builds it first.
				nextIndex = i;
				groupSize = 0;
				break;
			}
		}

		// Once every entry is loaded or pending, the open last group is closed here. For example,
		// 3 items give "<date> (3)"; a count carried over from the 20-item cap is merged as at a
		// prefix change. With no videos the group is titled with the no-video name.
		if(loadedItems.size() + pendingItems.size() == fileEntries.size()) {

			if(groupTotal > 0) {
				groupTotal = groupTotal + groupSize;
				carriedGroupTitle = currentGroupTitle + " (" + groupTotal + ")";
				carriedGroupCount = groupTotal;
				groupTotal = 0;
			} else {
				// Without videos, the title is the not-found text from videoNames instead of a
				// date and count.
				currentGroupTitle = hasVideos ? currentGroupTitle + " (" + groupSize + ")" : videoNames.get(0);
				pendingGroupTitles.add(currentGroupTitle);
				pendingGroupCounts.add(groupSize);
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int menuId = item.getItemId();
		switch (menuId) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only files whose prefix matches videoPrefix are added. gpxStartIndex moves past each added or
	 * failed file, so later calls scan from there. With no GPX files, one placeholder item is
	 * added per call.
	 */
	private void loadGpxItems(int gpxStartIndex, String videoPrefix) {
		// Each matching file gets distance, duration, average speed, calories and start and end
		// addresses from its track points; a file with no points is still added, with only its
		// path and name.
		if(gpxFiles !=null && gpxFiles.length > 0) {
			for (int i = gpxStartIndex; i < gpxFiles.length; i++) {
				VideoItem gpxItem = new VideoItem();
				try {
					File file = gpxFiles[i];

					gpxItem.setGpxSummary(file.getPath());
					gpxItem.setFileName(file.getName());

					// Files that do not match are neither added nor marked as passed, so one
					// listed before the last added file is never scanned again by a later call.
					if (file.getName() == null || !(videoPrefix.equals(file.getName().split("_")[0]))) {

						continue;
					}

					List<Location> listLocation = GpxFile.readGpx(file);
					if (listLocation != null && listLocation.size() > 0) {

						double distance = 0;

						for (int j = 0; j < listLocation.size(); j++) {
							if (j > 0) {
								// Sums Location.distanceTo, in meters, over consecutive points; a
								// single point gives 0.
								distance += listLocation.get(j - 1).distanceTo(listLocation.get(j));
							}
						}

						gpxItem.setDistance(distance);

						long duration = 0;
						if (listLocation.size() > 1) {
							// Seconds between the first and last timestamps; with one point,
							// duration stays 0 and is not set on the item.
							duration = (listLocation.get(listLocation.size() - 1).getTime() - listLocation.get(0).getTime()) / 1000;
							gpxItem.setDuration(duration);
						}

						// The distance is truncated to whole meters before the conversion.
						final double averageSpeed = AppUtils.toKilometersPerHour((long) distance, duration);

						android.util.Log.d("fileview", "listLocation.get(0).getProvider(): " + listLocation.get(0).getProvider());
						// A provider containing "mph" marks a track recorded in miles. Visible is
						// cleared, which the detail intent passes as isKph, and the stored speed
						// is converted with the km-to-mile factor.
						if (listLocation.get(0).getProvider().contains("mph")) {
							gpxItem.setVisible(false);
							gpxItem.setAverageSpeed(averageSpeed * 0.62137119);
						} else {
							gpxItem.setAverageSpeed(averageSpeed);
						}

						// the first row whose speed threshold is above the average speed applies
						for (int j = 0; j < metTable.length; j++) {
							// The lookup uses the unconverted speed. For example, 15 picks the
							// 16.0 row: 0.0783 × 60 kg = 4.698 kcal per minute, times 30 whole
							// minutes for 1800 s, gives 140. Speeds of 40 or more match no row and
							// leave the count unset.
							if (averageSpeed < metTable[j][0]) {
								double kcalPerMinute = metTable[j][1] * weightKg;
								gpxItem.setPointCount((int) (kcalPerMinute * (duration / 60)));
								break;
							}
						}

						// Start and end addresses come from the first and last points and are
						// looked up through GpsManager on this loader thread.
						Location locationStart = listLocation.get(0);
						gpxItem.setStartAddress(GpsManager.getAddressFromLocation(activity, locationStart.getLatitude(), locationStart.getLongitude()));
						Location locationEnd = listLocation.get(listLocation.size() - 1);
						gpxItem.setEndAddress(GpsManager.getAddressFromLocation(activity, locationEnd.getLatitude(), locationEnd.getLongitude()));

					}

				} catch (DOMException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The field, not the parameter of the same name, is updated, so later groups
				// resume scanning after this file.
				this.gpxStartIndex = i + 1;
				pendingGpxItems.add(gpxItem);
			}

		} else {
			// Placeholder whose riding address is the no-recorded-file text; the child click
			// handler matches that text and ignores the tap.
			VideoItem gpxItem = new VideoItem();
			gpxItem.setRidingAddress(getResources().getString(R.string.no_recorded_file));
			gpxItem.setFileName(getResources().getString(R.string.no_recorded_file));
			gpxItem.setDistance(0);
			gpxItem.setDuration(0);
			gpxItem.setAverageSpeed(0);
			gpxItem.setPointCount(0);
			gpxItem.setGpxSummary("");
			gpxItem.setFile(null);
			pendingGpxItems.add(gpxItem);

		}

	}

	/**
	 * Returns null when the path is not a directory; listFiles itself returns null on an I/O
	 * error.
	 */
	public File[] listGpxFiles(String path) {
		File directory = new File(path);

		// get all the files from a directory
		if (directory.isDirectory()) {
			return directory.listFiles();
		}
		return null;
	}

	public String getExternalPath(String gpxDirPath) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + gpxDirPath;
	}

	/**
	 * Returns whole seconds from the duration in milliseconds, e.g. 90500 gives 90; any failure,
	 * including a missing duration value, gives 0.
	 */
	public long getVideoDurationSec(File file) {
		long duration = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(this, Uri.fromFile(file));
			duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			android.util.Log.d("fileview", "getDurationSec getDurationSec getDurationSec getDurationSec getDurationSec e: " + e.getMessage());
		} finally {
			try {
				// The retriever is released even after a failure; errors from release are ignored.
				retriever.release();
			} catch (Exception e) {
			}
		}
		return duration / 1000;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_DELETE:
				if (RESULT_OK == resultCode) {
					// The file name comes from the "file_name" extra; deleteVideo looks it up
					// among the loaded items.
					final String fileName = data.getStringExtra("file_name");
					deleteVideo(fileName);
				}
				break;
		}
	}

    /**
     * Deletes the video and the .gpx with the same base name, e.g. "a_1.mp4" and "a_1.gpx",
     * through the adapter, which also updates the count and title of the item's group.
     */
    private void deleteVideo(String fileName) {
		int first = 0;
		// Group g covers the loadedItems indices from first to first + count - 1, e.g. counts [3,
		// 5] put group 1 at indices 3 to 7. Only the first match is passed on, and a name not yet
		// loaded does nothing.
		for (int group = 0; group < groupCounts.size(); first += groupCounts.get(group++)) {
			for (int i = first; i < first + groupCounts.get(group); i++) {
				if (fileName.equals(loadedItems.get(i).fileName)) {
					adapter.deleteVideo(group, loadedItems.get(i));
					return;
				}
			}
		}
    }
	/**
	 * Static reference set in onCreate and used from the background threads, loadVideoList and
	 * commitPendingItems.
	 */
	static Activity activity;

    /**
     * Message 0 finishes the first load and creates the adapter; message 1 applies a count carried
     * over from the 20-item cap and appends a later page. Both hide the progress layout, restore
     * touch and let the next page load.
     */
    public Handler uiHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	// INVISIBLE rather than GONE, because the scroll listener checks for INVISIBLE before
        	// it starts another page.
        	progressLayout.setVisibility(View.INVISIBLE);
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        	busy = false;
			switch (msg.what) {
				case 0: {
					// Commits the first page and creates the adapter, which must exist before
					// setAdapter below.
					commitPendingItems();
					expandableListView.setAdapter(adapter);
					expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
							final VideoItem item = (VideoItem) adapter.getChild(groupPosition, childPosition);
							// Null items and the no-GPX placeholder open nothing.
							if (item == null) {
								return false;
							}

							if(item.getRidingAddress().equals(getResources().getString(R.string.no_recorded_file)))
								return false;

							Intent intent = new Intent(FileListViewActivity.this, HistoryDetailActivity.class);
							intent.putExtra("filePath", item.getGpxSummary());
							intent.putExtra("ridingAddress", item.getRidingAddress());
							intent.putExtra("totalDistance", item.getDistance());
							intent.putExtra("totalTime", item.getDuration());
							double averageSpeed = item.getAverageSpeed();
							// A NaN average is sent as 0.0.
							if(Double.isNaN(averageSpeed))
								intent.putExtra("avgSpeed", 0.0);
							else
							   intent.putExtra("avgSpeed", item.getAverageSpeed());
							// False for tracks recorded in mph, as set in loadGpxItems.
							intent.putExtra("isKph", item.isVisible());
							intent.putExtra("burnCalorie", item.getPointCount());
							intent.putExtra("id", item.getMediaId());
							intent.putExtra("displayName", item.getFileName());
							intent.putExtra("thumbnail", item.getThumbnail());
							intent.putExtra("dateTime", item.getRawInfo());
							// Opened for a result so that a delete confirmed on the detail screen
							// comes back through onActivityResult.
							FileListViewActivity.this.startActivityForResult(intent, REQUEST_DELETE);
							return false;
						}
					});
					// Expands every group of the first page; firstLoad is cleared only afterwards,
					// so paging cannot start before the adapter is set.
					expandNewGroups();
					firstLoad = false;
					break;
				}

				case 1: {
					// The carried group continues the last committed group, so its title and count
					// are replaced in place before new groups are appended; otherwise the
					// continuation items would sit under an outdated count.
					if (carriedGroupTitle != null) {
						groupTitles.set(groupTitles.size() - 1, carriedGroupTitle);
						groupCounts.set(groupCounts.size() - 1, carriedGroupCount);
						carriedGroupTitle = null;
					}
					loadedItems.addAll(pendingItems);
					loadedGpxItems.addAll(pendingGpxItems);
					groupCounts.addAll(pendingGroupCounts);
					groupTitles.addAll(pendingGroupTitles);
					pendingItems.clear();
					pendingGpxItems.clear();
					pendingGroupCounts.clear();
					pendingGroupTitles.clear();

					// The adapter is not rebuilt; notifyDataSetChanged is relied on to show the
					// appended items.
					adapter.notifyDataSetChanged();
					expandNewGroups();
					break;
				}
			}
		}
    };

	private int expandedGroupCount = 0;
	/**
	 * Expands only the groups appended since the last call, e.g. going from 2 groups to 3 expands
	 * index 2; a carried group changed in place was already expanded.
	 */
	private void expandNewGroups() {
		for (int groupIndex = expandedGroupCount; groupIndex < groupCounts.size(); groupIndex++) {
			expandableListView.expandGroup(groupIndex);
		}
		expandedGroupCount = groupCounts.size();
	}

	/**
	 * Stores the row's group and item in the drawer before opening it, so the drawer's buttons act
	 * on that item.
	 */
	@Override
	public void onDeleteClicked(int groupPosition, VideoItem fileDetailItem) {
		drawerView.setGroupPosition(groupPosition);
		drawerView.setFileDetailItem(fileDetailItem);
		slidingDrawer.open();
		
	}
	
	@Override 
	public void onShareVideoClicked(VideoItem fileDetailItem) {
		slidingDrawer.close();
		adapter.shareVideo(fileDetailItem);
	}
	
	@Override
	public void onShareGpxClicked(VideoItem fileDetailItem) {
		slidingDrawer.close();
		try {
			adapter.shareGpx(fileDetailItem);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Reached from the drawer's delete button; the adapter deletes using the group position stored
	 * when the drawer was opened.
	 */
	@Override 
	public void onDeleteConfirmed(int groupPosition, VideoItem fileDetailItem) {
		slidingDrawer.close();
		adapter.confirmDelete( groupPosition, fileDetailItem);
	}

	/**
	 * Moves the first page from the pending lists into the loaded lists and builds the adapter
	 * over the loaded lists; it runs from message 0.
	 */
	private void commitPendingItems() {

		loadedItems.addAll(pendingItems);
		loadedGpxItems.addAll(pendingGpxItems);
		groupCounts.addAll(pendingGroupCounts);
		groupTitles.addAll(pendingGroupTitles);
		pendingItems.clear();
		pendingGpxItems.clear();
		pendingGroupCounts.clear();
		pendingGroupTitles.clear();

		adapter = new VideoFileListAdapter(activity, loadedItems, loadedGpxItems, groupCounts, groupTitles, this);
	}

}
