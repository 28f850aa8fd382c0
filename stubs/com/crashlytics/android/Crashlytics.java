// Stand-in for com.crashlytics.android.Crashlytics (crash-reporting service, not served).
package com.crashlytics.android;

/**
 * The crash-reporting kit handed to Fabric.with. There is no reporting service to send to.
 */
public class Crashlytics {
}
