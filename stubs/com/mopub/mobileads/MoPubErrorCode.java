/*
 * Stand-in for the MoPub ad SDK (not served here): the error codes a failed load reports.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
