/*
 * Records Bitmap video frames and PCM audio into an MPEG-4 file using MediaCodec encoders and a
 * MediaMuxer. A dedicated Looper thread, created by start(), handles every encoder and muxer step
 * as a message: START opens the muxer and starts the encoders, FRAME drains the encoder that was
 * just fed, STOP drains at end of stream and releases, and QUIT ends the loop. Callers feed data
 * through writeAudio and writeVideoFrame, and each call also posts a FRAME. The encoders report
 * back through the EncoderCallback methods: format changes add muxer tracks, encoded buffers are
 * written once the muxer has started, and the muxer is closed when the active-encoder count drops
 * to zero. Tracks must be added before start(), and stop() must follow start().
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AvRecorder implements EncoderCallback, Runnable {
	public static final String TAG = "AVRecorder";
	private static final boolean DEBUG = false;

	/**
	 * Message codes sent to MessageHandler and handled in order on the encoder thread.
	 */
	private static final int MSG_START = 0;
	private static final int MSG_STOP = 1;
	private static final int MSG_FRAME = 2;
	private static final int MSG_QUIT = 9999;

	private VideoEncoder videoEncoder;
	private AudioEncoder audioEncoder;

	private String outputPath;

	private RecorderListener listener;

	/**
	 * Guards running, threadReady and the handoff of handler between start() and run(); the write
	 * methods also hold it while feeding the encoders.
	 */
	private Object lock = new Object();

	/**
	 * activeEncoders rises in onEncoderStarted and falls in onEncoderStopped; tracksAdded counts
	 * muxer tracks in this session; encoderCount counts the encoders created by the add*Track
	 * methods, so it is 0, 1 or 2.
	 */
	private int activeEncoders = 0;
	private int tracksAdded = 0;
	private int encoderCount = 0;

    /**
     * Volatile because run() writes it on the encoder thread while start(), stop() and postFrame()
     * read it on the caller's thread.
     */
    private volatile MessageHandler handler;
	private boolean running;
	private boolean threadReady;

	private int videoTrackIndex;
	private int audioTrackIndex;

	private MediaMuxer muxer;
	private boolean muxerStarted;

	/**
	 * The frame counters go up once per drain request and are reset by prepareMuxer.
	 */
	private int videoFrameCount;
	private int audioFrameCount;
	private int pendingCount;

	public AvRecorder(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * Posts a drain for the audio encoder, then splits len bytes across codec input buffers,
	 * queuing each chunk with the same timestamp.
	 */
	public void writeAudio(byte[] data, int len, long presentationTimeUs) {
		synchronized (lock) {
			if (!running || audioEncoder == null) return;

			// The drain is posted before the input is queued, so it runs on the encoder thread and
			// picks up output from earlier input.
			postFrame(audioEncoder);

			AudioEncoder audio = audioEncoder;
			// started is read under the encoder's own lock, which releaseEncoders also holds while
			// it stops the codec, so audio is not queued into a codec that is being released.
			synchronized (audio.lock) {
				if (!audio.started) return;
			}

			int bytesRead = 0;
			ByteBuffer[] encoderInputBuffers = audio.codec.getInputBuffers();
			// fill input buffer
			while (bytesRead < len) {
				// Waits up to 10000 µs for a free input buffer; a negative index just retries the
				// loop.
				int idx = audio.codec.dequeueInputBuffer(10000);
				if (idx >= 0) {
					ByteBuffer inputBuf = encoderInputBuffers[idx];
					((Buffer) inputBuf).clear();
					int size = inputBuf.remaining();
					// Example: with len 5000 and 4096-byte buffers, the first pass copies 4096
					// bytes and the second copies the remaining 904.
					int read = (bytesRead + size) < len ? size : (len - bytesRead);
					if (read > 0 && data != null) {
						inputBuf.put(data, bytesRead, read);
					}
					bytesRead += read;

					if (len > 0) {
						audio.codec.queueInputBuffer(idx, 0, read, presentationTimeUs, 0);
					} else {
						break;
					}

				}
			}
		}
	}

	/**
	 * Draws the bitmap at the origin of the encoder's input surface, and posting the canvas hands
	 * that image to the encoder as a frame.
	 */
	public void writeVideoFrame(Bitmap bitmap, long presentationTimeUs) {
		synchronized (lock) {
			if (!running || videoEncoder == null) return;

			postFrame(videoEncoder);

			VideoEncoder videoEncoder = this.videoEncoder;
			if (null != videoEncoder.inputSurface) {
				Surface surface = videoEncoder.inputSurface;
				// Passing null locks the whole surface; if no canvas is returned, the frame is
				// skipped.
				Canvas canvas = surface.lockCanvas(null);
				if (null != canvas) {
					canvas.drawBitmap(bitmap, 0, 0, null);
					surface.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	public void setListener(RecorderListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the first call creates an encoder, so later sizes are ignored; this must run before
	 * start(), because prepareMuxer starts only encoders that already exist.
	 */
	public AvRecorder addVideoTrack(int videoWidth, int videoHeight) throws IOException {
		if (videoEncoder == null) {
			videoEncoder = new VideoEncoder(this, videoWidth, videoHeight);
			encoderCount++;
		}

		return this;
	}


	public AvRecorder addAudioTrack(int sampleRate, int channel, int bitrate) throws IOException {

		if (audioEncoder == null) {
			audioEncoder = new AudioEncoder(this, sampleRate, channel, bitrate);
			encoderCount++;
		}

		return this;
	}

	/**
	 * Launches the encoder thread and blocks on lock until run() has published its handler, then
	 * queues START; a second call while running only logs a warning.
	 */
	public void start() {
		if (DEBUG) Log.d(TAG, "Encoder: startRecording()");
		synchronized (lock) {
			if (running) {
				Log.w(TAG, "Encoder thread already running");
				return;
			}
			running = true;

			new Thread(this, "MyEncoder").start();

			// wait until the encoder thread has created its handler
			while (!threadReady) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
		// handler is set together with threadReady under lock, so it is non-null here.
		handler.sendMessage(handler.obtainMessage(MSG_START));
	}

	/**
	 * Call only after start and while isRunning(), since the handler is used directly; a start
	 * that cannot open the output ends the recorder by itself.
	 */
	public void stop() {
		if (DEBUG) Log.d(TAG, "Encoder: stopRecording()");
		synchronized (lock) {
			running = false;
		}
		// Pending drains are dropped; because messages run in order, STOP does its final drain and
		// release before QUIT ends the loop.
		handler.removeMessages(MSG_FRAME);
		handler.sendMessage(handler.obtainMessage(MSG_STOP));
		handler.sendMessage(handler.obtainMessage(MSG_QUIT));
	}


	public boolean isRunning() {
		synchronized (lock) {
			return running;
		}
	}

	/**
	 * msg.obj carries the encoder, so drainEncoder knows which encoder to drain.
	 */
	private void postFrame(Object encoder) {
		handler.sendMessage(handler.obtainMessage(MSG_FRAME, encoder));
	}

	@Override
	public void run() {

		// The looper must be prepared before the Handler is created, because a Handler binds to
		// the looper of the current thread.
		Looper.prepare();
		synchronized (lock) {
			handler = new MessageHandler(this);
			this.threadReady = true;
			lock.notify();
		}
		// Blocks here, dispatching messages, until MSG_QUIT quits the looper.
		Looper.loop();

		// Resetting after the loop ends lets a later start launch a fresh thread.
		synchronized (lock) {
			this.running = false;
			this.threadReady = false;
			this.handler = null;
		}
	}

	/**
	 * Runs on the encoder thread for MSG_START.
	 */
	private void prepareMuxer() {
		if (DEBUG) Log.d(TAG, "Muxer: startRecording()");

		if (muxer == null) {
			try {
				this.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			} catch (IOException ioe) {
				Log.e(TAG, Log.getStackTraceString(ioe));
			}
		}
		if (muxer == null) {
			Log.e(TAG, "muxer is not initialized");
			// nothing can be recorded: end as stop() does, so that isRunning() turns false
			stop();
			return;
		}

		// Counters restart so that track and encoder counting apply to this session only.
		tracksAdded = 0;
		activeEncoders = 0;

		VideoEncoder ve = videoEncoder;
		if (ve != null) {
			ve.start();
		}

		AudioEncoder ae = audioEncoder;
		if (ae != null) {
			ae.start();
		}

		audioFrameCount = 0;
		videoFrameCount = 0;
	}

	/**
	 * For each encoder: drains it with end of stream, stops and releases its codec under the
	 * encoder's lock (clearing started for writeAudio), then reports the stop through its
	 * callback.
	 */
	private void releaseEncoders() {
		if (videoEncoder != null) {

			videoEncoder.drain(true);

			if (videoEncoder.codec != null) {
				synchronized (videoEncoder.lock) {
					videoEncoder.codec.stop();
					videoEncoder.codec.release();
					videoEncoder.codec = null;

					videoEncoder.started = false;
				}
			}

			if (videoEncoder.callback != null) {
				videoEncoder.callback.onEncoderStopped(videoEncoder);
			}

			videoEncoder.inputSurface = null;
		}
		if (audioEncoder != null) {

			audioEncoder.drain(true);

			if (audioEncoder.codec != null) {
				synchronized (audioEncoder.lock) {
					audioEncoder.codec.stop();
					audioEncoder.codec.release();
					audioEncoder.codec = null;

					audioEncoder.started = false;
				}
			}
			if (audioEncoder.callback != null) {
				audioEncoder.callback.onEncoderStopped(audioEncoder);
			}

		}
	}

	/**
	 * drain(false) pulls whatever output is ready without signalling end of stream; any object
	 * that is not a VideoEncoder is treated as audio.
	 */
	private void drainEncoder(Object encoder) {
		if (encoder instanceof VideoEncoder) {
			videoFrameCount++;
			((VideoEncoder)encoder).drain(false);
		} else {
			audioFrameCount++;
			((AudioEncoder)encoder).drain(false);
		}
	}

	@Override
	public void onEncoderStarted(Object encoder) {
		this.activeEncoders++;
	}

	@Override
	public void onEncoderStopped(Object encoder) {
		// Example with video and audio: the count goes 2 → 1 → 0, and only at 0 is the muxer
		// stopped, onStop fired and the muxer released. A failing muxer.stop() is logged, and
		// release still runs.
		this.activeEncoders--;
		// The muxer stops and is released only when the last active encoder stops.
		if (encoderCount > 0 && activeEncoders <= 0 && muxer != null) {
			try {
				this.muxer.stop();
				this.muxerStarted = false;
				if (listener != null) {
					this.listener.onStop(outputPath);
				}
			} catch (Exception e) {
				Log.w(TAG, Log.getStackTraceString(e));
			}
			this.muxer.release();
			this.muxer = null;
		}
	}

	@Override
	public void onOutputFormatChanged(Object encoder, MediaFormat newFormat) {
		if (DEBUG) Log.d(TAG, "Muxer: encoder[" + encoder + "] output format changed: " + newFormat);

		if (encoder instanceof VideoEncoder) {
			this.videoTrackIndex = muxer.addTrack(newFormat);
		} else {
			this.audioTrackIndex = muxer.addTrack(newFormat);
		}

		// start the muxer once every encoder has added its track
		this.tracksAdded++;
		// Example with two encoders: the first format makes tracksAdded 1, so the muxer waits; the
		// second makes it 2, which starts the muxer and calls onStart.
		if (encoderCount > 0 && tracksAdded == encoderCount) {

			if (DEBUG) Log.d(TAG, "Muxer: starting");
			muxer.start();
			this.muxerStarted = true;
			if (this.listener != null) {
				this.listener.onStart(outputPath);
			}
		}
	}

	@Override
	public void onEncodedData(Object encoder, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
		// Buffers that arrive before every track has been added are discarded, because a
		// MediaMuxer cannot write before start().
		if (this.muxerStarted) {
			if (encoder instanceof VideoEncoder) {
				muxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo);
			} else {
				muxer.writeSampleData(audioTrackIndex, encodedData, bufferInfo);
			}

		}
	}

	/**
	 * Holds the recorder through a WeakReference, so queued messages do not keep it alive; once it
	 * has been collected, messages are ignored.
	 */
	static final class MessageHandler extends Handler {
		private WeakReference owner;

		public MessageHandler(AvRecorder recorder) {
			owner = new WeakReference(recorder);
		}

		@Override
		public final void handleMessage(Message msg) {
			int what = msg.what;

			AvRecorder rec = (AvRecorder) owner.get();
			if (rec == null) return;

			switch (what) {
				case MSG_START:
					rec.prepareMuxer();
					return;
				case MSG_STOP:
					rec.releaseEncoders();
					return;
				case MSG_FRAME:
					rec.drainEncoder(msg.obj);
					return;
				case MSG_QUIT:
					Looper.myLooper().quit();
					return;
				default:
					// Any other code is a programming error and ends the encoder thread with an
					// exception.
					throw new RuntimeException("Unhandled msg what=" + what);
			}
		}
	}

	/**
	 * onStart fires when the muxer starts writing; onStop fires after the muxer stops, both with
	 * the output path.
	 */
	public interface RecorderListener {
		void onStart(String path);

		void onStop(String path);
	}


}
