package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans one path through a MediaScannerConnection; the scan starts only once the connection
 * reports it is connected.
 */
public class MediaScanner
{
    private MediaScannerConnection connection;
    private MediaScannerConnection.MediaScannerConnectionClient connectionClient;
    private String pendingPath;
    private Context context;

    public static MediaScanner create(Context context)
    {
        return new MediaScanner(context);
    }

    private MediaScanner(Context context)
    {
        this.context = context;
    }

    public void scanFile(String path)
    {
        if (connection == null)
        {
            this.connectionClient = new MediaScannerConnection.MediaScannerConnectionClient()
            {

                @Override
                public void onMediaScannerConnected()
                {
                    // Scans whichever path was set most recently, since connect completes later.
                    MediaScanner.this.connection.scanFile(pendingPath, null);
                }

                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    // The last path asked for ends the connection.
                    if (path.equals(pendingPath)) MediaScanner.this.connection.disconnect();
                }
            };
            this.connection = new MediaScannerConnection(this.context, this.connectionClient);
        }

        // Must be set before connect so the callback sees it. A connection that is already open
        // does not call back again, so the path is scanned at once.
        this.pendingPath = path;
        if (this.connection.isConnected()) this.connection.scanFile(path, null);
        else this.connection.connect();
    }
}
