// Stand-in for the SDK's native notice provider, which is not available here. It returns the
// notices of the libraries the app ships as fixed text.
package com.dradalia.camerafinative;

/**
 * Licence notices of the shipped libraries (stand-in, see the comment above).
 */
public class VLicense {
    public static String getLicenseNoticeString() {
        return "AndroidX (AppCompat, Core, Fragment, Lifecycle, MultiDex)\n"
                + "Copyright The Android Open Source Project. Apache License 2.0\n\n"
                + "Lottie for Android\nCopyright Airbnb, Inc. Apache License 2.0\n\n"
                + "SmartTabLayout\nCopyright ogaclejapan. Apache License 2.0\n\n"
                + "AutofitTextView\nCopyright Grantland Chew. Apache License 2.0\n\n"
                + "Android Asynchronous Http Client\nCopyright James Smith. Apache License 2.0\n\n"
                + "Apache HttpClient\nCopyright The Apache Software Foundation. Apache License 2.0\n\n"
                + "Licensed under the Apache License, Version 2.0: http://www.apache.org/licenses/LICENSE-2.0\n";
    }
}
