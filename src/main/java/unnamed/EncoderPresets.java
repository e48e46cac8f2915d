/*
 * Turns the app's quality settings into a video encoder bitrate and frame rate, and pushes them to
 * VLiveComp. applyQuality is the only entry point. For a preset encoding level it dispatches on
 * resolution to a table keyed by broadcast mode (0, 1 or 2) and level (high, medium or low). The
 * custom level passes the user's own bitrate and fps straight through. Each preset branch sets 30
 * fps, and the optional restart runs last, after both values are set.
 */
package unnamed;

import android.util.Log;

public class EncoderPresets
{
  /**
   * Bitrate constants are plain ints built as thousands times 1000, e.g. 4400 * 1000 = 4,400,000;
   * several names share one value, such as the primary and secondary 4400K pair.
   */
  public static final int BITRATE_4000K = 4000 * 1000;
  public static final int BITRATE_6000K = 6000 * 1000;
  private static final int BITRATE_4400K_PRIMARY= 4400 * 1000;
  private static final int BITRATE_4400K_SECONDARY= 4400 * 1000;
  public static final int BITRATE_3300K_PRIMARY= 3300 * 1000;
  public static final int BITRATE_3300K_SECONDARY= 3300 * 1000;
  private static final int BITRATE_5000K_PRIMARY= 5000 * 1000;
  private static final int BITRATE_3000K_PRIMARY= 3000 * 1000;
  private static final int BITRATE_3000K_SECONDARY= 3000 * 1000;
  private static final int BITRATE_1500K_PRIMARY= 1500 * 1000;
  /**
   * 2.5 * 1000 * 1000 is the double 2,500,000.0, so the cast is needed to store it as an int, and
   * the result is exact.
   */
  public static final int BITRATE_2500K= (int) (2.5 * 1000 * 1000);
  private static final int BITRATE_2200K_PRIMARY= 2200 * 1000;
  private static final int BITRATE_2200K_SECONDARY= 2200 * 1000;
  public static final int BITRATE_550K_PRIMARY= 550 * 1000;
  private static final int BITRATE_1100K_SECONDARY= 1100 * 1000;
  private static final int BITRATE_550K_SECONDARY= 550 * 1000;
  private static final int BITRATE_5000K = 5000*1000;
  private static final int BITRATE_7000K = 7000*1000;
  
  public static final int BITRATE_1650K_PRIMARY = 1650 * 1000;
  public static final int BITRATE_880K_PRIMARY = 880 * 1000;
  public static final int BITRATE_1650K_SECONDARY = 1650 * 1000;
  private static final int BITRATE_880K_SECONDARY = 880 * 1000;
  private static final int BITRATE_2750K_PRIMARY = 2750 * 1000;
  private static final int BITRATE_1100K_PRIMARY = 1100 * 1000;
  private static final int BITRATE_2750K_SECONDARY = 2750 * 1000;
  private static final int BITRATE_1650K_TERTIARY = 1650 * 1000;
  private static final int BITRATE_1100K_TERTIARY = 1100 * 1000;
  private static final int BITRATE_1100K_QUATERNARY = 1100 * 1000;
  
  private static final int BITRATE_550K_TERTIARY = 550 * 1000;
  private static final int BITRATE_330K = 330 * 1000;
  
  
  /**
   * Reads the encoding level, the resolution and, for presets, the broadcast mode from aFlags;
   * restart decides whether restartVideoCodec is called once the new values are in place.
   */
  public static void applyQuality(AppFlags aFlags, boolean restart)
  {
    Log.d("bmw", "setQuality");
    // Each string test calls equals on the getter's result, so a null encoding level or resolution
    // throws NullPointerException.
    if(!aFlags.getEncodingLevel().equals("encoding_level_custom"))
    {
      Log.d("bmw", "setQuality setEncodingLevel");
      // A resolution other than the four listed leaves bitrate and fps unchanged, though restart
      // still runs if requested.
      if(aFlags.getResolution().equals("1080p"))
        applyEncodingLevel1080p(aFlags);
      else if(aFlags.getResolution().equals("720p"))
        applyEncodingLevel720p(aFlags);
      else if(aFlags.getResolution().equals("480p"))
        applyEncodingLevel480p(aFlags);
      else if(aFlags.getResolution().equals("360p"))
        applyEncodingLevel360p(aFlags);
    }else
    {
      // Custom mode ignores resolution and broadcast mode entirely; bitrate and fps come only from
      // the custom getters.
      VLiveComp.setVideoCodecBitrate(aFlags.getCustomBitrate());
      VLiveComp.setVideoCodecFps(aFlags.getCustomFps());
    }
    if(restart)
      VLiveComp.restartVideoCodec();
  }
  
  /**
   * 1080p table: modes 0 and 1 map high, medium and low to 4,400,000, 3,300,000 and 2,200,000;
   * mode 2 maps them to 7,000,000, 6,000,000 and 5,000,000.
   */
  private static void applyEncodingLevel1080p(AppFlags aFlags)
  {
    // Broadcast mode is read again from aFlags in each else-if, and only the values 0, 1 and 2 are
    // handled.
    if(aFlags.getBroadcastMode() == 0)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_4400K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_3300K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_2200K_PRIMARY);
      }
      // The fps is set even when the level matched none of the three names, and in that case only
      // the bitrate keeps its old value; a broadcast mode outside 0..2 sets neither.
      VLiveComp.setVideoCodecFps(30);
    }else if(aFlags.getBroadcastMode() == 1)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_4400K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_3300K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_2200K_PRIMARY);
      }
      VLiveComp.setVideoCodecFps(30);
    }else if(aFlags.getBroadcastMode() == 2)
    {
      // Mode 2 gets the highest bitrates at every resolution, e.g. 1080p high gives BITRATE_7000K
      // = 7,000,000.
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_7000K);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_6000K);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_5000K);
      }
      VLiveComp.setVideoCodecFps(30);
    }
  }
    
   
  /**
   * 720p table: mode 0 gives 2,750,000 for high and 1,650,000 for both medium and low; mode 1
   * differs only at low, with 1,100,000; mode 2 gives 5,000,000, 4,000,000 and 3,000,000.
   */
  private static void applyEncodingLevel720p(AppFlags aFlags)
  {
    if(aFlags.getBroadcastMode() == 0)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_2750K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1650K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1650K_PRIMARY);
      }
      VLiveComp.setVideoCodecFps(30);
    }else if(aFlags.getBroadcastMode() == 1)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_2750K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1650K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1100K_PRIMARY);
      }
      VLiveComp.setVideoCodecFps(30);
    }else if(aFlags.getBroadcastMode() == 2)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_5000K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_4000K);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_3000K_PRIMARY);
      }
      VLiveComp.setVideoCodecFps(30);
    }
  }
  
  /**
   * 480p table: modes 0 and 1 share high at 1,100,000 and differ below it, mode 0 giving 550,000
   * and 330,000 and mode 1 giving 880,000 and 550,000; mode 2 gives 3,000,000, 2,500,000 and
   * 1,500,000.
   */
  private static void applyEncodingLevel480p(AppFlags aFlags)
  {
    if(aFlags.getBroadcastMode() == 0)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1100K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_550K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_330K);
      }
      VLiveComp.setVideoCodecFps(30);
    }else if(aFlags.getBroadcastMode() == 1)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1100K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_880K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_550K_PRIMARY);
      }
      VLiveComp.setVideoCodecFps(30);
    }else if(aFlags.getBroadcastMode() == 2)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_3000K_SECONDARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_2500K);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1500K_PRIMARY);
      }
      VLiveComp.setVideoCodecFps(30);
    }
  }
  
  /**
   * 360p repeats the 480p table value for value, so changing one resolution's bitrates does not
   * change the other.
   */
  private static void applyEncodingLevel360p(AppFlags aFlags)
  {
    if(aFlags.getBroadcastMode() == 0)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1100K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_550K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_330K);
      }
      VLiveComp.setVideoCodecFps(30);
    }else if(aFlags.getBroadcastMode() == 1)
    {
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1100K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_880K_PRIMARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_550K_PRIMARY);
      }
      VLiveComp.setVideoCodecFps(30);
    }else if(aFlags.getBroadcastMode() == 2)
    {
      // Trace: 360p, mode 2, medium picks BITRATE_2500K, so the encoder gets 2,500,000 at 30 fps.
      if(aFlags.getEncodingLevel().equals("encoding_level_high"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_3000K_SECONDARY);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_medium"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_2500K);
      }else if(aFlags.getEncodingLevel().equals("encoding_level_low"))
      {
        VLiveComp.setVideoCodecBitrate(BITRATE_1500K_PRIMARY);
      }
      VLiveComp.setVideoCodecFps(30);
    }
  }
}
