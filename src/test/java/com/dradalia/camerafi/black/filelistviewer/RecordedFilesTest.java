/*
 * Builds two days of recordings on the emulated storage before each test. It then drives the
 * recordings list, trip detail, media list, CSV list, viewer and native ad screens, and checks
 * what they show, share and delete. record writes an empty video with a chosen modification time
 * and, when given a unit, a three-fix track beside it; touch and time set the times the lists sort
 * and group by. adapterOf polls until the list has its adapter, and row builds a fresh child view
 * for a day and index. confirm presses the latest dialog's positive button and drains the main
 * looper, so the deletion it starts has run before the assertions.
 */
package com.dradalia.camerafi.black.filelistviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradalia.ad.NativeAdActivity;
import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.ViewerPageActivity;
import com.dradalia.camerafi.file_list.FileListActivity;
import com.dradalia.camerafi.file_list2.MediaFileListActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

import unnamed.AppFlags;
import unnamed.FileItem;
import unnamed.EngineTestSupport;
import unnamed.GpxFile;
import unnamed.MediaListItem;
import unnamed.OverlaysTest;
import unnamed.VideoFileListAdapter;
import unnamed.VideoItem;

/**
 * The recorded-file screens: the recordings list by day with each trip's figures, sharing and
 * deleting, the trip detail with its route, the media and CSV lists and the viewer pages.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedFilesTest {
    /**
     * Every URI handed to another app, to play or to share, is expected to start with this content
     * provider prefix rather than be a file path.
     */
    private static final String PROVIDER = "content://com.dradalia.camerafi.black.provider/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Videos live under the public DCIM folder and tracks under the external storage root, so
     * deleting one recording has to reach two separate folders.
     */
    private final File videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraFiBlackBox/video");
    private final File tracks = new File(Environment.getExternalStorageDirectory(), "CameraFiBlackBox/gpx");

    /**
     * Two days of recordings, newest last: a 10-minute kph trip of 2.2 km, one with no track, a
     * 10-minute mph trip of 1.1 km and an emergency clip with a kph track.
     */
    @Before
    public void recordings() throws Exception {
        OverlaysTest.forgetEarlierOverlays();
        // A static field keeps its value between tests in the same process, so it is reset here
        // and every list opens in the same mode.
        FileListViewActivity.mode = 0;
        // Names sort by time and the mtime puts each video into a day; step 0.01 spreads 3 fixes
        // over 0.02 degrees of latitude, about 2.2 km, and 0.005 gives about 1.1 km.
        record("20240101_100000", "2024-01-01 10:15", 0.01, "_kph");
        // A null unit writes no track, so this row is expected to have no address and a zero
        // distance.
        record("20240101_110000", "2024-01-01 11:15", 0, null);
        record("20240102_090000", "2024-01-02 09:15", 0.005, "_mph");
        record("20240102_100000_emergency", "2024-01-02 10:15", 0.01, "_kph");
    }

    @Test
    public void galleryButtonListsRecordingsByDayWithTheirTrackFigures() throws Exception {
        MainActivity main = EngineTestSupport.startMain().get();
        main.findViewById(R.id.imageViewGallery).performClick();
        FileListViewActivity list = Robolectric.buildActivity(FileListViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        VideoFileListAdapter adapter = adapterOf(list);

        // Groups come newest day first, and the number in brackets is that day's row count.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("2024-01-02 (2)", adapter.getGroup(0));
        assertEquals("2024-01-01 (2)", adapter.getGroup(1));
        // Within a day rows are newest first, so (0, 0) is the emergency clip at 10:15 on the
        // second day.
        View emergency = row(list, 0, 0);
        assertEquals("20240102_100000_emergency.mp4", ((VideoItem) adapter.getChild(0, 0)).fileName);
        assertEquals(View.VISIBLE, emergency.findViewById(R.id.emergencyIcon).getVisibility());
        // Two steps of 0.01 degrees of latitude, about 1.11 km each, add up to 2.2 km.
        assertEquals("2.2km", text(emergency, R.id.totaldistance));
        assertTrue(text(emergency, R.id.ridingAddress).contains("~"));
        // (1, 0) is the 11:15 video of the first day, which has no track.
        View untracked = row(list, 1, 0);
        assertEquals("20240101_110000.mp4", ((VideoItem) adapter.getChild(1, 0)).fileName);
        assertEquals(View.INVISIBLE, untracked.findViewById(R.id.emergencyIcon).getVisibility());
        assertEquals(app.getString(R.string.No_address), text(untracked, R.id.ridingAddress));
        assertEquals("0.0m", text(untracked, R.id.totaldistance));
        // (0, 1) is the mph trip, whose 0.01 degrees, about 1.1 km, still shows in km on the list.
        assertEquals("1.1km", text(row(list, 0, 1), R.id.totaldistance));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextDay() throws Exception {
        // Adds three newer days of two untracked videos each, for five days and ten videos in all.
        for (String day : new String[] {"03", "04", "05"}) {
            record("202401" + day + "_100000", "2024-01-" + day + " 10:15", 0, null);
            record("202401" + day + "_110000", "2024-01-" + day + " 11:15", 0, null);
        }
        FileListViewActivity list = Robolectric.buildActivity(FileListViewActivity.class,
                new Intent(app, FileListViewActivity.class)).setup().get();
        VideoFileListAdapter adapter = adapterOf(list);
        // Days 05, 04 and 03 make 6 rows, so the first page also takes day 02 and stops at 4
        // groups and 8 rows.
        assertEquals(4, adapter.getGroupCount());   // a page ends at the first day past 6 rows
        ExpandableListView rows = list.findViewById(R.id.filelist);
        AbsListView.OnScrollListener scroll = shadowOf(rows).getOnScrollListener();
        // First visible 0 and 12 visible of 12 items (4 headers and 8 rows) puts the list at its
        // bottom; going idle there asks for the next page, which brings the fifth day, 2024-01-01.
        scroll.onScroll(rows, 0, 12, 12);
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(EngineTestSupport.waitFor(20000, () -> adapter.getGroupCount() == 5));
        assertEquals("2024-01-01 (2)", adapter.getGroup(4));
    }

    @Test
    public void moreThanTwentyRecordingsOfADayListAsOneGroup() throws Exception {
        // Adds 21 videos on 2024-01-01 at 12:10 through 12:30, which with the two from the setup
        // gives that day 23 rows.
        for (int i = 10; i < 31; i++) record("20240101_12" + i + "00", "2024-01-01 12:" + i, 0, null);
        FileListViewActivity list = Robolectric.buildActivity(FileListViewActivity.class,
                new Intent(app, FileListViewActivity.class)).setup().get();
        VideoFileListAdapter adapter = adapterOf(list);
        assertEquals("2024-01-01 (20)", adapter.getGroup(1));   // a group stops at 20 rows
        ExpandableListView rows = list.findViewById(R.id.filelist);
        // 24 items is 2 headers plus 2 and 20 rows, so this scroll reaches the bottom of the first
        // page.
        shadowOf(rows).getOnScrollListener().onScroll(rows, 0, 24, 24);
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        long end = System.currentTimeMillis() + 20000;
        while (!list.uiHandler.hasMessages(1) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals("2024-01-01 (20)", adapter.getGroup(1));   // the loaded page changes the shown list on the main thread only
        // Once the queued message runs, the first day's group grows to all 23 rows instead of a
        // second group being added for the same day.
        assertTrue(EngineTestSupport.waitFor(20000, () -> "2024-01-01 (23)".equals(adapter.getGroup(1))));
        assertEquals(2, adapter.getGroupCount());
        assertEquals(23, adapter.getChildrenCount(1));
    }

    @Test
    public void aRowReusedBeforeItsThumbnailArrivesKeepsTheThumbnailOfTheVideoItNowShows() throws Exception {
        // not made visible, so the list lays out no rows of its own: only the rows asked for here load thumbnails
        FileListViewActivity list = Robolectric.buildActivity(FileListViewActivity.class,
                new Intent(app, FileListViewActivity.class)).create().start().resume().get();
        VideoFileListAdapter adapter = adapterOf(list);
        ExpandableListView rows = list.findViewById(R.id.filelist);
        // (0, 0) is the emergency clip and (1, 0) the untracked 11:15 video of the first day.
        VideoItem shown = (VideoItem) adapter.getChild(0, 0);
        VideoItem late = (VideoItem) adapter.getChild(1, 0);
        Bitmap own = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Thumbnails made from here on are this 2x2 bitmap, so the first video's thumbnail can be
        // told apart from the later 3x3 one.
        ShadowMediaStore.setStubBitmapForThumbnails(own);
        // Building the row starts the first video's thumbnail load.
        row(list, 0, 0);
        assertTrue(EngineTestSupport.waitFor(20000, () -> shown.getThumbnail() == own));
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        // A new row for the second video starts a load that will yield the 3x3 bitmap.
        View row = row(list, 1, 0);
        adapter.getChildView(0, 0, false, row, rows);   // scrolled: the row now shows the first video
        // Waits for the second video's thumbnail, then drains the main looper so any result posted
        // for it is applied; the reused row must still show the 2x2 bitmap of the video it now
        // holds.
        assertTrue(EngineTestSupport.waitFor(20000, () -> late.getThumbnail() != null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(own, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap());
    }

    @Test
    public void anEmptyVideoFolderListsNoVideoFound() throws Exception {
        // Deletes only the videos; the tracks stay, and the list is expected to show a single
        // not-found group.
        for (File video : videos.listFiles()) video.delete();
        VideoFileListAdapter adapter = adapterOf(Robolectric.buildActivity(FileListViewActivity.class,
                new Intent(app, FileListViewActivity.class)).setup().get());
        assertEquals(1, adapter.getGroupCount());
        assertEquals(app.getString(R.string.video_not_found), adapter.getGroup(0));
    }

    @Test
    public void drawerSharesVideoAndTrackAsContentAndDeleteRemovesBoth() throws Exception {
        FileListViewActivity list = Robolectric.buildActivity(FileListViewActivity.class,
                new Intent(app, FileListViewActivity.class)).setup().get();
        VideoFileListAdapter adapter = adapterOf(list);
        // (1, 1) is the first day's 10:00 kph trip; its share and delete area opens the drawer,
        // whose buttons act on that recording.
        row(list, 1, 1).findViewById(R.id.layoutShareDelete).performClick();

        list.findViewById(R.id.file_list_drawer_view_share_video).performClick();
        // Sharing goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(PROVIDER));
        list.findViewById(R.id.file_list_drawer_view_share_gpx).performClick();
        send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The track is shared as plain text, under the same name as its video.
        assertEquals("text/plain", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/20240101_100000.gpx"));

        list.findViewById(R.id.file_list_drawer_view_delete).performClick();
        // Deletion waits for the dialog; confirming removes the video and its track and drops the
        // row from the group.
        confirm();
        assertFalse(new File(videos, "20240101_100000.mp4").exists());
        assertFalse(new File(tracks, "20240101_100000.gpx").exists());
        assertEquals("2024-01-01 (1)", adapter.getGroup(1));
        assertEquals(1, adapter.getChildrenCount(1));
    }

    @Test
    public void rowTapOpensTheTripWithItsRouteFiguresPlayAndDelete() throws Exception {
        FileListViewActivity list = Robolectric.buildActivity(FileListViewActivity.class,
                new Intent(app, FileListViewActivity.class)).setup().get();
        VideoFileListAdapter adapter = adapterOf(list);
        ExpandableListView rows = list.findViewById(R.id.filelist);
        // Lays out the list so that a flat position can be clicked.
        rows.layout(0, 0, 1080, 1920);
        rows.performItemClick(row(list, 0, 1), 2, 0);   // headers and rows: the 2nd row of the 1st day
        // The detail is started for a result, which is later handed back to the list so that it
        // refreshes.
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;

        HistoryDetailActivity trip = Robolectric.buildActivity(HistoryDetailActivity.class, detail).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.detailMap)).getMapAsync(m -> map[0] = m);
        EngineTestSupport.waitFor(1000, () -> map[0] != null);
        // Two polylines are expected for the three-fix track, and the camera targets latitude
        // 37.5, the first fix's.
        assertEquals(2, map[0].polylines.size());
        assertEquals(37.5, map[0].target.latitude, 1e-9);
        // Position 2 is 20240102_090000, the mph trip: 1.1 km over the 10 minutes between its
        // first and last fix.
        assertEquals("2024-01-02", text(trip, R.id.recordingDate));
        assertEquals("1.1km", text(trip, R.id.textView_detail_totalDistance));
        assertEquals("4.1mi/h", text(trip, R.id.textView_detail_avgspeed));   // 6.67 km/h
        assertEquals(View.GONE, trip.findViewById(R.id.linear_layout_calorie).getVisibility());   // a car
        // With vehicle type 1, a fresh detail for the same intent shows calories: 0.065
        // kcal/kg/min for 10 minutes at 60 kg is 39 kcal.
        new AppFlags(app).setVehicleType(1);
        HistoryDetailActivity ride = Robolectric.buildActivity(HistoryDetailActivity.class, detail).setup().get();
        assertEquals("39kcal", text(ride, R.id.textView_detail_calorie));   // 0.065 kcal/kg/min under 13 km/h

        trip.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(trip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().toString().startsWith(PROVIDER));
        trip.findViewById(R.id.imageViewShare).performClick();
        Intent send = shadowOf(trip).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/20240102_090000.mp4"));
        // Confirming the delete finishes the detail; its result intent is passed to the list as
        // the system would pass it, and the list drops the row.
        trip.findViewById(R.id.imageViewDelete).performClick();
        confirm();
        assertTrue(trip.isFinishing());
        shadowOf(list).receiveResult(detail, Activity.RESULT_OK, shadowOf(trip).getResultIntent());
        assertFalse(new File(videos, "20240102_090000.mp4").exists());
        assertFalse(new File(tracks, "20240102_090000.gpx").exists());
        assertEquals("2024-01-02 (1)", adapter.getGroup(0));
    }

    @Test
    public void mediaListOpensSharesAndDeletesItsVideosOrSaysNoneFound() throws Exception {
        // The media list reads the same video folder and is expected to show its four videos,
        // newest first.
        MediaFileListActivity.configure(0, "app/image", "CameraFiBlackBox/video", false, "", 0);
        MediaFileListActivity media = Robolectric.buildActivity(MediaFileListActivity.class).setup().get();
        ListView files = media.findViewById(com.dradalia.camerafi.file_list.R.id.filelist);
        assertEquals(4, files.getAdapter().getCount());
        assertEquals("20240102_100000_emergency.mp4", ((MediaListItem) files.getAdapter().getItem(0)).displayName);
        View first = files.getAdapter().getView(0, null, files);
        // Tapping the item opens it by a provider URI; the share and delete buttons act on the
        // same item.
        first.findViewById(com.dradalia.camerafi.file_list.R.id.RelativeLayoutItem).performClick();
        assertTrue(shadowOf(media).getNextStartedActivity().getData().toString().startsWith(PROVIDER));
        first.findViewById(com.dradalia.camerafi.file_list.R.id.mediashare).performClick();
        Intent send = shadowOf(media).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(PROVIDER));
        first.findViewById(com.dradalia.camerafi.file_list.R.id.imageViewDelete).performClick();
        confirm();
        assertFalse(new File(videos, "20240102_100000_emergency.mp4").exists());
        assertEquals(3, files.getAdapter().getCount());

        // A folder with no videos gives one placeholder item that carries the not-found text.
        MediaFileListActivity.configure(0, "app/image", "app/empty", false, "", 0);
        media = Robolectric.buildActivity(MediaFileListActivity.class).setup().get();
        files = media.findViewById(com.dradalia.camerafi.file_list.R.id.filelist);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals(app.getString(R.string.video_not_found), ((MediaListItem) files.getAdapter().getItem(0)).displayName);
    }

    @Test
    public void csvListOpensAndSharesItsFilesOrSaysNoneFound() throws Exception {
        // Two empty CSV files a day apart; the list puts the newer one first.
        File folder = new File(app.getExternalFilesDir(null), "csv");
        touch(new File(folder, "old.csv"), "2024-01-01 10:00");
        touch(new File(folder, "new.csv"), "2024-01-02 10:00");
        FileListActivity.setCurrentFilePath(folder.getPath());
        FileListActivity csv = Robolectric.buildActivity(FileListActivity.class).setup().get();
        ListView files = csv.findViewById(com.dradalia.camerafi.file_list.R.id.filelist);
        assertEquals(2, files.getAdapter().getCount());
        assertTrue(((FileItem) files.getAdapter().getItem(0)).path.endsWith("new.csv"));
        View first = files.getAdapter().getView(0, null, files);
        first.findViewById(com.dradalia.camerafi.file_list.R.id.RelativeLayoutItem).performClick();   // no CSV viewer here
        // With nothing installed to open a CSV, the list shows an alert instead of starting an
        // activity.
        assertEquals(app.getString(com.dradalia.camerafi.file_list.R.string.message_noexcelapp),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        first.findViewById(com.dradalia.camerafi.file_list.R.id.mediashare).performClick();
        Intent send = shadowOf(csv).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/new.csv"));

        // A path that does not exist gives one item whose path field holds the not-found text.
        FileListActivity.setCurrentFilePath(new File(folder, "none").getPath());
        csv = Robolectric.buildActivity(FileListActivity.class).setup().get();
        files = csv.findViewById(com.dradalia.camerafi.file_list.R.id.filelist);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals(app.getString(R.string.fle_not_found), ((FileItem) files.getAdapter().getItem(0)).path);
    }

    @Test
    public void csvListShowsItsTitleBarWhoseBackArrowCloses() {
        FileListActivity csv = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // The title bar is expected to show the CSV list title, and its back arrow finishes the
        // activity.
        assertTrue(csv.getActionBar().isShowing());
        assertEquals(app.getString(com.dradalia.camerafi.file_list.R.string.csv_list_title),
                text(csv, com.dradalia.camerafi.file_list.R.id.actionBarTitleText));
        csv.findViewById(com.dradalia.camerafi.file_list.R.id.actionBarBackBtn).performClick();
        assertTrue(csv.isFinishing());
    }

    @Test
    public void viewerShowsThreePagesWithBannerOnTheFirstAndGoesBackInPageHistory() throws Exception {
        ViewerPageActivity viewer = Robolectric.buildActivity(ViewerPageActivity.class).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // The tab strip's first child holds one view per page, three in all.
        assertEquals(3, ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.viewpagertab)).getChildAt(0)).getChildCount());
        // Page 0 is a WebView that has loaded cafe.html at start.
        WebView page = (WebView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.endsWith("/cafe.html"));
        ViewGroup bannerLayout = viewer.findViewById(R.id.rLayout_BannerMain);
        // Runs the page-load callbacks for the first URL before the link is followed.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(url + "?page=2");   // a link followed: the page reports its URL
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // On the first page the banner layout's first child is visible.
        assertEquals(View.VISIBLE, bannerLayout.getChildAt(0).getVisibility());

        // The player button opens the page's current URL, the one reached by the link.
        viewer.findViewById(R.id.imageViewYoutubePlayer).performClick();
        assertEquals(Uri.parse(url + "?page=2"), shadowOf(viewer).getNextStartedActivity().getData());
        shadowOf(page).setCanGoBack(true);   // the link gave the page a history
        // With history, back steps the WebView back once and keeps the viewer open; moving to
        // another page hides the banner.
        viewer.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(viewer.isFinishing());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, bannerLayout.getVisibility());
    }

    @Test
    public void nativeAdShowsItsAdAndClosesOnExit() throws Exception {
        NativeAdActivity ad = Robolectric.buildActivity(NativeAdActivity.class).setup().get();
        // The condition never holds, so this gives the ad up to 500 ms to be placed.
        EngineTestSupport.waitFor(500, () -> false);
        assertEquals(1, ((ViewGroup) ad.findViewById(R.id.adView)).getChildCount());
        ad.findViewById(R.id.iView_native_ad_exit).performClick();
        assertTrue(ad.isFinishing());
    }

    /** A video of name at mtime and, for a step, its track of 3 fixes 5 minutes and step degrees apart. */
    private void record(String name, String mtime, double step, String unit) throws Exception {
        // The video is written even when no track follows, with the given mtime.
        touch(new File(videos, name + ".mp4"), mtime);
        if (unit == null) return;
        // The track ends 5 minutes before the video's mtime: for 10:15 the fixes fall at 10:00,
        // 10:05 and 10:10, spanning 10 minutes.
        long end = time(mtime);
        List<Location> fixes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Location fix = new Location("gps");
            // Only latitude moves, by step per fix, so the distance is two steps of latitude.
            fix.setLatitude(37.5 + i * step);
            fix.setLongitude(127.0);
            fix.setTime(end - (3 - i) * 300_000L);
            fixes.add(fix);
        }
        File gpx = new File(tracks, name + ".gpx");
        gpx.getParentFile().mkdirs();
        // The unit suffix goes into the track's name, for example 20240102_090000_mph.
        GpxFile.writeGpx(gpx, name + unit, fixes);
        // The track file gets the same mtime as its video.
        gpx.setLastModified(end);
    }

    private static void touch(File file, String mtime) throws Exception {
        // Creates the folder and an empty file, then sets the mtime that the lists sort and group
        // by.
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        file.setLastModified(time(mtime));
    }

    private static long time(String local) throws Exception {
        // Parses in the default time zone, so "2024-01-01 10:15" is that wall-clock time where the
        // tests run.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(local).getTime();
    }

    private static VideoFileListAdapter adapterOf(FileListViewActivity list) throws Exception {
        ExpandableListView rows = list.findViewById(R.id.filelist);
        // Polls for up to 20 s until the list has an adapter and fails the test otherwise.
        assertTrue(EngineTestSupport.waitFor(20000, () -> rows.getExpandableListAdapter() != null));
        return (VideoFileListAdapter) rows.getExpandableListAdapter();
    }

    private static View row(FileListViewActivity list, int day, int index) {
        ExpandableListView rows = list.findViewById(R.id.filelist);
        // A null convertView makes a new row on each call, so the caller holds a view that no
        // other call reuses.
        return rows.getExpandableListAdapter().getChildView(day, index, false, null, rows);
    }

    private static String text(Object parent, int id) {
        // Takes either an activity or a view to search from.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
