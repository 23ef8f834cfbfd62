/*
 * Lazily creates and caches one Google Analytics tracker per TrackerName in the application
 * object. getTracker builds a tracker only on the first request for a key and returns the cached
 * one after that; because it is synchronized, two threads asking for the same key at once get the
 * same instance.
 */
package zenlara.com.sacsffmpeg;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class TrackerMgr extends Application {
    public enum TrackerName {
        APP_TRACKER, // 콘솔의 앱 태그.
        GLOBAL_TRACKER, // 콘솔의 전체 취합 태그.
        ECOMMERCE_TRACKER, // 콘솔의 상점 정보 태그.
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private static final String PROPERTY_ID = "UA-00000000-0";

    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId))
        {
            // 앱의 GA 인스턴스를 가져옴.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t;
            // APP_TRACKER uses the property ID, GLOBAL_TRACKER uses its XML config, and any other
            // key, null included, uses the ecommerce config.
            if (trackerId == TrackerName.APP_TRACKER)
                t = analytics.newTracker(PROPERTY_ID);
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
                t = analytics.newTracker(R.xml.global_tracker);
            else
                t = analytics.newTracker(R.xml.ecommerce_tracker);

            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);
    }
}
