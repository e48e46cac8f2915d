package unnamed;

/**
 * Marker for the user data of a preview child. UsbCameraStream suspends the USB stream while such
 * a child is attached and resumes it when the child is removed.
 */
public interface PreviewEvent {
}
