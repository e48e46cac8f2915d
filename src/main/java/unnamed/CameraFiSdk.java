package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dradalia.camerafi.TextLog;
import com.dradalia.camerafi.CameraLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * Primary interface of <b>CameraFi SDK</b>.<br/>
 * Holds the application context, the license state and the shared hidden USB devices.
 * </p>
 */
public class CameraFiSdk {
	/* ********************************************************************
	 * >>>>>>>>>> PUBLIC METHODS
	 * *******************************************************************/
	
	/**
	 * Creates an object with specified context.
	 * @param ctx - to be used to create classes that require a context.
	 */
	public CameraFiSdk(Context ctx) {
		// maintain application's context
		mAppContext = ctx.getApplicationContext();
		//-- debug
		CameraLog.log(CameraLog.getMethodName(), "context=[" + mAppContext + "]");
		
		// maintain given activity if applicable
		if (ctx instanceof Activity) {
			// The activity is held weakly so this object does not keep it alive; getActivity()
			// returns null once it has been collected.
			mActivityRef = new WeakReference<Activity>((Activity) ctx);
			//-- debug
			CameraLog.log(CameraLog.getMethodName(), "activity=[" + mActivityRef + "]");
		} else {
			//-- debug
			CameraLog.log(CameraLog.getMethodName(), "activity=[null]");
			mActivityRef = null;
		}
		
		// A null ctx already fails with NullPointerException on the call above, so this check only
		// catches a context whose application context is null.
		if (mAppContext == null) {
			throw new IllegalArgumentException("parameter#1(ctx): null");
		}
		
		//-- initialize text log
		TextLog.init(mAppContext);
		
		//-- text out
		try {
			// A failure while building the version text is printed and swallowed so that it never
			// aborts construction.
			Log.i(TextLog.tag(), "CameraFi SDK v" + VersionInfo.getInstance().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets an Android's Application context and Activity (if applicable) that is used for getting services.
	 * @param ctx - to be acquired as a system-level information.
	 */
	public void updateContext(Context ctx) {
		// update application's context
		mAppContext = ctx.getApplicationContext();
		// A non-Activity context clears any previously stored activity, so getActivity() returns
		// null afterwards.
		if (ctx instanceof Activity) {
			//-- debug
			CameraLog.log(CameraLog.getMethodName(), "activity(old)=[" + mActivityRef + "]");
			CameraLog.log(CameraLog.getMethodName(), "activity(new)=[" + ctx + "]");
			
			mActivityRef = new WeakReference<Activity>((Activity) ctx);
		} else {
			//-- debug
			CameraLog.log(CameraLog.getMethodName(), "activity(old)=[" + mActivityRef + "]");
			CameraLog.log(CameraLog.getMethodName(), "activity(new)=[null]");
			
			mActivityRef = null;
		}
		
		// The activity reference has already been replaced when this throws, so a failed call
		// still changes it.
		if (mAppContext == null) {
			throw new IllegalArgumentException("parameter#1(ctx): null");
		}
		
		//-- re-initialize text log
		TextLog.reset();
		TextLog.init(mAppContext);
	}
	
	/**
	 * Load license key to enable pipelines' functions.
	 * @param license - a license key text.
	 */
	public void loadLicense(String license) throws Exception{
		// The new LicenseInfo replaces the old one before validity is checked, so getLicense()
		// returns it even after this method throws.
		mLicense = new LicenseInfo(mAppContext, license);

		// every license field read is traced as a start/end pair
		CameraLog.traceStart(CameraLog.getMethodName());
		CameraLog.traceEnd(CameraLog.getMethodName());
		Object expire = mLicense.expire;
		CameraLog.traceStart(CameraLog.getMethodName());
		CameraLog.traceEnd(CameraLog.getMethodName());
		Object licensed = mLicense.licensed;
		CameraLog.traceStart(CameraLog.getMethodName());
		CameraLog.traceEnd(CameraLog.getMethodName());
		Object description = mLicense.description;
		// Builds the exception detail as expiry, licensed, a blank line, then description, e.g.
		// "E\nL\n\nD".
		String desc = String.format("%s\n%s\n\n%s", expire, licensed, description);

		CameraLog.traceStart(CameraLog.getMethodName());
		CameraLog.traceEnd(CameraLog.getMethodName());
        // An invalid key clears mLicensed before throwing, so an earlier successful load no longer
        // counts.
        if (!mLicense.valid) {
            mLicensed = false;
            throw new IllegalArgumentException("parameter#1(licenseKey): " + desc);
        }
        
        mLicensed = true;
    }
    
    /**
     * Each filter is a distinct bit and they can be combined, e.g. DBG_FILTER_TRACE |
     * DBG_FILTER_ERROR = 10.
     */
    public static final int DBG_FILTER_TRACE = 8;
    public static final int DBG_FILTER_WARN = 4;
    public static final int DBG_FILTER_ERROR = 2;
    public static final int DBG_FILTER_INFO = 1;
    
    /**
     * <i>internal use</i><br/>
     * Sets the debug message filter.
     * @param mask - debug filter bits. If {@link #DBG_FILTER_FILE} is set, the text log output target is switched.
     * @return old configuration value of the parameter.
     */
    public int setDebugFilter(int mask) {
    	// The old mask is returned so a caller can restore it later.
    	int oldFilter = CameraLog.mDbgFilter;
        CameraLog.mDbgFilter = mask;
        //-- select the text log output target
        if ((mask & DBG_FILTER_FILE) != 0) {
        	// The file bit is stored in the filter together with the level bits; it only selects
        	// TextLog.mWhere, 3 when set and 2 otherwise.
        	TextLog.mWhere = 3;
        } else {
        	TextLog.mWhere = 2;
        }
    	return oldFilter;
    }

    /**
     * Gets current debug filter value.
     * @return - current debug filter value.
     */
    public int getDebugFilter() {
    	return CameraLog.mDbgFilter;
    }

    /* ********************************************************************
     * debug constants.
     *********************************************************************/
    
    public static final int DBG_FILTER_FILE = 0x10000000; 
    
    /* ********************************************************************
     * >>>>>>>>>> PRIVATE MEMBERS
     * *******************************************************************/
    
    // hidden devices, keyed by device info
    private HashMap mDevices = new HashMap();
    
    // default options
    private boolean mKeepAlive;
    
    /**
     * Null until loadLicense() is called; getLicenseFormats() dereferences it.
     */
    private LicenseInfo mLicense;
    
    /**
     * False until loadLicense() succeeds, and false again after a later failed load.
     */
    private boolean mLicensed;
    
    private Context mAppContext;
    
    private WeakReference<Activity> mActivityRef;
    
    /* ********************************************************************
     * >>>>>>>>>> ACCESSORS AND MUTATORS
     * *******************************************************************/
    
    /**
     * Sets the keep-alive flag.
     * @param enable new flag value. (default: false)
     * @return old configuration of the parameter.
     */
    public boolean setKeepAlive(boolean enable) {
    	boolean oldToggle = mKeepAlive;
    	mKeepAlive = enable;
    	return oldToggle;
    }
    
    /**
     * Gets current keep-alive flag's value.
     * @return - current keep-alive flag.
     */
    public boolean isKeepAlive() {
    	return mKeepAlive;
    }
    
    public Context getAppContext() {
    	return mAppContext;
    }
    
    public Activity getActivity() {
    	// Null when no activity was given or when the weak reference has been cleared.
    	if (mActivityRef != null) return mActivityRef.get();
    	else return null;
    }
    
    /**
     * Gets a saved license information instance.
     * @return - instance of {@link LicenseInfo}.
     */
    public LicenseInfo getLicense() {
    	return mLicense;
    }
    
    /**
     * Gets license's authenticated formats.
     * @return a list of acceptable formats.
     */
    public List getLicenseFormats() {
    	CameraLog.traceStart(CameraLog.getMethodName());
    	CameraLog.traceEnd(CameraLog.getMethodName());
        // loadLicense() must have been called first; before that mLicense is null.
        return mLicense.formats;
    }
    
    /**
     * Gets license's authenticated flag.
     * @return - <i>true</i> if authenticated, otherwise <i>false</i>.
     */
    public boolean isLicensed() {
    	return mLicensed;
    }
    
    /* ********************************************************************
     * >>>>>>>>>> INNER TYPES
     * *******************************************************************/
	
	public class DeviceEntry {
		/**
		 * Null once the entry is released.
		 */
		public UsbDeviceNode device;
		/**
		 * Starts at 0; startDevice() raises it and stopDevice() lowers it.
		 */
		public AtomicInteger refCount = new AtomicInteger(0);
		private CameraFiSdk owner;
		private String name;
		
		public DeviceEntry(CameraFiSdk ownerApp, UsbDeviceMonitor.DeviceInfo deviceInfo) {
			try {
				//-- create video capture device
				device = new UsbDeviceNode(ownerApp, "__usbdev__", deviceInfo);
			} catch (Exception e) {
				// The exception is logged and rethrown, so no entry exists with a null device.
				e.printStackTrace();
				CameraLog.err(CameraLog.getMethodName(), "error - " + e.getMessage());
				CameraLog.err(CameraLog.getMethodName(), Log.getStackTraceString(e));
				throw e;
			}
		}
		
		public void release() {
			if (device != null) {
				device.release(false);
				device = null;
			}
			// The entry must not be used after release; its count is gone.
			refCount = null;
		}
	}
	
	/* ********************************************************************
     * >>>>>>>>>> MEMORY MANAGEMENTS
     * *******************************************************************/
    
    /**
     * Acquires an instance of video capture device.<br/>
     * Returns the device already registered for the given key, or creates and registers a new one.
     * @param deviceInfo - an instance of {@link UsbDeviceMonitor.DeviceInfo}, used as the key of the device's entry.
     * @return - returns a <i>UsbDeviceNode</i> instance.
     */
    public UsbDeviceNode acquireDevice(CameraFiSdk ownerApp, UsbDeviceMonitor.DeviceInfo deviceInfo) {
    	UsbDeviceNode bareDevice;
    	
    	// Lookup uses DeviceInfo's equals and hashCode as the HashMap key. Acquiring a device
    	// never changes the reference count.
    	if (mDevices.containsKey(deviceInfo)) {
    		//-- debug
        	CameraLog.log(CameraLog.getMethodName(), "++++++ hidden USBDEV get!");
        	
        	DeviceEntry entry = (DeviceEntry) mDevices.get(deviceInfo);
        	bareDevice = entry.device;
        	
        	//-- debug
        	CameraLog.log(CameraLog.getMethodName(), "------ hidden USBDEV get! (" + bareDevice + ")");
        } else {
        	//-- debug
        	CameraLog.log(CameraLog.getMethodName(), "++++++ hidden USBDEV new!");
        	// If the device cannot be created, the constructor throws and nothing is registered,
        	// so a later call for this key tries again.
        	DeviceEntry entry = new DeviceEntry(ownerApp, deviceInfo);
        	//-- debug
        	CameraLog.log(CameraLog.getMethodName(), "------ hidden USBDEV new! (remains: %d, " + entry.device + ")", mDevices.size() + 1);
        	
        	mDevices.put(deviceInfo, entry);
        	bareDevice = entry.device;
        }
    	return bareDevice;
    }
    
	/**
	 * Gets the reference count of the device registered for the given key.
	 * 
	 * @return - a reference count value, or 0 if the key is not registered.
	 */
	public int getRefCount(UsbDeviceMonitor.DeviceInfo deviceInfo) {
		// return device's reference counter
		if (mDevices.containsKey(deviceInfo)) {
			DeviceEntry entry = (DeviceEntry) mDevices.get(deviceInfo);
			return entry.refCount.get();
		} else {
			return 0;
		}
	}

	/**
	 * Increments the reference count of the device for the given key and starts it on the first reference.
	 */
	public boolean startDevice(UsbDeviceMonitor.DeviceInfo deviceInfo) {
		boolean stat = true;
		
		//-- debug
		CameraLog.log(CameraLog.getMethodName(), "+ key=" + deviceInfo);
		
		if (mDevices.containsKey(deviceInfo)) {
			DeviceEntry entry = (DeviceEntry) mDevices.get(deviceInfo);
			
			int count = entry.refCount.incrementAndGet();
			// Only the transition from 0 to 1 starts the device; later references just count.
			if (1 == count) {
				//-- debug
				CameraLog.log(CameraLog.getMethodName(), "++++++ hidden USBDEV start!");
				// If start throws, stopDevice() undoes the increment, and since the count returns
				// to 0 it also stops, releases and unregisters the entry. A false return is passed
				// back without this rollback.
				try {
					stat = entry.device.start();
				} catch (Exception e) {
					//-- rollback
					stopDevice(deviceInfo);
					throw e;
				}
				//-- debug
	        	CameraLog.log(CameraLog.getMethodName(), "------ hidden USBDEV start! (" + entry.device + ")");
			} else {
				//-- debug
				CameraLog.log(CameraLog.getMethodName(),
						"...... skip hidden USBDEV start, refCount=[%d]", count);
			}
		} else {
			// An unknown key is only logged, and the method still returns true.
			CameraLog.err(CameraLog.getMethodName(), 
					"error - key not found");
		}
		
		CameraLog.traceStart(CameraLog.getMethodName());
		
		return stat;
	}  
	
	
	/**
	 * Starts the device for the given key without touching its reference count.
	 */
	public boolean startDeviceForcibly(UsbDeviceMonitor.DeviceInfo deviceInfo) {
		// The reference count is left unchanged, so this call has no matching stopDevice().
		boolean stat = true;
		
		//-- debug
		CameraLog.log(CameraLog.getMethodName(), "+ key=" + deviceInfo);
		
		if (mDevices.containsKey(deviceInfo)) {
			DeviceEntry entry = (DeviceEntry) mDevices.get(deviceInfo);
			
			//-- debug
			CameraLog.log(CameraLog.getMethodName(), "++++++ hidden USBDEV start (forcibly)!");
			try {
				stat = entry.device.start();
			} catch (Exception e) {
				throw e;
			}
			//-- debug
        	CameraLog.log(CameraLog.getMethodName(), "------ hidden USBDEV start! (forcibly) (" + entry.device + ")");
		} else {
			CameraLog.err(CameraLog.getMethodName(), 
					"error - key not found (forcibly)");
		}
		
		CameraLog.traceStart(CameraLog.getMethodName());
		
		return stat;
	}  
	
	/**
	 * Decrements the reference count of the device for the given key; on the last reference
	 * the device is stopped, released and unregistered.
	 */
	public void stopDevice(UsbDeviceMonitor.DeviceInfo deviceInfo) {
		
		//-- debug
		CameraLog.log(CameraLog.getMethodName(), "+ key=" + deviceInfo);
		
		if (mDevices.containsKey(deviceInfo)) {
			DeviceEntry entry = (DeviceEntry) mDevices.get(deviceInfo);
			
			int count = entry.refCount.decrementAndGet();
			// Starts and stops must be paired. Only the exact transition to 0 stops the device,
			// releases the entry and unregisters it, so the next acquireDevice() creates a new
			// device.
			if (count == 0) {
				//-- debug
				CameraLog.log(CameraLog.getMethodName(), "++++++ hidden USBDEV stop! (" + entry.device + ")");
				entry.device.stop();
				entry.release();
				mDevices.remove(deviceInfo);
				//-- debug
	        	CameraLog.log(CameraLog.getMethodName(), "------ hidden USBDEV stop! (remains: %d)", mDevices.size());
			} else {
				//-- debug
				CameraLog.log(CameraLog.getMethodName(),
						"...... skip hidden USBDEV stop, refCount=[%d]", count);
			}
		} else {
			CameraLog.err(CameraLog.getMethodName(),
					"error - key not found");
		}
		
		CameraLog.traceEnd(CameraLog.getMethodName());
	}
	
	/**
	 * Stops the device for the given key, bypassing its reference count.
	 * @param deviceInfo
	 */
	public void stopDeviceForcibly(UsbDeviceMonitor.DeviceInfo deviceInfo) {
		
		//-- debug
		CameraLog.log(CameraLog.getMethodName(), "+ key=" + deviceInfo);
		
		if (mDevices.containsKey(deviceInfo)) {
			DeviceEntry entry = (DeviceEntry) mDevices.get(deviceInfo);
			
			//-- debug
			CameraLog.log(CameraLog.getMethodName(), "++++++ hidden USBDEV stop! (forcibly) (" + entry.device + ")");
			// The device is stopped but stays registered with its count unchanged;
			// startDeviceForcibly() can start it again.
			entry.device.stop();
			//-- debug
        	CameraLog.log(CameraLog.getMethodName(), "------ hidden USBDEV stop! (forcibly) (remains: %d)", mDevices.size());
		} else {
			CameraLog.err(CameraLog.getMethodName(),
					"error - key not found (forcibly)");
		}
		
		CameraLog.traceEnd(CameraLog.getMethodName());
	}
}
