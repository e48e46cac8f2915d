/*
 * Decodes H.264 chunks into raw output byte arrays with an Android MediaCodec, and converts
 * semi-planar YUV frames to ARGB pixels. Calls must run createCodec, then decodeFrame repeatedly,
 * then releaseCodec. decodeFrame drops input until a chunk holding an SPS start code arrives and
 * configures the codec from that chunk. It then queues each later chunk and pulls at most one
 * output buffer per call. spsFound is static, so once any instance sees an SPS, every instance
 * skips the search.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class H264Decoder
{
  public static boolean spsFound;
  public static int instanceCount = 0;
  private static final boolean DEBUG = false;
  private static final String TAG = "H264Decoder";
  private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
  private static final int TIMEOUT_US = 10000;
  
  private MediaCodec codec = null;
  private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  private boolean configured;
  private ByteBuffer[] inputBuffers;
  private ByteBuffer[] outputBuffers;
  private int idleFrames = 0;
  private int width;
  private int height;
  
  public H264Decoder(int width, int height)
  {
    super();
    this.width = width;
    this.height = height;
  }
  
  public void createCodec() throws IOException
  {
    if(codec == null)
      codec = MediaCodec.createDecoderByType(MIME_TYPE);
  }
  
  /**
   * stop and release sit in separate try blocks so a failing stop still lets release run; codec is
   * nulled, so createCodec must run again before reuse.
   */
  public void releaseCodec()
  {
    configured = false;
    if(codec != null)
    {
      try
      {
        codec.stop();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        codec.release();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        codec = null;
        bufferInfo = null;
      }
    }
  }

  private void postDecoderEvent()
  {
    if(AppState.eventHandler != null)
    {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
          public final void run()
          {
            AppState.eventHandler.handleEvent(2);
          }
        }, 2 *1000);
    }
  }

  public byte[] decodeFrame(ByteBuffer data)
  {
    
    
    // bufferInfo holds the previous call's output info, so size 0 means that call yielded nothing;
    // after 91 such calls in a row the counter resets and the server stream is reset.
    if(bufferInfo.size == 0)
    {
      idleFrames++;
      if(idleFrames > 90)
      {
        idleFrames = 0;
        AppState.serverSession.resetStream();
      }
    }else
      idleFrames = 0;
    int index;
    // Drop data until the first SPS NAL unit arrives
    if(!spsFound)
    {
      index = H264Decoder.findSpsOffset(data.array());
      if(index == -1)
        return null;
      spsFound = true;
      
      // Posts event 2 to the main thread two seconds after the first SPS is seen.
      if(AppState.eventHandler != null)
      {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
          {
            public final void run()
            {
              AppState.eventHandler.handleEvent(2);
            }
          }, 2 *1000);
      }
    }
    
    // The configuring chunk reaches the codec only as csd-0; it is not also queued as input.
    if(!configured)
    {
      MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
      format.setByteBuffer("csd-0", data);
      codec.configure(format, null, null, 0);
      codec.start();
      inputBuffers = codec.getInputBuffers();
      outputBuffers = codec.getOutputBuffers();
      configured = true;
    }else
    {
      // Waits up to 1000 µs for a free input slot, otherwise the chunk is dropped; the timestamp
      // and flags are reused from the last output info.
      index = codec.dequeueInputBuffer(1000);
      if(index >= 0) {
        ByteBuffer buffer = inputBuffers[index];
        buffer.clear();
        buffer.put(data);
        codec.queueInputBuffer(index, 0, data.array().length, bufferInfo.presentationTimeUs, bufferInfo.flags);
      }
    }
    byte[] buf = null;
    if(configured)
    { 
      MediaFormat format = null;
      // Format changes, buffer-array changes, try-again and any other negative index all make this
      // call return null.
      index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
      switch(index)
      {
        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
          format = codec.getOutputFormat();
          break;
        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
          outputBuffers = codec.getOutputBuffers();
          break;
        case MediaCodec.INFO_TRY_AGAIN_LATER:
          break;
        default:
          if(index  < 0)
            return null;
          
          // Copies bytes offset..offset+size into a new array, then hands the buffer back without
          // rendering.
          ByteBuffer buffer = outputBuffers[index];
          buffer.position(bufferInfo.offset);
          buffer.limit(bufferInfo.offset + bufferInfo.size);
          buf = new byte[bufferInfo.size];
          buffer.get(buf);
          codec.releaseOutputBuffer(index, false);
      }
    }
    return buf;
  }
  
  public static void yuvToArgb(int[] out_argb, byte[] in_yuv, int width, int height) {
    // Chroma begins after the width*height luma bytes; each chroma row of width bytes serves two
    // luma rows, and each V/U pair serves two adjacent pixels. E.g. width 4, height 2: luma is
    // 0..7 and both rows read chroma 8..11.
    final int frameSize = width * height;
    int pixel = 0;
    int uvPixel = frameSize;
    for (int j = 0; j < height; j++) {
      int yp = j * width;
      int uvp = uvPixel + (j >> 1) * width;
      int u = 0;
      int v = 0;
      for (int i = 0; i < width; i++) {
        int y = (0xff & in_yuv[yp + i]) - 16;
        if (y < 0) y = 0;
        if ((i & 1) == 0) {
          // Interleaved chroma plane: V first, then U
          v = (0xff & in_yuv[uvp++]) - 128;
          u = (0xff & in_yuv[uvp++]) - 128;
        }

        // Fixed-point conversion, values scaled by 1024
        int y1192 = 1192 * y;
        int r = (y1192 + 1634 * v);
        int g = (y1192 - 833 * v - 400 * u);
        int b = (y1192 + 2066 * u);

        // 262143 is 256*1024-1, so after the 10 fractional bits are dropped each channel fits
        // 0..255. E.g. Y byte 235 with U=V=128 gives 219*1192 = 261048 per channel, 254 after the
        // shift, and the pixel 0xFFFEFEFE.
        if (r < 0) r = 0;
        else if (r > 262143) r = 262143;
        if (g < 0) g = 0;
        else if (g > 262143) g = 262143;
        if (b < 0) b = 0;
        else if (b > 262143) b = 262143;

        // Blue goes to the high colour byte, red to the low one
        out_argb[pixel++] = 0xff000000 | ((b << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((r >> 10) & 0xff);
      }
    }
  }

  // Returns the offset of the first 00 00 00 01 67 start code (SPS NAL unit)
  // within the first 100 bytes, or -1 if there is none.
  private static int findSpsOffset(byte[] b)
  {
    int c;
    for (c = 0; c < 100; c++)
    {
      if (b[c] == 0 && b[c + 1] == 0 && b[c + 2] == 0 && b[c + 3] == 1 && b[c + 4] == 103)
      {
        return c;
      }
    }
    return -1;
 }

}
