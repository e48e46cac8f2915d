/*
 * Holds a codec's changing state and counts each change in a revision number. The state is a
 * timestamp, buffer info (offset, size, flags, count), config (width, height, level, frame rate),
 * a ready flag and a map of extras keyed by strings. Each setter returns the previous value and
 * bumps the revision only when the value differs, while incrementBufferCount and putExtra always
 * bump it. copyFrom mirrors another state of the same encoder mode, and reset zeroes the buffer
 * side and clears the extras.
 */
package unnamed;

import com.dradalia.camerafi.CameraLog;

import java.util.HashMap;

/**
 * <p>
 * Codec state descriptor
 * </p>
 */
public class CodecState {
	
	// public inner types --------------------------------------------------------------------------
	public static final String KEY_CODEC_BUFFER_INFO = "CodecBufferInfo";
	public static final String KEY_CODEC_CONFIG = "CodecConfig";
	public static final String KEY_CODEC_MEDIA_FORMAT = "CodecMediaFormat";
	
	// private const & types -----------------------------------------------------------------------
	private static final int SLOT_COUNT = 2;

	// private types -------------------------------------------------------------------------------
	final class ConfigData {
		private CodecState owner;
		
		/**
		 * level is not assigned here, so it starts at Java's default of 0 like the other fields.
		 */
		public ConfigData() {
			width = 0;
			height = 0;
			frameRate = 0;
		}
		
		public int width;
		public int height;
		public int level;
		public int frameRate;
	}
	
	final class BufferInfoData {
		private CodecState owner;
		
		public BufferInfoData() {
			offset = 0;
			size = 0;
			flags = 0;
			count = 0;
		}
		
		public int offset;
		public int size;
		public int flags;
		public int count;
	}
	
	// private members -----------------------------------------------------------------------------
	private int revision;
    /**
     * Set only through setReady, which does not bump the revision, and reset leaves it as it is.
     */
    private boolean ready;
    private long timestamp;

    // buffer info is copied for encoders, config data otherwise
    private ConfigData configData;
    private BufferInfoData bufferInfoData;
    
    /**
     * Each putExtra bumps the revision, and copyFrom merges the source's entries into this map.
     */
    private HashMap extras;
	/**
	 * Fixed at construction; it decides which field group copyFrom transfers, and copyFrom refuses
	 * a source whose mode differs.
	 */
	private final boolean encoder;

    public CodecState(boolean encoderMode) {
		revision = 0;
		configData = new ConfigData();
		bufferInfoData = new BufferInfoData();
		
		extras = new HashMap();
		
		encoder = encoderMode;
	}
    
    /* ********************************************************************
     * >>>>>>>>>> ACCESSORS AND MUTATORS
     * *******************************************************************/
    
    public long getTimestamp() {
		return timestamp;
    }
    
    /**
     * Returns the previous timestamp and bumps the revision only on a real change, so setting 5
     * twice in a row bumps it once; every buffer and config setter follows the same pattern.
     */
    public long setTimestamp(long newTime) {
    	long origTime = timestamp;
    	if (origTime != newTime) {
    		timestamp = newTime;
    		bumpRevision();
    	}
        return origTime;
    }

    public int getBufferOffset() {
        return bufferInfoData.offset;
    }
    public int getBufferSize() {
    	return bufferInfoData.size;
    }
    public int getBufferFlags() {
    	return bufferInfoData.flags;
    }
    public int getBufferCount() {
    	return bufferInfoData.count;
    }

    public int setBufferOffset(int newOffset) {
        int origOffset = bufferInfoData.offset;
    	if (origOffset != newOffset) {
    		bufferInfoData.offset = newOffset;
    		bumpRevision();
    	}
        return origOffset;
    }
    public int setBufferSize(int newSize) {
    	int origSize = bufferInfoData.size;
    	if (origSize != newSize) {
    		bufferInfoData.size = newSize;
    		bumpRevision();
    	}
        return origSize;
    }

    public int setBufferFlags(int newFlags) {
        int origFlags = bufferInfoData.flags;
        if (origFlags != newFlags) {
        	bufferInfoData.flags = newFlags;
    		bumpRevision();
        }
        return origFlags;
    }
    
    public int setBufferCount(int newCount) {
        int origCount = bufferInfoData.count;
        if (origCount != newCount) {
        	bufferInfoData.count = newCount;
    		bumpRevision();
        }
        return origCount;
    }
    
    /**
     * Unlike setBufferCount, this always bumps the revision and returns the new count rather than
     * the old one: a count of 4 becomes 5 and 5 is returned.
     */
    public int incrementBufferCount() {
    	++bufferInfoData.count;
    	bumpRevision();
    	return bufferInfoData.count;
    }
    
    /**
     * revision counts changes since construction or the last reset; copyFrom overwrites it with
     * the source's value instead of bumping it.
     */
    private void bumpRevision() {
    	++revision;
    }

    public int setConfigWidth(int newWidth) {
    	int origWidth = configData.width;
    	if (origWidth != newWidth) {
    		configData.width = newWidth;
    		bumpRevision();
    	}
    	return origWidth;
    }
    public int setConfigHeight(int newHeight) {
    	int origHeight = configData.height;
    	if (origHeight != newHeight) {
    		configData.height = newHeight;
    		bumpRevision();
    	}
    	return origHeight;
    }
    public int setConfigLevel(int newLevel) {
    	int origLevel = configData.level;
    	if (origLevel != newLevel) {
    		configData.level = newLevel;
    		bumpRevision();
    	}
    	return origLevel;
    }
    
    public int setConfigFrameRate(int newFrameRate) {
    	int origFrameRate = configData.frameRate;
    	if (origFrameRate != newFrameRate) {
    		configData.frameRate = newFrameRate;
    		bumpRevision();
    	}
    	return origFrameRate;
    }
    
    public int getConfigWidth() {
    	return configData.width;
    }
    public int getConfigHeight() {
    	return configData.height;
    }
    
    public int getConfigLevel() {
    	return configData.level;
    }
    
    public int getConfigFrameRate() {
    	return configData.frameRate;
    }
    
    public boolean isEncoder() {
    	return encoder;
    }
    
    /* ********************************************************************
     * >>>>>>>>>> METHODS
     * *******************************************************************/
    
    public void copyFrom(CodecState that) {
    	// A null source, or one whose encoder mode differs, is logged and ignored, and this state
    	// stays unchanged.
    	if (that == null) {
    		CameraLog.err(CameraLog.getMethodName(), "error - invalid parameter");
    		return;
    	}
    	
    	if (this.encoder != that.encoder) {
    		CameraLog.err(CameraLog.getMethodName(), "error - invalid parameter");
    		return;
    	}
    	
    	// The revision is taken over as is, so after a copy both states report the same revision.
    	if (this.revision != that.revision) {
    		this.revision = that.revision;
    	}
    	
    	if (this.timestamp != that.timestamp) {
    		this.timestamp = that.timestamp;
    	}

    	// Only one group is copied: an encoder takes the buffer info, any other codec takes the
    	// config, and the other group keeps its own values.
    	if (this.encoder) {
    		if (this.bufferInfoData.offset != that.bufferInfoData.offset) {
    			this.bufferInfoData.offset = that.bufferInfoData.offset;
    		}
    		
    		if (this.bufferInfoData.size != that.bufferInfoData.size) {
    			this.bufferInfoData.size = that.bufferInfoData.size;
    		}
    		
    		if (this.bufferInfoData.flags != that.bufferInfoData.flags) {
    			this.bufferInfoData.flags = that.bufferInfoData.flags;
    		}
    		
    		if (this.bufferInfoData.count != that.bufferInfoData.count) {
    			this.bufferInfoData.count = that.bufferInfoData.count;
    		}
    		
    	} else {
    		if (this.configData.width != that.configData.width) {
    			this.configData.width = that.configData.width;
    		}
    		
    		if (this.configData.height != that.configData.height) {
    			this.configData.height = that.configData.height;
    		}
    		
    		if (this.configData.level != that.configData.level) {
    			this.configData.level = that.configData.level;
    		}
    		
    		if (this.configData.frameRate != that.configData.frameRate) {
    			this.configData.frameRate = that.configData.frameRate;
    		}
    		
    	}
    	
    	// Extras are merged, not replaced: keys found only in this map survive, and the stored
    	// values are the same object references as in the source.
    	this.extras.putAll(that.extras);
    }
    
    /**
     * The config fields and the ready flag are kept; only the revision, timestamp, buffer info and
     * extras are cleared.
     */
    public void reset() {
    	revision = 0;

    	timestamp = 0;
    	
        bufferInfoData.offset = 0;
        bufferInfoData.size = 0;
        bufferInfoData.flags = 0;
        bufferInfoData.count = 0;
        
        extras.clear();
    }
    
    /**
     * Always bumps the revision, even when the same value is stored again under the key.
     */
    public void putExtra(String key, Object value) {
    	extras.put(key, value);
		bumpRevision();
    }
    
    public Object getExtra(String key) {
    	return extras.get(key);
    }
    
	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
}
