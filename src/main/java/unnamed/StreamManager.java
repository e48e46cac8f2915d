/*
 * Receives events from live output, video encoder and muxer nodes through onEvent and turns them
 * into listener callbacks, toasts, stream restarts and bitrate changes. Work that touches the UI
 * or restarts the stream is posted as a numbered message to eventHandler, so it runs on the thread
 * that created the manager. startStream assigns the settings, context and listener that the event
 * paths read. In VBR mode with an adaptive output, event 62 cuts the bitrate by 10% and records
 * it, and a 10-second loop raises it by 10% within limits derived from those records.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dradalia.camerafi.black.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Singleton class for managing the streaming process: starting and stopping the stream,
 * adapting the video bitrate and forwarding recording and codec events.
 */
public class StreamManager implements EventCallback
{
    private static StreamManager instance;

    /**
     * Assigned only in startStream; canAdapt and the broken-pipe path read it.
     */
    private AppFlags settings;
    private Context context;
    private StreamStateListener listener;
    private StreamStarter starter;
    private boolean recording;
    private String recordingName;
    private StreamEventListener callback;
    /**
     * Set by handleStreamError; the next connection-closed event (20482) clears it and posts
     * message 2, which calls startStream again.
     */
    private boolean restartPending = false;
    /**
     * Throttles network warnings: it is cleared when a warning is posted and set again only by
     * allowNetworkWarningAfter.
     */
    boolean networkWarningAllowed = true;
    boolean codecRetry = true;

    // Handles queued events on the thread that created the manager
    private Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Network timer expired
            if (msg.what == 0) {
                if (context != null) {
                    Toast.makeText(context, context.getString(R.string.warn_network_timer_expired), Toast.LENGTH_SHORT).show();
                }
                // Event 62 clears networkWarningAllowed before posting code 0, so the toast appears at
                // most once per 10-second window.
                allowNetworkWarningAfter(10000);
            }
            // Network error
            else if (msg.what == 1) {
                String msgStr = null;
                if (context != null) {
                    msgStr = context.getString(R.string.warn_network_retry);
                }
                // Message 1 comes from a broken pipe when close-on-network-error is off; nothing
                // here stops the stream, and only the callback is told about the retry.
                notifyRetry(msgStr);
            }
            // Restart stream when Network closed
            else if (msg.what == 2) {
                // Message 2 reuses the context and listener stored by the previous startStream,
                // which does nothing if live output or a starter is still running.
                startStream(context, listener);
            }
            else if (msg.what == 3) {

            }
            // Codec restart
            else if (msg.what == 4) {
                String msgStr = null;
                if (context != null) {
                    msgStr = context.getString(R.string.error_codec_retry);
                }
                notifyRetry(msgStr);
                codecRetry = true;
            }
            // Error reported to the listener
            else if (msg.what == 5) {
                // Message 5 carries an error text for the listener; warnings are allowed again 15
                // seconds later.
                allowNetworkWarningAfter(15000);

                if (listener != null) {
                    listener.onError((String)msg.obj);
                }
            }
        }
    };

    /**
     * Sum in kbps of every recorded entry except the first one in bufferingErrorBitrates, which is
     * why the average divides by size - 1.
     */
    private int bufferingErrorBitrateSum           = 0;
    /**
     * Codec bitrates in kbps read just before each decrease; access is guarded by synchronizing on
     * the list itself.
     */
    private ArrayList<Integer> bufferingErrorBitrates = new ArrayList<>();
    /**
     * Stays true for 5 seconds after a decrease and blocks both further decreases and increases
     * during that time.
     */
    private boolean decreasing                       = false;
    private int currentBitrate                       = -1;

    /**
     * Both handlers are bound to the looper of the thread that created the manager.
     */
    private Handler increaseHandler  = new Handler();
    private Handler decreaseHandler  = new Handler();
    private Runnable increaseRunnable = new Runnable() {								// 10초 마다 increase 처리하는 Runnable
        @Override
        public void run() {
            increaseBitrate();
        }
    };
    private Runnable resetDecreasingRunnable = new Runnable() {
        @Override
        public void run() {
            decreasing = false;
        }
    };
    /**
     * Time of the last decrease; after 180 seconds have passed since it, an increase is applied
     * without checking the recorded average.
     */
    private long lastBitrateChange;

    /**
     * Retrieves the StreamManager singleton instance
     * @return StreamManager - the singleton instance
     */
    public static StreamManager getInstance() {
        if (instance == null) {
            instance = new StreamManager();
        }
        return instance;
    }

    /**
     * Begins streaming
     * @param context   - Context; used for toast messages and the settings
     * @param listener  - StreamStateListener; this is notified of various status events
     */
    public synchronized void startStream(Context context, StreamStateListener listener) {
        // If nothing is currently streaming, send a starting message and start the StreamStarter
        if (!VLiveComp.isLiveOutputRunning())
        {
            // Prevents a second start while a StreamStarter is still between run() and its result
            // report.
            if (starter == null || !starter.isRunning()) {
                this.context = context;
                // Settings are reloaded from the context on every start, and the quality preset is
                // applied before the starter reads the orientation values.
                settings = new AppFlags(context);

                this.listener = listener;
                EncoderPresets.applyQuality(settings, false);
                // The StreamStarter constructor calls listener.onStarting() right away, on this
                // thread.
                starter = new StreamStarter(listener, settings.getScreenOrientation(), settings.getOrientationOption());

                // Codec setup and output start run on a new thread; the result comes back through
                // the starter's handler.
                new Thread(starter).start();
            }
        }
    }

    /**
     * Stops streaming
     * @param listener  - StreamStateListener; this is notified of various status events
     */
    public synchronized void stopStream(StreamStateListener listener)
    {
        if (VLiveComp.isLiveOutputRunning())
        {
            // The listener passed here replaces the stored one, so later events report to it.
            this.listener = listener;

            VLiveComp.stopCodec(false);
            VLiveComp.stopLiveOutput();

            // onStopped is called synchronously. When live output is not running, nothing is
            // stopped and the listener is not called.
            listener.onStopped();
        }
    }

    @Override
    public void onEvent(MediaNode node, int event, Object... obj)
    {
        if (node instanceof LiveOutputNode) {
            switch (event) {
                // Connection result
                case 20481:
                    // obj carries the result code at index 0 and a message at index 1.
                    Integer connectCode = (Integer)obj[0];
                    String connectMessage = (String)obj[1];

                    // While the starter is still waiting, the connection code becomes its result,
                    // and the starter's handler then calls listener.onStarted.
                    if (starter.isRunning()) {
                        starter.setErrorCode(connectCode);
                    }
                    // Only a successful connection (code 0) starts the increase loop.
                    if (connectCode == 0) {
                        if (canAdapt()) {
                            // Start the periodic bitrate increase
                            triggerIncrease();
                        }
                    }

                    break;

                // Connection closed
                case 20482:
                    Integer closeCode = (Integer)obj[0];
                    String closeMessage = (String)obj[1];

                    // The restart is posted to eventHandler rather than run here. The bitrate
                    // history is cleared on every close, whether or not a restart follows.
                    if (restartPending) {
                        restartPending = false;
                        sendEvent(2, null);
                    }
                    resetBitrateTracking();
                    break;

                // Detailed state
                case 20483:
                    Integer eventStatus = (Integer)obj[0];
                    Integer eventCode = (Integer)obj[1];

                    // Code 62 throttles a warning toast and, when adaptation is on, also lowers
                    // the bitrate.
                    if (eventCode == 62) {
                        if (networkWarningAllowed) {
                            networkWarningAllowed = false;
                            sendEvent(0, null);		// handleMessage()에서 10초 후 networkWarningAllowed = true
                        }

                        if (!decreasing && canAdapt()) {
                            decreasing = true;				// Handler.resetDecreasingRunnable 실행 시   decreasing = false

                            // Stamped on each decrease; increaseBitrate compares it against 180000
                            // ms.
                            lastBitrateChange = System.currentTimeMillis();

                            currentBitrate = VLiveComp.getVideoCodecBitrate();			// bps
                            Log.d("bmw", "-------Decrease Bitrate-------------");
                            Log.d("bmw", " current bitrate: " + currentBitrate / 1000 + "K");

                            // The first recorded bitrate goes into the list but not into the sum.
                            // The list and sum are also read on the looper thread of increaseBitrate.
                            synchronized (bufferingErrorBitrates) {
                                // Stored in kbps. Example: decreases at 2000, 1800 and 1620 K give
                                // the list [2000, 1800, 1620] and a sum of 3420, so
                                // increaseBitrate averages 1710 K.
                                bufferingErrorBitrates.add(currentBitrate / 1000);
                                if (bufferingErrorBitrates.size() > 1)
                                    bufferingErrorBitrateSum += currentBitrate / 1000;
                            }

                            // The int cast truncates the result; 2,000,000 bps becomes 1,800,000.
                            int newBitrate = (int) (currentBitrate * 0.9);        //  변경된 bitrate = 현재 bitrate * 0.9
                            VLiveComp.setVideoCodecBitrate(newBitrate);
                            Log.d("bmw", " update bitrate: " + VLiveComp.getVideoCodecBitrate() / 1000 + "K");
                            Log.d("bmw", "------------------------------------");

                            // A new decrease cannot start while decreasing is true, so at most one
                            // reset is pending at a time.
                            decreaseHandler.postDelayed(resetDecreasingRunnable, 5000);   // 5초 동안 bitrate를 다시 변경하지 않는다.
                        }
                    }
                    else if (eventCode == 32) {
                        // Broken pipe: this path fires at most once while warnings are suppressed.
                        // It either reports an error to the listener (message 5) or only tells the
                        // callback about a retry (message 1), depending on isCloseOnNetworkError.
                        Log.d("bmw", "broken pipe occurred");
                        if (networkWarningAllowed) {
                            networkWarningAllowed = false;
                            if (settings.isCloseOnNetworkError()) {
                                String msgStr = null;
                                if (context != null) {
                                    msgStr = context.getString(R.string.warn_network_close);
                                }
                                sendEvent(5, msgStr);
                            }
                            else {
                                sendEvent(1, null);
                            }
                        }
                    }
                    break;
            }
        }
        else if (node instanceof VideoEncoderNode) {
            switch (event) {
                // EVENT_CODEC_RUNTIME_ERROR
                case 20484:
                    // Only code 0 is reported, as message 5 with the codec-close text; other codes
                    // are ignored.
                    Integer codecOpenCode = (Integer)obj[0];
                    String codecOpenMessage = (String)obj[1];
                    Log.d("bmw", "================= on EVENT_CODEC_RUNTIME_ERROR ==================");
                    synchronized (codecOpenCode) {
                        if (codecOpenCode == 0) {
                            String msgStr = null;
                            if (context != null) {
                                msgStr = context.getString(R.string.error_codec_close);
                            }
                            sendEvent(5, msgStr);
                        }
                    }
                    break;

                // EVENT_CODEC_RUNTIME_STOPPED
                case 20486:
                    Integer codecCloseCode = (Integer)obj[0];
                    String codecCloseMessage = (String)obj[1];
                    Log.d("bmw", String.format("EVENT_CODEC_RUNTIME_STOPPED (%d)(%s)", codecCloseCode, codecCloseMessage));

                    // Unlike the recording events, this callback runs directly on the thread that
                    // delivered the event.
                    if (callback != null) {
                        callback.onCodecStopped();
                    }
                    break;
            }
        }
        else if (node instanceof MuxerNode) {
            switch (event) {
                // EVENT_RECORDING_STARTED
                case 16385:
                    {
                        // Status 0 means the recording started. Any other status leaves recording
                        // false and is reported as onRecordingStopped.
                        final Integer status = (Integer)obj[0];
                        recordingName = (String)obj[1];
                        recording = status == 0;

                        DebugLog.debug(DebugLog.currentMethodName(), "EVENT_RECORDING_STARTED (%s)(%s)", status == 0 ? "success" : "failure", recordingName);
                        Log.d("bmw", String.format("EVENT_RECORDING_STARTED (%s)(%s)", status == 0 ? "success" : "failure", recordingName));

                        // The recording state and name are updated even when callbacks are
                        // skipped.
                        if (AppSettings2.skipRecordingCallbacks) {
                            break;
                        }

                        // Posting to the main looper with zero delay moves the callback onto the
                        // main thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 0) {
                                    if (callback != null) {
                                        callback.onRecordingStarted();
                                    }
                                }
                                else {
                                    if (callback != null) {
                                        callback.onRecordingStopped();
                                    }
                                }
                            }}, 0);
                        }
                        break;

                    // EVENT_RECORDING_STOPPED
                    case 16386:
                        {
                            final Integer status = (Integer)obj[0];
                            recordingName = (String)obj[1];
                            // recording is cleared whatever the status, but onRecordingStopped is
                            // sent only when the status is 0.
                            recording = false;

                            DebugLog.debug(DebugLog.currentMethodName(), "EVENT_RECORDING_STOPPED (%s)(%s)", status == 0 ? "success" : "failure", recordingName);
                            Log.d("bmw", String.format("EVENT_RECORDING_STOPPED (%s)(%s)", status == 0 ? "success" : "failure", recordingName));

                            if (AppSettings2.skipRecordingCallbacks) {
                                break;
                            }

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0) {
                                        if (callback != null) {
                                            callback.onRecordingStopped();
                                        }
                                    }
                                }}, 0);
                        }
                        break;
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so the caller needs one; the flag is set
     * again after delay ms.
     */
    private void allowNetworkWarningAfter(final int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                networkWarningAllowed = true;
            }
        }, delay);
    }

    /**
     * Messages are queued in order and handled on eventHandler's thread; item becomes msg.obj,
     * which only message 5 reads.
     */
    public void sendEvent(int event, Object item) {
        Message msg = new Message();
        msg.what = event;
        msg.obj = item;
        eventHandler.sendMessage(msg);
    }

    private void notifyRetry(String msg) {
        if (callback != null) {
            callback.onRetry(msg);
        }
    }

    public void handleStreamError(String error) {
        // Uses the context saved by startStream.
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        // Marks the next connection close for an automatic restart via message 2.
        restartPending = true;
        stopStream(listener);
        allowNetworkWarningAfter(15000);
    }

    // Every 10 seconds, re-evaluate the bitrate
    private void increaseBitrate() {
        // The pass is skipped during the 5-second window after a decrease or when adaptation is
        // off, but the loop is still rescheduled at the end.
        if (!decreasing && canAdapt()) {
            int increasedBitrate = VLiveComp.getVideoCodecBitrate();

            Log.d("bmw", "-------Increase Bitrate------------");
            int averageErrorBitrate = 0;
            synchronized (bufferingErrorBitrates) {
                // With a single entry the sum is still 0 and no average is computed, so
                // averageErrorBitrate stays 0.
                if (bufferingErrorBitrates.size() > 1) {
                    Integer maxBitrate = Collections.max(bufferingErrorBitrates);
                    Integer minBitrate = Collections.min(bufferingErrorBitrates);
                    try {
                        averageErrorBitrate = bufferingErrorBitrateSum / (bufferingErrorBitrates.size() - 1);
                    } catch (Exception e) {}
                    Log.d("bmw", " mBufferingErrorBitrate average: " + averageErrorBitrate + "K");
                }
            }

            Log.d("bmw", " current bitrate: " + increasedBitrate / 1000 + "K");

            // The compound assignment casts back to int, so 1,300,000 becomes 1,430,000.
            increasedBitrate *= 1.1;  // 증가시킬 bitrate = 현재 bitrate * 1.1

            // The raised value must stay strictly below settings.getMaxBitrate().
            if (increasedBitrate < settings.getMaxBitrate()) {
                // If more than 3 minutes have passed since the last decrease, the history is
                // cleared and the raise is applied.
                if (System.currentTimeMillis() - lastBitrateChange > 180000) {
                    synchronized (bufferingErrorBitrates) {
                        bufferingErrorBitrateSum = 0;
                        bufferingErrorBitrates.clear();
                    }
                    VLiveComp.setVideoCodecBitrate(increasedBitrate);
                }
                else if (increasedBitrate < averageErrorBitrate * 0.9 * 1000 && averageErrorBitrate != 0){
                    // Otherwise the raise needs a recorded average and must stay under 90% of it.
                    // Example: an average of 1710 K gives a limit of 1,539,000, so 1,300,000
                    // raised to 1,430,000 passes, but 1,400,000 raised to 1,540,000 does not.
                    VLiveComp.setVideoCodecBitrate(increasedBitrate);
                }
            }
            Log.d("bmw", " update bitrate: " + VLiveComp.getVideoCodecBitrate() / 1000 + "K");
            Log.d("bmw", "-----------------------------------");
        }

        // Runs on every pass, so the loop continues until triggerIncrease or resetBitrateTracking
        // removes the callback.
        increaseHandler.postDelayed(increaseRunnable, 10000);   // 10초 후 다시 increase 처리
    }

    private void triggerIncrease() {
        // Removing first keeps a single increase chain even if connect events repeat, and post
        // runs the first pass without the 10-second wait.
        increaseHandler.removeCallbacks(increaseRunnable);
        increaseHandler.post(increaseRunnable);
    }

    private void resetBitrateTracking() {
        // Stops the loop and drops the history when the connection closes.
        increaseHandler.removeCallbacks(increaseRunnable);
        synchronized (bufferingErrorBitrates) {
            bufferingErrorBitrates.clear();
            bufferingErrorBitrateSum = 0;
        }
    }

    private boolean canAdapt() {
        // Adaptation needs VBR mode and at least one adaptive output.
        return settings.isVbrMode() && (settings.isPrimaryOutputAdaptive() || settings.isSecondaryOutputAdaptive());
    }

    public String getRecordingName() {
        return recordingName;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * 0 while nothing is being recorded or streamed, else 1.
     */
    public int getState() {
        return VLiveComp.isMuxRunning() || VLiveComp.isLiveOutputRunning() ? 1 : 0;
    }

    public void setCallback(StreamEventListener callback) {
        this.callback = callback;
    }
}
