package unnamed;

import android.content.Context;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Starts the engine behind the SDK licence check, as only a test may: gives the device an H.264
 * encoder and hands VLiveComp a licensed CameraFiSdk before init. stopEngine leaves it off again
 * for the tests that follow in the same process.
 */
public final class EngineTestSupport {
    private EngineTestSupport() {
    }

    public static void startEngine(Context context) throws Exception {
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new CodecProfileLevel[] {level}).setIsEncoder(true)
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        CameraFiSdk sdk = new CameraFiSdk(context);
        field(CameraFiSdk.class, "mLicensed").set(sdk, true);
        field(VLiveComp.class, "nodeContext").set(null, sdk);
        VLiveComp.init(context);
    }

    /**
     * Stops and drops every node VLiveComp holds, and its SDK context.
     */
    public static void stopEngine() throws Exception {
        for (Field f : VLiveComp.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())
                    || !(EventType.class.isAssignableFrom(f.getType()) || f.getType() == CameraFiSdk.class)) continue;
            f.setAccessible(true);
            if (f.get(null) instanceof EventType) ((EventType) f.get(null)).stop();
            f.set(null, null);
        }
    }

    public static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
