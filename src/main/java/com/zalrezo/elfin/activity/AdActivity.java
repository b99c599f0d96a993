/*
 * Hosts the ad screen: on first creation it reads the AdPassData extra stored under this class's
 * canonical name and adds the fragment built from it as the whole content view.
 */
package com.zalrezo.elfin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalrezo.elfin.entity.AdPassData;
import com.zalrezo.elfin.fragment.AdFragment;

public class AdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on re-creation because the fragment manager restores the fragment it already
        // holds, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            AdPassData adPassData = getIntent().getParcelableExtra(AdActivity.class.getCanonicalName());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AdFragment.newInstance(adPassData)).commit();
        }
    }
}
