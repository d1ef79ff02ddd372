/* Stand-in for the maker's hydra framework (not served), written from the app's callers only:
 * one call of a page through the bridge. */
package com.iflytek.hydra.framework.bridge;

import org.json.JSONObject;

public class JsMessage {

    public String plugin;
    public String method;
    /** Given back with each result so that the page finds its callback. */
    public String callbackId;
    /** The call's arguments; an empty object when the page sent none. */
    public JSONObject parameters;

    @Override
    public String toString() {
        return "JsMessage{" + plugin + "." + method + ", callbackId=" + callbackId + ", parameters=" + parameters + "}";
    }
}
