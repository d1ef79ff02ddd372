/* Stand-in for the Baidu location SDK (a device; not served): the listener that LocationClient
 * reports positions to. Written from the app's callers. */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
