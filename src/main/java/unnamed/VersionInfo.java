/*
 * Lazily created singleton that reports a fixed four-part version, a license notice taken from
 * VLicense, and a packed numeric version code.
 */
package unnamed;

import com.dradalia.camerafi.CameraLog;
import com.dradalia.camerafinative.VLicense;

public class VersionInfo {
    private static VersionInfo instance = null;
    /**
     * Synchronized, so concurrent first calls create one instance; if construction threw, the
     * error is logged and null is returned.
     */
    public static synchronized VersionInfo getInstance() {
        if( instance == null ) {
            try {
                instance = new VersionInfo();
            } catch(Exception e) {
                CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(e));
            }
        }

        return instance;
    }

    private VersionInfo() { }

    private static final short MAJOR = 2;
    private static final short MINOR = 2;
    private static final short BUILD = 23;
    private static final short REVISION = 703;

    public String getVersionString() {
        return String.format("%d.%d.%d.%d", MAJOR, MINOR, BUILD, REVISION);
    }
    public String getLicenseNotice() {
        return VLicense.getLicenseNoticeString();
    }
    @Override public String toString() {
        return String.format("%d.%d.%d.%d", MAJOR, MINOR, BUILD, REVISION);
    }

    public int getMajor() {return MAJOR;}
    public int getMinor() {return MINOR;}
    public int getBuild() {return BUILD;}
    public int getRevision() {return REVISION;}

    /**
     * Packs BUILD into the upper 16 bits and REVISION into the lower 16, leaving out MAJOR and
     * MINOR. With 23 and 703 the result is 23 × 65536 + 703 = 1508031.
     */
    public long getVersionCode()
    {
        return ( (BUILD & 0xffffL) << 16)
                | (REVISION & 0xffffL);
    }
}
