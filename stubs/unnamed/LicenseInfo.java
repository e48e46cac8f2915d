// Stand-in for the SDK's native licence decoder, which is not available here. It decodes nothing
// and refuses every key, so CameraFiSdk.loadLicense fails and the engine stays off.
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * The licence read from a key (stand-in, see the comment above): never valid.
 */
public class LicenseInfo {
    public final boolean valid = false;
    public final String expire = "none";
    public final String licensed = "none";
    public final String description = "no licence decoder";
    public final List formats = Collections.emptyList();

    public LicenseInfo(Context context, String key) {
    }
}
