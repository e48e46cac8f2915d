/*
 * Holds a single compile-time feature switch, currently turned off.
 */
package unnamed;

public class Flags {
    public static final boolean ENABLED = false;
}
