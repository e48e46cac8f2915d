/*
 * Static helpers that start the settings, recordings list and video settings activities. The
 * settings intents carry an int "from" extra so the opened screen knows where it was called from.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradalia.camerafi.black.SettingActivity;
import com.dradalia.camerafi.black.VideoSettingActivity;
import com.dradalia.camerafi.black.filelistviewer.FileListViewActivity;

/**
 * Opens the settings, recordings list and video settings screens.
 */
public class MoreSettingsLauncher {

    /** Settings from the preview screen ("from" 0). */
    public static void showMenu(Context context) {
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK can
        // fail, so callers pass an activity here.
        context.startActivity(new Intent(context, SettingActivity.class).putExtra("from", 0));
    }

    public static void showFileList(Context context) {
        context.startActivity(new Intent(context, FileListViewActivity.class));
    }

    /** Video settings, told which screen the settings were opened from. */
    public static void launch(Activity activity, int fromSource) {
        // Unlike showMenu, the caller chooses the "from" value.
        activity.startActivity(new Intent(activity, VideoSettingActivity.class).putExtra("from", fromSource));
    }
}
