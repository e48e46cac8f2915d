/*
 * Shows a file list screen with a single tab that hosts CsvListFragment, under a custom action bar
 * with a title text and a back button that closes the screen. A static path is set through
 * setCurrentFilePath, which also passes it to FileUtils as the root path.
 */
package com.dradalia.camerafi.file_list;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import unnamed.CsvListFragment;
import unnamed.FileUtils;

public class FileListActivity extends FragmentActivity {
    /**
     * Static, so a single value is shared by every instance and outlives recreation of the
     * activity within the same process.
     */
    static String currentFilePath = "";

    public static void setCurrentFilePath(String path){
        currentFilePath = path;
        FileUtils.setRootPath(currentFilePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_file_list);
        setupActionBar();

        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup has to be called before addTab; real_tabcontent is the container where the tab's
        // fragment is placed.
        tabHost.setup(this, getSupportFragmentManager(), R.id.real_tabcontent);

        // A single tab tagged "0"; its fragment gets no arguments, since the Bundle is null.
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator(getString(R.string.csv)),CsvListFragment.class, null);


        tabHost.setCurrentTab(0);
    }

    protected void setupActionBar(){
        // The whole custom bar is skipped when the window has no action bar.
        if(getActionBar() != null){
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.actionbar_custom_layout);
            // These views belong to the custom layout just set, which is why they can only be
            // found after setCustomView.
            ImageView actionBarTitleImg = (ImageView) findViewById(R.id.actionBarTitleImg);
            actionBarTitleImg.setVisibility(View.GONE);
            TextView actionBarTitleText = (TextView)findViewById(R.id.actionBarTitleText);
            actionBarTitleText.setVisibility(View.VISIBLE);
            actionBarTitleText.setText(getString(R.string.csv_list_title));
            RelativeLayout actionBarBackBtn = (RelativeLayout)findViewById(R.id.actionBarBackBtn);
            actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(
                        View v) {
                    FileListActivity.this.finish();
                }
            });
        }
    }
}
