/*
 * Builds IntentFilters for broadcast receivers. One matches the three user-info modification
 * actions, and the other matches the two lock address and lock name actions.
 */
package com.velderen.falock.receiver;

import android.content.IntentFilter;

public class ActionFilters {

  public static IntentFilter userInfoFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.velderen.ACTION_MODIFY_USER_NAME");
    filter.addAction("com.velderen.ACTION_MODIFY_MEMBER_INFO");
    filter.addAction("com.velderen.ACTION_MODIFY_MOBILE");
    return filter;
  }

  public static IntentFilter lockFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.velderen.ACTION_MODIFY_LOCK_ADDR");
    filter.addAction("com.velderen.ACTION_MODIFY_LOCK_NAME");
    return filter;
  }
}
