package unnamed;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.dradalia.camerafi.black.MainActivity;

/**
 * Forwards USB device events to VLiveComp and restarts the preview when the camera source
 * changes.
 */
public class UsbConnectionListener implements UsbDeviceMonitor.UsbCallback {
    MainActivity activity;
    public UsbConnectionListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onRegistered() {

    }

    /**
     * Failures while requesting permission are printed and ignored.
     */
    @Override
    public void onAttach(final UsbDevice device) {
        Log.d("bmw","onAttach S->");
        try{
            VLiveComp.requestUsbPermission(device);
        } catch (Exception e){
            e.printStackTrace();
        }
        Log.d("bmw","onAttach <-E");
    }

    @Override
    public void onCancel(final UsbDevice device) {

    }


    /**
     * Runs on a new thread and outside the lock used by onDetach and onDisconnect. The mode icon
     * shows and the preview restarts only if the camera opened. The mic starts only outside both
     * LG device groups and only when sourceManager is in state 0.
     */
    @Override
    public void onConnect(final UsbDevice device, final UsbDeviceMonitor.DeviceInfo info, final boolean hasPermission) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (VLiveComp.openUsbCam(device, info)) {
                        try{
                            activity.mainLayout.showModeIcon();
                            activity.mainLayout.stopPreview();
                            activity.mainLayout.startPreview();
                        }catch(Exception e){
                            Log.d("bmw","e: "+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    if (VLiveComp.openUsbMic(device, info)) {
                        if(!AppUtils.isLgDeviceGroupOne && !AppUtils.isLgDeviceGroupTwo) {
                            if (activity.sourceManager != null && activity.sourceManager.getState() == 0)
                                VLiveComp.startUsbMic();
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    Log.d("bmw","onConnect err: "+e.getMessage());
                }
            }
        });
        thread.start();
    }

    @Override
    public void onDetach(final UsbDevice device) {
        // Serialises detach and disconnect handling on this listener.
        synchronized(this) {
            if (VLiveComp.isUsbCamDevice(device)) {
                // The slot is cleared before the camera stops and the built-in camera takes over.
                DisplayUtils.usbCameraName = "";
                VLiveComp.stopUsbCam();
                switchToBuiltinCamera();
            }
            if (VLiveComp.isUsbMicDevice(device)) {
                if(!AppUtils.isLgDeviceGroupOne && !AppUtils.isLgDeviceGroupTwo) {
                    VLiveComp.releaseUsbMic();
                }
            }
        }
    }

    @Override
    public void onDisconnect(final UsbDevice device, final UsbDeviceMonitor.DeviceInfo info) {
        synchronized(this) {
            if (VLiveComp.isUsbCamDevice(device)) {
                DisplayUtils.usbCameraName = "";
                VLiveComp.stopUsbCam();
                switchToBuiltinCamera();
            }
            if (VLiveComp.isUsbMicDevice(device)) {
                if(!AppUtils.isLgDeviceGroupOne && !AppUtils.isLgDeviceGroupTwo) {
                    VLiveComp.releaseUsbMic();
                }
            }
        }
    }

    /**
     * Switches to the built-in camera as the base layer and restarts the preview. Errors are logged
     * and do not propagate.
     */
    private void switchToBuiltinCamera(){
        try{
            VLiveComp.startBuiltinCamera();
            VLiveComp.setBuiltinCamAsBase();
            activity.mainLayout.restartPreview();
        }catch(Exception e){
            Log.d("bmw","e: "+e.getMessage());
            e.printStackTrace();
        }
    }

}
