/*
 * Builds one effect record when a title arrives through StringCallback. The server name, user,
 * resolution, privacy and broadcast mode always come from AppFlags; only when VLiveComp reports
 * the mux running does it also gather the broadcast's ID, link, peak, average and last view counts
 * and an hh:mm:ss duration and send them with sendEffectWithBroadcast. Each call makes a new
 * EffectUploader.
 */
package unnamed;

import android.content.Context;

import com.dradalia.camerafi.black.MainActivity;

/**
 * Given a title, sends an effect record. While the mux is running, it also adds the current
 * broadcast's ID, URL, view counts and duration.
 */
public class EffectReporter implements StringCallback {
    /**
     * Also cast to MainActivity when a broadcast link is built.
     */
    private Context context;

    private AppFlags settings;

    public EffectReporter(Context context, AppFlags settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void onResult(String title) {
        String server = null;

        // Google servers are always reported as "youtube". Any other server is reported under its
        // selected name.
        if (settings.isGoogleServer()) {
            server = "youtube";
        } else {
            server = settings.getSelectedServer();
        }

        if (!VLiveComp.isMuxRunning()) {
            // With the mux stopped, only the basic fields go out.
            new EffectUploader(context).sendEffect(title, server, settings.getUserName(), settings.getResolution(), settings.getPrivacy(), settings.getBroadcastMode());
        } else {
            // Google and Facebook servers keep their ID in getBroadcastId. All other servers use a
            // separate field.
            String broadcastId = settings.isGoogleServer() || settings.isFacebookServer() ? settings.getBroadcastId() : settings.getOtherServerBroadcastId();
            String broadcastUrl = "";

            long avgViews = 0;

            // On these three servers, the context must be a MainActivity or the cast throws. Any
            // other server sends an empty URL.
            if (settings.isGoogleServer()) {
                // The video ID is read from MainActivity's own settings, not from the settings
                // field.
                broadcastUrl = "https://www.youtube.com/watch?v=" + ((MainActivity) context).settings.getBroadcastId();
            } else if (settings.isFacebookServer()) {
                broadcastUrl = "https://www.facebook.com" + ((MainActivity) context).settings.getPermalinkUrl();
            } else if (settings.isTwitchServer()) {
                broadcastUrl = "https://www.twitch.tv/" + ((MainActivity) context).settings.getTwitchName();
            }

            // The average is the integer mean: samples 3, 4 and 6 sum to 13 and give 4, and an
            // empty list leaves 0.
            if (settings.getViewSamples() != null) {
                long sum = 0;
                for (int i = 0; i < settings.getViewSamples().size(); i++) {
                    sum += settings.getViewSamples().get(i);
                }
                if (settings.getViewSamples().size() != 0) {
                    avgViews = sum / settings.getViewSamples().size();
                }
            }

            // Live views are taken from the most recent sample, or 0 when there are no samples.
            long liveViews = settings.getViewSamples().size() > 0 ? (long) settings.getViewSamples().get(settings.getViewSamples().size() - 1) : 0;

            // For example, 3725000 ms is 3725 s, which formats as 01:02:05. Hours past 99 simply
            // print more digits.
            long seconds = settings.getDurationMillis() / 1000;
            int hours = (int) (seconds / 3600);
            int minutes = (int) ((seconds % 3600) / 60);
            int secs = (int) (seconds % 3600) % 60;

            // The broadcast thumbnail is always sent as an empty string from here.
            new EffectUploader(context).sendEffectWithBroadcast(title, server, settings.getUserName(), settings.getResolution(), settings.getPrivacy(), settings.getBroadcastMode(), broadcastId, broadcastUrl, "", settings.getPeakViews(), avgViews, liveViews, String.format("%02d:%02d:%02d", hours, minutes, secs));
        }
    }
}
