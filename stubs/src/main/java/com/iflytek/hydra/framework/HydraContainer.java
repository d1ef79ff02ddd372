/* Stand-in for the maker's hydra framework (not served), written from the app's callers only:
 * what holds a Hydra (ScBaseWebActivity). */
package com.iflytek.hydra.framework;

import android.app.Activity;

public interface HydraContainer {

    /** The activity the WebView and the plugins live in. */
    Activity getActivity();
}
