/*
 * Activity that hands its lifecycle to the AndroidGameEngine singleton: onCreate passes the
 * activity to init, and onResume and onPause are forwarded after the superclass call.
 */
package com.jalteno.gameengine;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidGameEngine.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidGameEngine.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidGameEngine.getInstance().onPause();
    }
}
