/*
 * Singleton daemon thread running its own Looper, plus a relay Handler that re-sends each message
 * passed to post on to a shared static target Handler. getInstance(Handler) starts the thread on
 * first use and replaces the target on every call, so messages reach the most recently registered
 * handler. getInstance() keeps the current target. post requires a target to have been set first,
 * since the relay reads it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageLooperThread extends Thread {
    private static MessageLooperThread instance = null;
    private static Handler targetHandler = null;

    private Handler relayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A fresh copy is sent because the framework recycles the incoming Message once
            // handleMessage returns.
            Message copiedMsg = Message.obtain();
            copiedMsg.what = msg.what;
            copiedMsg.arg1 = msg.arg1;
            copiedMsg.arg2 = msg.arg2;
            copiedMsg.obj = msg.obj;

            targetHandler.sendMessage(copiedMsg);
        }
    };
    private Looper looper = null;

    private MessageLooperThread()  {
    }

    public static MessageLooperThread getInstance(Handler h) {
        if( instance == null ) {
            instance = new MessageLooperThread();
            instance.setDaemon(true);
            instance.start();
        }

        targetHandler = h;
        return instance;
    }

    public static MessageLooperThread getInstance() {
        if( instance == null ) {
            instance = new MessageLooperThread();
            instance.setDaemon(true);
            instance.start();
        }

        return instance;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();

        Looper.loop();
    }

    public void quit() {
        // Does nothing if run has not yet reached Looper.myLooper.
        if( looper != null ) {
            looper.quit();
        }

    }

    public void post(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = 0;
        msg.obj = obj;

        relayHandler.sendMessage(msg);
    }
}
