/*
 * Contract for an object that drives a ViewPager while also receiving its page change callbacks as
 * a listener.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public interface ViewPagerController extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager pager);

    void setCurrentItem(int direction);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void scrollToPage(ViewPager pager, int position);

    void refresh();
}
