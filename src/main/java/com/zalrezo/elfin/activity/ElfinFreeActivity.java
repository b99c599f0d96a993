/*
 * Screen reached after the ad; its static helper starts any given activity class from a context
 * with a plain explicit intent.
 */
package com.zalrezo.elfin.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * 广告之后的页面
 */
public class ElfinFreeActivity extends AppCompatActivity {

    public static void toCallActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }
}
