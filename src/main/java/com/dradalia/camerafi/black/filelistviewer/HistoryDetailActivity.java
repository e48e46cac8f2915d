/*
 * Shows the details of one recorded trip that arrive as Intent extras: the date, address,
 * distance, time, average speed and calories, a video thumbnail and the GPX route drawn on a map.
 * onCreate reads the extras, fills the views, starts a worker thread that loads the thumbnail and
 * wires the share, delete and play buttons. When the map is ready, onMapReady posts
 * drawRouteMessage to messageHandler, which calls drawRoute to add the route as red line segments.
 * Play and share build the same video path from the storage root, FileListViewActivity.mode and
 * displayName. Delete removes nothing here: it hands the file name back to the caller with
 * RESULT_OK.
 */
package com.dradalia.camerafi.black.filelistviewer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dradalia.camerafi.black.BaseActivity;
import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;

import java.io.File;
import java.text.ParseException;
import java.util.List;

import org.w3c.dom.DOMException;

import unnamed.AppFlags;
import unnamed.AppUtils;
import unnamed.RecordingUtils;
import unnamed.FileUtils;
import unnamed.MediaListFiles;
import unnamed.GpxFile;
import unnamed.MapController;

public class HistoryDetailActivity extends BaseActivity implements OnMapReadyCallback {
	/**
	 * Shared application preferences.
	 */
	AppFlags preferences;

	/**
	 * Message code that triggers drawing the route.
	 */
	final int drawRouteMessage = 0;

	/**
	 * Split on spaces in onCreate; only the first token is shown in dateView.
	 */
	String dateTime;
	
	String ridingAddress;
	
	/**
	 * Set from the "thumbnail" parcelable extra; the thumbnail view is filled instead from the
	 * MediaStore mini thumbnail loaded in onCreate.
	 */
	Bitmap thumbnail;

	/**
	 * Total distance covered.
	 */
	double totalDistance;
	
	/**
	 * Total time elapsed.
	 */
	long totalTime;
	
	/**
	 * Average speed achieved.
	 */
	double avgSpeed;

	/**
	 * Are we using kph?
	 */
	boolean isKph;
	
	/**
	 * Shown with a "kcal" suffix; its row is hidden when the vehicle type preference is 0.
	 */
	int burnCalorie;
	
	/**
	 * File name of the video, with extension, used for the thumbnail lookup, play, share and the
	 * delete result.
	 */
	String displayName;
	/**
	 * Path of the GPX file that drawRoute reads.
	 */
	String filePath;

	Context context;
	
	/**
	 * Parent scroll view; map touches tell it to stop intercepting events so the map can pan
	 * inside it.
	 */
	ScrollView detailScrollView;
	MapController mapHelper;
	/**
	 * Created at the end of onCreate; onMapReady posts to it to start drawing the route.
	 */
	Handler messageHandler;
	
	TextView dateView;
	TextView addressView;
	ImageView shareButton;
	ImageView deleteButton;

	ImageView thumbnailView;
	/**
	 * First taken from the "id" extra, then replaced on the worker thread by the MediaStore id
	 * found for displayName.
	 */
	long recordingId = 0;
	
	public HistoryDetailActivity() {
		this.thumbnail = null;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		context = this;
		preferences = new AppFlags(HistoryDetailActivity.this);

		setupActionBar(getString(R.string.gpx_filelist));
		// The map sits inside this scroll view, so without the touch listener below the scroll
		// view would take vertical drags away from the map.
		detailScrollView = (ScrollView)findViewById(R.id.history_detail_scrollView);
		WorkaroundMapFragment mapFragment =
				(WorkaroundMapFragment)getSupportFragmentManager().
						findFragmentById(R.id.detailMap);

		mapFragment.setTouchListener(new WorkaroundMapFragment.TouchListener() {
			@Override
			public void onTouch() {
				detailScrollView.requestDisallowInterceptTouchEvent(true);
			}
		});

		mapHelper = new MapController(this);
		// Registers this activity as the OnMapReadyCallback, so onMapReady fires once the map
		// loads.
		mapHelper.setupMap(R.id.detailMap, this);
		mapHelper.configureMap();
		mapHelper.setLocationEnabled(false);

		Intent intent = getIntent();
		// getExtras() is used without a null check, so the caller must supply these extras.
		filePath = intent.getExtras().getString("filePath");
		ridingAddress = intent.getExtras().getString("ridingAddress");
		totalDistance = intent.getExtras().getDouble("totalDistance");
		totalTime = intent.getExtras().getLong("totalTime");
		avgSpeed = intent.getExtras().getDouble("avgSpeed");
		isKph = intent.getExtras().getBoolean("isKph");
		burnCalorie = intent.getExtras().getInt("burnCalorie");
		recordingId = intent.getExtras().getLong("id");
		displayName =  intent.getExtras().getString("displayName");
		thumbnail = intent.getParcelableExtra("thumbnail");
		dateTime = intent.getExtras().getString("dateTime");
		
		// With no space in dateTime the split gives one element, and dateView keeps its layout
		// text.
		String dateList[] = dateTime.split(" ");
		dateView = (TextView)findViewById(R.id.recordingDate);
		if (dateList != null && dateList.length > 1) {
			dateView.setText(dateList[0]);
		}
		
		addressView = (TextView)findViewById(R.id.recordingAddress);
		addressView.setText(ridingAddress);
		
		
		shareButton = (ImageView)findViewById(R.id.imageViewShare);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareVideo(displayName);
			}
		});

		deleteButton = (ImageView)findViewById(R.id.imageViewDelete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDelete(displayName);
			}
		});

		thumbnailView = (ImageView)findViewById(R.id.img);
		// Placeholder that stays if the worker thread finds no thumbnail.
		thumbnailView.setImageResource(R.drawable.no_thumbnail_video);

		RelativeLayout playButton = (RelativeLayout)findViewById(R.id.play_btn);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String storageRoot = RecordingUtils.getStorageRoot(context, true);
				// Builds the path the same way as shareVideo(), so play and share open the same file.
				String videoPath = MediaListFiles.buildPath(MainActivity.cameraFiBlackBoxName + "/" + "video", FileListViewActivity.mode, storageRoot) + "/" + displayName;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				File videoFile = new File(videoPath);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.setDataAndType(FileProvider.getUriForFile(
							getApplicationContext(),
							"com.dradalia.camerafi.black.provider",
							videoFile),
							"video/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
				}
				startActivity(intent);
			}
		});
		// Carries the bitmap from the worker thread to the thread that owns the views, because
		// views must not be changed from a background thread.
		Handler thumbnailHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				thumbnailView.setImageBitmap((Bitmap)msg.obj);
			}
		};
		Thread videoThread = new Thread() {
			@Override
			public void run() {
				// The MediaStore lookup and thumbnail decode run off the UI thread.
				recordingId = FileUtils.findMediaId(context, displayName, true);
				Bitmap bitmap  = MediaStore.Video.Thumbnails.getThumbnail(
						getContentResolver(),
						recordingId,
						MediaStore.Video.Thumbnails.MINI_KIND,
						null);
				if (bitmap == null) return;
				Message msg = thumbnailHandler.obtainMessage(1, bitmap);
				thumbnailHandler.sendMessage(msg);
			}
		};
		videoThread.start();

		TextView totalDistanceTextView = (TextView)findViewById(R.id.textView_detail_totalDistance);
		// totalDistance is in metres. For example, 1234.5 is shown as truncateDecimal(1.2345, 1)
		// plus "km", and 850.0 is shown as truncateDecimal(850.0, 1) plus "m".
		if(totalDistance >= 1000.0){
			totalDistanceTextView.setText(AppUtils.truncateDecimal(totalDistance/1000, 1) + "km");
		}else{
			totalDistanceTextView.setText(AppUtils.truncateDecimal(totalDistance, 1) + "m");
		}

		String formattedTime = AppUtils.formatSecondsHms(totalTime);
		TextView timeTextView = ((TextView) findViewById(R.id.textView_detail_totalTime));
		timeTextView.setText(formattedTime);
		
		TextView speedTextView = ((TextView) findViewById(R.id.textView_detail_avgspeed));
		// isKph only picks the unit label; avgSpeed is shown as received, with no conversion.
		if (isKph) {
			speedTextView.setText(AppUtils.truncateDecimal(avgSpeed, 1) + "km/h");
		} else {
			speedTextView.setText(AppUtils.truncateDecimal(avgSpeed, 1) + "mi/h");
		}

		((TextView) findViewById(R.id.textView_detail_calorie)).setText(String.format("%d", burnCalorie) + "kcal");

		LinearLayout linearLayoutCalorie = (LinearLayout)findViewById(R.id.linear_layout_calorie);
		if(preferences.getVehicleType() == 0){
			linearLayoutCalorie.setVisibility(View.GONE);
		}
		
		// Drawing waits for onMapReady, which posts drawRouteMessage here so drawRoute runs on the main
		// thread.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				// Message codes other than drawRouteMessage are ignored.
				if(message.what == drawRouteMessage) {
					drawRoute(filePath);
				}
			}
		};
	}

	/**
	 * Handles the action bar home button.
	 *
	 * @param item
	 *            - menu item selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			   onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads the GPX points and moves the camera to the first point at zoom 14. Each later point
	 * adds a two-point segment from the point before it, so n points give n−1 polylines, one point
	 * only moves the camera, and an empty list draws nothing. Any exception is logged, and
	 * segments already added stay on the map.
	 */
	public void drawRoute(String filePath) {
		File gpxFile = new File(filePath);
		List<Location> locations = null;
		try {
			locations = GpxFile.readGpx(gpxFile);
			for (int i = 0; i < locations.size(); i++) {
				if(i==0) {
					LatLng latLng = new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude());
					mapHelper.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0F));
				}
				if(i>0) {
					PolylineOptions polyOptions = new PolylineOptions().add(
							new LatLng(locations.get(i - 1).getLatitude(), locations.get(i - 1).getLongitude()),
							new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude()))
							.width(8.0F).color(Color.RED);
					mapHelper.getMap().addPolyline(polyOptions);
				}
			}
		} catch (DOMException e) {
			e.printStackTrace();
			Log.d("bmw", "DOMException e: " + e.getMessage());
		} catch (ParseException e) {
			e.printStackTrace();
			Log.d("bmw", "ParseException e: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("bmw", "Exception e: " + e.getMessage());
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Draws by posting to messageHandler rather than calling drawRoute directly, so drawRoute
		// runs from the handler's message loop.
		messageHandler.sendEmptyMessage(drawRouteMessage);
	}

	/**
	 * Deletes nothing itself: OK returns the name as the "file_name" extra with RESULT_OK and
	 * closes the activity, and Cancel just dismisses the dialog.
	 */
	private void confirmDelete(String fileNameWithExtension) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.delete_file))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								Intent intent = new Intent();
								intent.putExtra("file_name", fileNameWithExtension);
								setResult(RESULT_OK, intent);
								finish();
							}
						})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Shares the video file with the given name.
	 *
	 * @param fileNameWithExtension
	 *            - filename of the video file
	 */
	private void shareVideo(String fileNameWithExtension) {
		// Must resolve the same path as the play button, or share and play would refer to
		// different files.
		String videoBasePath = RecordingUtils.getStorageRoot(this, true);
		String fileNameWithExtensionWithFullPath = MediaListFiles.buildPath(MainActivity.cameraFiBlackBoxName + "/" + "video", FileListViewActivity.mode, videoBasePath) + "/" + fileNameWithExtension;

		File fileToShare = new File(fileNameWithExtensionWithFullPath);
		Intent intent = new Intent();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.putExtra(Intent.EXTRA_STREAM,
					FileProvider.getUriForFile(this.getApplicationContext(), "com.dradalia.camerafi.black.provider", fileToShare));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToShare));
		}
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("video/mp4");
		// The chooser lets the user pick the target app for the ACTION_SEND stream of type
		// video/mp4.
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.file_share)));
	}

	/**
	 * Converts meters per second to kilometers per hour.
	 */
	public int calculateSpeedKph(long distanceMeters, long elapsedSeconds) {
		// Computes metres per second, times 3600, divided by 1000, then truncates to an int. For
		// example, 5000 m in 1200 s gives 4.1667 m/s, which becomes 15.0 and then 15. With zero
		// seconds the float division gives Infinity, which casts to Integer.MAX_VALUE, or NaN when
		// the distance is also 0, which casts to 0.
		return (int) ((float) distanceMeters / elapsedSeconds * 60.0F * 60.0F / 1000.0F);
	}
}
