/*
 * Entry screen that, on first creation only, adds the splash fragment as its whole content view;
 * on re-creation the restored fragment is reused instead.
 */
package com.zalrezo.elfin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalrezo.elfin.fragment.SplashFragment;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SplashFragment.newInstance()).commit();
        }
    }
}
