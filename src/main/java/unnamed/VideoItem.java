/*
 * Holds one recording's metadata for the file list: file name and media id, recording date and
 * duration, and GPX-derived distance, speed, point count, summary and addresses. It also holds
 * display state: the cached thumbnail and the emergency, checked and visible flags. Most fields
 * are private with getters and setters, while a few are public or package-level so the adapter can
 * use them directly. The date, address and summary strings start as "", so checks against "" work
 * without null handling.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;

public class VideoItem {
    private String recordingDate = "";
    private double distance = 0;
    private long duration = 0;
    private double averageSpeed = 0;
    private int pointCount = 0;
    private String gpxSummary = "";
    private File file = null;

    private String startAddress = "";
    private String endAddress = "";

    /**
     * Filled from a media store lookup on a worker thread when the item is first bound.
     */
    public long mediaId;
    public String fileName;
    /**
     * Set once by the adapter before it copies GPX data and requests the thumbnail, so that work
     * happens only on the first bind.
     */
    public boolean addressResolved = false;
    /**
     * Package-level cache for the loaded thumbnail; null until the worker thread finds one.
     */
    Bitmap thumbnail = null;

    /**
     * Shown in the row; set to "start~end" or to the No_address string when GPX data is matched.
     */
    private String ridingAddress = "";
    /**
     * Unlike the address and summary strings, defaults to null.
     */
    private String rawInfo;
    /**
     * Set to true when the file's base name contains "_emergency"; it controls the row's warning
     * icon.
     */
    public boolean emergency = false;
    public boolean checked = false;
    /**
     * Replaced by the matched GPX item's value on the first bind, and stays true when there is no
     * match.
     */
    public boolean visible = true;

    public String getRecordingDate() {
        return recordingDate;
    }

    public void setRecordingDate(String recordingDate) {
        this.recordingDate = recordingDate;
    }

    public String getRidingAddress() {
        return ridingAddress;
    }

    public void setRidingAddress(String ridingAddress) {
        this.ridingAddress = ridingAddress;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public String getGpxSummary() {
        return gpxSummary;
    }

    public void setGpxSummary(String gpxSummary) {
        this.gpxSummary = gpxSummary;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isAddressResolved() {
        return addressResolved;
    }

    public void setAddressResolved(boolean addressResolved) {
        this.addressResolved = addressResolved;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getRawInfo() {
        return rawInfo;
    }

    public void setRawInfo(String rawInfo) {
        this.rawInfo = rawInfo;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
