/*
 * Shows three tabs of item fragments in a pager, with a banner above them and a player icon that
 * opens the current tab's URL in an outside viewer. onCreate reads the "from" and "activityType"
 * extras and wires the back arrow and player icon. It then builds the tabs, attaches the banner
 * invisible and lets refreshBannerForPosition decide whether its container shows. The banner is
 * hidden whenever the ads flag is set or the mux is running, and otherwise shown only on the first
 * tab. Back presses first step back through the current fragment's history. The static instance
 * and urlListener fields expose this screen to other code.
 */
package com.dradalia.camerafi.black;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import unnamed.AdBannerView;
import unnamed.AppFlags;
import unnamed.AppUtils;
import unnamed.DebugLog;
import unnamed.UrlListener;
import unnamed.VLiveComp;
import unnamed.YoutubeItemFragment;

public class ViewerPageActivity extends AppCompatActivity implements SmartTabLayout.TabProvider {
    private RelativeLayout bannerLayout;
    private AdBannerView bannerView;
    private float bannerAlpha = 0.0f;
    /**
     * Index of the selected tab; it starts at 0 and is updated by the page-change listener. It
     * selects both the banner visibility and the fragment used for the player icon and back
     * presses.
     */
    private int currentPosition;
    private FragmentPagerItemAdapter pagerAdapter;
    private ImageView arrowView;
    private ImageView youtubePlayerView;
    private int fromSource;
    private int activityType;
    /**
     * Static reference to the most recently created instance, assigned in onCreate and cleared
     * when that instance is destroyed.
     */
    public static ViewerPageActivity instance;
    /**
     * Replaced each time the tabs are set up; it makes the banner view visible whenever a URL
     * change is reported.
     */
    public static UrlListener urlListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_page);
        instance = this;

        DebugLog.debug(DebugLog.currentMethodName(), "ViewerPageActivity");
        Log.d("life","ViewerPageActivity:"+DebugLog.currentMethodName());
        fromSource = getIntent().getIntExtra("from", 0);
        activityType = getIntent().getIntExtra("activityType", 0);
        ((ImageView) findViewById(R.id.imageViewLeftArrow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner before closing, through the same path a back press uses.
                updateBannerState();
                finish();
            }
        });
        bannerLayout = (RelativeLayout) findViewById(R.id.rLayout_BannerMain);
        youtubePlayerView = (ImageView) findViewById(R.id.imageViewYoutubePlayer);
        youtubePlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from getting the page, building the URI or starting the viewer
                    // is printed and the tap is ignored.
                    YoutubeItemFragment fragment = (YoutubeItemFragment) pagerAdapter.getPage(currentPosition);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getUrl()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setUpTabs();
        attachBannerView();
        refreshBannerForPosition();

    }

    private void setUpTabs() {

        ViewGroup tabContainer = findViewById(R.id.tab);
        tabContainer.addView(LayoutInflater.from(this).inflate(R.layout.custom_tab_icon_and_notification_tab, tabContainer, false));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);


        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        // Tab views come from this activity's createTabView instead of the adapter titles.
        viewPagerTab.setCustomTabView(this);

        FragmentPagerItems items = new FragmentPagerItems(this);
        // Must match the cases in createTabView: a fourth tab would reach its default branch and
        // throw IllegalStateException.
        final int count = 3;
        for (int i = 0; i < count; i++) {
            // Every tab uses the same fragment class, titled by its index "0", "1" or "2".
            items.add(FragmentPagerItem.of(String.valueOf(i), YoutubeItemFragment.class));
        }
        urlListener = new UrlListener() {
            @Override
            public void onUrlChanged(String url) {
                DebugLog.debug(DebugLog.currentMethodName(), "url:%s", url);

                if (bannerView != null) {


                    // The view was added INVISIBLE by attachBannerView. This shows only the view
                    // itself; its container's visibility still follows refreshBannerForPosition.
                    bannerView.setVisibility(View.VISIBLE);

                }
            }
        };
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), items);


        viewPager.setAdapter(pagerAdapter);
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                DebugLog.debug(DebugLog.currentMethodName(), "mPosition:%d", currentPosition);
                // The banner is re-evaluated on each tab change, so it appears on tab 0 and
                // disappears on tabs 1 and 2.
                refreshBannerForPosition();
            }
        });
        // Activity type 2 explicitly selects the first tab.
        if (activityType == 2) {
            viewPager.setCurrentItem(0);

        }

    }

    @Override
    public View createTabView(ViewGroup container, int position, final PagerAdapter adapter) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        Resources resources = container.getContext().getResources();
        View tab = layoutInflater.inflate(R.layout.custom_tab_icon_and_notification_item, container, false);


        ImageView customTabIcon = (ImageView) tab.findViewById(R.id.custom_tab_icon);

        switch (position) {
            case 0:
                // Tab 0 uses a Korean icon when the app language is "ko" and an English one
                // otherwise.
                customTabIcon.setImageDrawable(resources.getDrawable(AppUtils.getLanguage(this).equals("ko") ? R.drawable.list_cafe_ko : R.drawable.list_cafe_en));

                break;
            case 1:
                customTabIcon.setImageDrawable(resources.getDrawable(R.drawable.list_live));
                break;
            case 2:
                customTabIcon.setImageDrawable(resources.getDrawable(R.drawable.list_week));
                break;

            default:
                throw new IllegalStateException("Invalid position: " + position);
        }

        return tab;
    }

    @Override
    public void onResume() {
        Log.d("life","ViewerPageActivity:"+DebugLog.currentMethodName());
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("life","ViewerPageActivity:"+DebugLog.currentMethodName());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(DebugLog.currentMethodName(), "ViewerPageActivity");
        Log.d("life","ViewerPageActivity:"+DebugLog.currentMethodName());
        // Cleared only if the static field still points here, so destroying an older instance does
        // not wipe a newer one.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public void attachBannerView() {
        DebugLog.debug(DebugLog.currentMethodName(), "ViewerPageActivity");
        createBannerView();
        bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // The getParent check avoids adding a view that already has a parent, which Android
        // rejects with IllegalStateException.
        if (bannerView != null && bannerView.getParent() == null) {
            bannerLayout.addView(bannerView);
            bannerView.setAutorefreshEnabled(true);
            bannerView.setVisibility(View.INVISIBLE);
        }
    }

    public void updateBannerState() {
        DebugLog.debug(DebugLog.currentMethodName(), "ViewerPageActivity");
        Log.d("life","ViewerPageActivity:"+DebugLog.currentMethodName());
        // Both branches end in hideBanner, because dismissBanner does not use its argument.
        if (AppUtils.isAdsFlagSet() || VLiveComp.isMuxRunning()) {
            dismissBanner(false);
        } else {
            dismissBanner(true);
        }
    }

    private void dismissBanner(boolean showAnimation) {
        DebugLog.debug(DebugLog.currentMethodName(), "ViewerPageActivity");
        hideBanner();
    }

    private void createBannerView() {
        DebugLog.debug(DebugLog.currentMethodName(), "ViewerPageActivity");
        try {
            // If the ad manager throws, the exception is printed and bannerView keeps its previous
            // value, which is null on first use.
            bannerView = MainActivity.getAdManager(this).getViewerBanner();
            DebugLog.debug(DebugLog.currentMethodName(), "getBannerName:%s", bannerView == null ? "adBannerView is null" : bannerView.getBannerName());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void hideBanner() {
        DebugLog.debug(DebugLog.currentMethodName(), "ViewerPageActivity");
        if (bannerLayout != null) {
            // Hiding also detaches the view and stops autorefresh. It forces a refresh only when
            // audio is enabled and the ads flag is not set.
            bannerLayout.setVisibility(View.GONE);
            if (bannerView != null) {
                bannerLayout.removeView(bannerView);
                bannerView.setBannerLoaded(false);
                bannerView.setAutorefreshEnabled(false);

                if ((AppFlags.isAudioEnabled)&&(!AppUtils.isAdsFlagSet())) {
                    bannerView.forceRefresh();
                }

            }
        }


    }

    /**
     * Called once from onCreate and again on every page change.
     */
    void refreshBannerForPosition() {

        DebugLog.traceStart(DebugLog.currentMethodName());
        if (AppUtils.isAdsFlagSet() || VLiveComp.isMuxRunning()) {
            hideBanner();
        } else {
            if (bannerLayout != null) {
                // The banner is only shown on the first tab
                bannerLayout.setVisibility(currentPosition == 0 ? View.VISIBLE : View.GONE);
                bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                // Retries creating the banner in case an earlier attempt failed or returned null.
                if (bannerView == null) createBannerView();
                if (bannerView != null && bannerView.getParent() == null) {
                    bannerLayout.addView(bannerView);
                    bannerView.setAutorefreshEnabled(true);
                }
            }
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    @Override
    public void onBackPressed() {
        DebugLog.traceStart(DebugLog.currentMethodName());

        // The current tab's fragment consumes the press while it has history; only then is the
        // banner hidden and the activity closed.
        YoutubeItemFragment fragment = (YoutubeItemFragment) pagerAdapter.getPage(currentPosition);
        if (fragment.canGoBack()) {
            fragment.goBack();

        } else {

            updateBannerState();
            super.onBackPressed();
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

}
