/* Stand-in for the Umeng push SDK (its server can't be had): the activity a tapped vendor
 * notification opens; onCreate hands its launch intent (push body JSON in "body") to onMessage. */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}
