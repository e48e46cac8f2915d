/*
 * A single static flag shared across the process; nothing synchronizes its reads or writes.
 */
package unnamed;

/**
 * Process-wide flag of a pending app exit. USBCamActivity clears it when the back key exits.
 */
public class ExitState {
	public static boolean pending;
}
