/*
 * Checks the MediaFormat the engine's video encoder is configured with. The encoder is read from
 * VLiveComp's private static videoCodec field with Robolectric's ReflectionHelpers and summed up
 * as "WxH Nbps Ffps". Default settings must give the wide screen size at 550000 bps and 30 fps.
 * The custom level must give the chosen bitrate and frame rate, with width and height swapped for
 * orientation 1. A second test fixes which sizes isResolutionSupported accepts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderNodeTest {

    @After
    public void stopEngine() throws Exception {
        EngineTestSupport.stopEngine();
    }


    private static String encoding(VideoEncoderNode encoder) {
        // The summary is taken from a freshly built format, so it reflects the settings of the
        // most recent startCodecWithConfig.
        MediaFormat f = encoder.createFormat();
        return f.getInteger(MediaFormat.KEY_WIDTH) + "x" + f.getInteger(MediaFormat.KEY_HEIGHT) + " "
                + f.getInteger(MediaFormat.KEY_BIT_RATE) + "bps " + f.getInteger(MediaFormat.KEY_FRAME_RATE) + "fps";
    }

    @Test
    public void theEncoderTakesThePresetOrTheCustomQualityAndTheScreensOrientation() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        Context app = RuntimeEnvironment.getApplication();
        VideoEncoderNode encoder = ReflectionHelpers.getStaticField(VLiveComp.class, "videoCodec");
        AppFlags settings = new AppFlags(app);
        String wide = ScreenDimensions.WIDE_WIDTH + "x" + ScreenDimensions.WIDE_HEIGHT;

        // 480p at the medium level
        VLiveComp.startCodecWithConfig(settings, false);
        assertEquals(wide + " 550000bps 30fps", encoding(encoder));
        // The codec is stopped before the settings change, and startCodecWithConfig is called
        // again so the new values take effect.
        VLiveComp.stopCodec(false);

        settings.setEncodingLevel("encoding_level_custom");
        settings.setCustomBitrate(1234000);
        settings.setCustomFps(24);
        // Orientation 1 is expected to swap the sizes: WIDE_HEIGHT comes first in the next
        // assertion.
        settings.setScreenOrientation(1);
        VLiveComp.startCodecWithConfig(settings, false);
        assertEquals(ScreenDimensions.WIDE_HEIGHT + "x" + ScreenDimensions.WIDE_WIDTH + " 1234000bps 24fps", encoding(encoder));
        // The custom bitrate must also be what getVideoCodecBitrate reports while the codec runs.
        assertEquals(1234000, VLiveComp.getVideoCodecBitrate());
        VLiveComp.stopCodec(false);
    }

    @Test
    public void aSizeIsSupportedWhenAnH264EncoderOfTheDeviceCanEncodeIt() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        // In this environment, 1280x720 and 1920x1080 are expected to be accepted and 3840x2160
        // refused.
        assertTrue(VideoEncoderNode.isResolutionSupported(1280, 720));
        assertTrue(VideoEncoderNode.isResolutionSupported(1920, 1080));
        assertFalse(VideoEncoderNode.isResolutionSupported(3840, 2160));
    }
}
