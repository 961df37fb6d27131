/*
 * Activity that finishes at once in onCreate, so starting it shows nothing.
 */
package com.drarevan.launcher;

import android.app.Activity;
import android.os.Bundle;

public class MockHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
