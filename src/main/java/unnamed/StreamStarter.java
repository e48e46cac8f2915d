/*
 * Runs codec setup and the live-output start on a worker thread, then reports the outcome through
 * onStarted on the thread that created the starter. running is true from the start of run() until
 * reportResult runs. A thrown exception sets an error code and posts the report from here.
 * Otherwise the report waits for setErrorCode, which StreamManager calls with the connection
 * result.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Responsible for configuring the codecs and starting the stream process
 */
public class StreamStarter implements Runnable {

    private StreamStateListener listener;
    private int mode;
    private int option;
    private int errorCode;
    private String errorMessage;
    private boolean running = false;

    // Reports the start result on the thread that created this starter
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            reportResult();
        }
    };

    public StreamStarter(StreamStateListener listener, int mode, int option)
    {
        this.listener = listener;
        this.mode = mode;
        this.option = option;

        // onStarting fires synchronously in the constructor, before the thread starts.
        notifyStarting();
    }

    private void notifyStarting() {
        listener.onStarting();
    }

    @Override
    public void run()
    {
        running = true;

        try
        {
            // With option 1, mode 1 swaps width and height, and modes 0 and -1 use them as given.
            // With any other option only modes 0 and -1 start the codec, so other combinations
            // skip startCodec.
            if (option == 1)
            {
                if(mode == 1)
                {
                    VLiveComp.startCodec(ScreenDimensions.WIDE_HEIGHT, ScreenDimensions.WIDE_WIDTH, false);
                }
                else if(mode == 0 || mode == -1)
                {
                    VLiveComp.startCodec(ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT, false);
                }
            }
            else
            {
                if(mode == 0 || mode == -1)
                {
                    VLiveComp.startCodec(ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT, false);
                }
            }

            if (VLiveComp.getWatermark() != null) {
                VLiveComp.layoutBaseNode(VLiveComp.getWatermark());
            }
            if (VLiveComp.getImageOverlay() != null) {
                VLiveComp.layoutBaseNode(VLiveComp.getImageOverlay());
            }

            VLiveComp.startLiveOutput();
        }
        catch (Exception e)
        {
            // A message containing "offline" maps to -501 and leaves errorMessage null; any other
            // exception maps to -1024 and keeps its message.
            if (e.getMessage() != null && e.getMessage().contains("offline")) {
                errorCode = -501;
            } else {
                errorMessage = e.getMessage();
                errorCode = -1024;
            }

            resultHandler.sendEmptyMessage(0);
            Log.d("bmw", "StartThread e "+e);
            e.printStackTrace();
        }
    }

    private void reportResult() {
        listener.onStarted(errorCode, errorMessage);
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Posts the same report message as the failure path, so onStarted runs on the handler's thread
     * with this code.
     */
    public void setErrorCode(int code) {
        errorCode = code;
        resultHandler.sendEmptyMessage(0);
    }

}
