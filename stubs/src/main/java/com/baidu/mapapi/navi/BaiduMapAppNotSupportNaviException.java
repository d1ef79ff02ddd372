/* Stand-in for the Baidu map SDK (a device; not served): unchecked, as the app catches it around
 * calls that declare nothing. */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
}
