/* Stand-in for the Baidu map SDK (a device; not served): the coordinate types the app names. */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
