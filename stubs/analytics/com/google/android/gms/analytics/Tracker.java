// Stand-in for Google Analytics' Tracker (not served by any registry): an analytics tracker that sends nothing.
package com.google.android.gms.analytics;

/**
 * No methods here; the real Tracker has send and set.
 */
public class Tracker {
}
