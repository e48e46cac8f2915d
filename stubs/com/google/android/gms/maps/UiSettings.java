/*
 * Stand-in for Google Maps' UiSettings (Google Maps is not served here): keeps the two switches
 * the app sets, under the short names it calls.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public boolean a;
    public boolean h;

    UiSettings() {
    }

    public void a(boolean enabled) {
        a = enabled;
    }

    public void h(boolean enabled) {
        h = enabled;
    }
}
