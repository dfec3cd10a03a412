package com.calvoto.ahorro;

import android.app.Application;

/*
 * This is a subclass of {@link Application} used to provide shared objects for
 * this app, such as the analytics tracker.
 */
public class AhorroApplication extends Application {

  public static int sequence = 0;
  com.google.android.gms.analytics.Tracker tracker = null;
  
  /**
   * Gets the default analytics tracker for this {@link Application}.
   * @return tracker
   */
  synchronized public com.google.android.gms.analytics.Tracker getTracker() {
	  
    // Built once on the first call. The method is synchronized, so concurrent callers all receive
    // the same single tracker instead of each creating one.
    if (tracker == null) {
      com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
      tracker = analytics.newTracker(R.xml.app_tracker);  
      // Fall back to the tracking id if no tracker could be created from the xml configuration
      if(tracker == null)
    	  tracker = analytics.newTracker("UA-XXXXXXXX-X");  
    }
    return tracker;
  }
}
