/*
 * Mutable data record for one drawer entry: DrawerLeftAdapter reads its tag, name, colors,
 * switchStatus, icon fields and delete/edit flags to draw a row. The remaining flags, extras and
 * audio format are carried for other code and appear in toString.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.Locale;

public class DrawerLeftItem {

	public String tag = "";
	public String tagSub = "";	
	
	public String name = "";
	public String nameSub = "";
	
	public int backgroundColor;
	/**
	 * Read by the adapter as 0, 1 or 2; any other value hides the row's text and image.
	 */
	public int switchStatus;
	
	public int centerIconRes;
	public int centerBackgroundRes;
	/**
	 * When non-null, it takes precedence over centerIconRes in the adapter.
	 */
	public Drawable centerIcon = null;
	
	public boolean showDelete = false;
	public boolean showEdit = false;
	
	public ItemExtras extras = new ItemExtras();
	
	public TrackAudioFormat audioFormat = new TrackAudioFormat();

	public boolean repeat = false;
	public boolean hasVideo = false;
	public boolean sound = false;
	public boolean mix = false;
	public int timeoutMs = 10000;
	
	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "DrawerLeftItem(Tag:(%s)(%s), Name:(%s)(%s) switchStatus:%d, (isRepeat:%s, hasVideo:%s, isSound:%s, isMix:%s), %s %s", 
				tag, tagSub, name, nameSub, switchStatus,
				repeat, hasVideo, sound, mix, extras, audioFormat);
	}
	
}
