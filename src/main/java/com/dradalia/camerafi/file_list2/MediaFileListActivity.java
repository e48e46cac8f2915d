/*
 * Shows saved media in a FragmentTabHost with two tabs, videos first and images second. Callers
 * set static state through configure before the activity starts. onCreate then reads initialTab to
 * choose the open tab, and showLocationInTitle to decide whether the storage location is added to
 * the title. The image and video folders go to the fragments through their static fields, so any
 * list fragment created after a configure call reads the new folders.
 */
package com.dradalia.camerafi.file_list2;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.dradalia.camerafi.file_list.R;

import unnamed.ImageListFragment;
import unnamed.VideoListFragment;

public class MediaFileListActivity extends FragmentActivity {

    public static int storageType = 0;
    public static boolean showLocationInTitle = false;
    public static String mediaPath;
    public static int initialTab = 0;

    /**
     * Stores every argument in a static field. The values outlive the activity and are shared by
     * all instances until configure runs again.
     */
    public static void configure(
            int storageType
            , String imagePath
            , String videoPath
            , boolean showLocationInTitle
            , String mediaPath
            , int initialTab
    ) {
        MediaFileListActivity.storageType = storageType;
        ImageListFragment.imageDirectory = imagePath;
        VideoListFragment.videoDirectory = videoPath;
        MediaFileListActivity.showLocationInTitle = showLocationInTitle;
        MediaFileListActivity.mediaPath = mediaPath;
        MediaFileListActivity.initialTab = initialTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_file_list);

        final FragmentTabHost host = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call. Tab fragments are placed in real_tabcontent, not
        // the host's own content area.
        host.setup(this, getSupportFragmentManager(), R.id.real_tabcontent);

        host.addTab(host.newTabSpec("1").setIndicator(getString(R.string.video)), VideoListFragment.class, null);
        host.addTab(host.newTabSpec("2").setIndicator(getString(R.string.image)), ImageListFragment.class, null);

        // The index follows addTab order: 0 opens videos and 1 opens images.
        host.setCurrentTab(MediaFileListActivity.initialTab);
        
        // storageType에 따른 타이틀 변경
        if(showLocationInTitle) {
            updateTitleWithLocation();
        }
    }

    private void updateTitleWithLocation() {
        String storage = "";

        if(MediaFileListActivity.storageType == 0){
            storage = getResources().getString(R.string.internal_storage);
        }
        else{
            storage = getResources().getString(R.string.sd_card);
        }

        // With the title "Media" and storageType 0, this gives "Media(" + save_location + ":" +
        // internal_storage + ")". Any nonzero storageType uses sd_card instead.
        setTitle(String.format("%s(%s:%s)"
                , getTitle().toString()
                , getResources().getString(R.string.save_location)
                , storage
        ));
    }
}
