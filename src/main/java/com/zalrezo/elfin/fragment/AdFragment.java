/*
 * Shows a splash advertisement image passed in as AdPassData, then moves on to ElfinFreeActivity
 * and finishes the host activity. The image is loaded in onActivityCreated. Only when loading
 * succeeds does the layout appear and the countdown start. The countdown ending, a tap on the
 * countdown text or a failed load each lead to ElfinFreeActivity. Tapping the image reports the
 * click to AdImagePresenter whenever the ad id differs from the one last stored in
 * SharedPreferences, and opens http or https links in a browser; coming back from the browser also
 * moves on.
 */
package com.zalrezo.elfin.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrezo.elfin.R;
import com.zalrezo.elfin.activity.ElfinFreeActivity;
import com.zalrezo.elfin.constant.Constants;
import com.zalrezo.elfin.counttimer.SecondTimer;
import com.zalrezo.elfin.entity.Ad;
import com.zalrezo.elfin.entity.AdPassData;
import com.zalrezo.elfin.mvp.presenters.AdImagePresenter;
import com.zalrezo.elfin.mvp.views.AdImageView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

public class AdFragment extends BaseFragement implements View.OnClickListener, AdImageView {

    private RelativeLayout mRelativeSplash;
    private ImageView mImgAd;
    private TextView mTvCountTime;

    private static final int TOTAL_TIME = 5;
    private SubmitCountTimer submitCountTimer;
    /**
     * Set after a browser link is launched; onResume reads it so that returning from the browser
     * goes straight to ElfinFreeActivity instead of leaving the ad on screen with its timer
     * cancelled.
     */
    private boolean isLinkOpened = false;
    public static final int VALUE_SITE = 1;

    private SharedPreferences mSharePre;

    private AdImagePresenter adImagePresenter;

    private AdPassData adPassData;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_ad;
    }

    /**
     * Arguments are keyed by this class's canonical name; onActivityCreated reads them back with
     * the same key, so both places must stay in step.
     */
    public static AdFragment newInstance(AdPassData adPassData) {
        AdFragment adFragment = new AdFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AdFragment.class.getCanonicalName(), adPassData);
        adFragment.setArguments(bundle);
        return adFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adImagePresenter=new AdImagePresenter(this);
        adPassData = getArguments().getParcelable(AdFragment.class.getCanonicalName());
        // The ad layout and countdown stay hidden until Picasso reports success into mImgAd.
        // onViewCreated runs earlier in the fragment lifecycle, so mImgAd, mRelativeSplash and
        // submitCountTimer already exist when this callback fires.
        Picasso.with(getActivity()).load(adPassData.adImgUrl).into(mImgAd, new Callback() {
            @Override
            public void onSuccess() {
                mRelativeSplash.setVisibility(View.VISIBLE);
                submitCountTimer.start();
                Logger.e("计时器启动");
            }

            @Override
            public void onError() {
                // A failed image load skips the ad entirely.
                ElfinFreeActivity.toCallActivity(getActivity(), ElfinFreeActivity.class);
                getActivity().finish();
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mTvCountTime = view.findViewById(R.id.id_countdown_time);
        mImgAd = view.findViewById(R.id.id_img_splash_ad);
        mRelativeSplash = view.findViewById(R.id.id_rl_splash_ad);

        mTvCountTime.setOnClickListener(this);
        mImgAd.setOnClickListener(this);

        // TOTAL_TIME (5) is handed to SubmitCountTimer, which is started only from the image-load
        // success callback.
        submitCountTimer = new SubmitCountTimer(TOTAL_TIME);

        // The click bookkeeping keys AD_SPLASH_REQUEST_ID and AD_SPLASH_IS_CLICKER live in the
        // preferences file named by SMALL_RED_DOT.
        mSharePre = getActivity().getSharedPreferences(Constants.SMALL_RED_DOT, Context.MODE_PRIVATE);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        if (isLinkOpened) {
            ElfinFreeActivity.toCallActivity(getActivity(), ElfinFreeActivity.class);
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onFinish from launching ElfinFreeActivity after the fragment is
        // gone.
        if (submitCountTimer != null) {
            submitCountTimer.cancel();
            submitCountTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_img_splash_ad:

                boolean isClicker = mSharePre.getBoolean(Constants.AD_SPLASH_IS_CLICKER, false);
                String id = mSharePre.getString(Constants.AD_SPLASH_REQUEST_ID, "");

                Logger.e("初始化之前的：id" + id + ",isClicker=" + isClicker);
                //判断的是id是否是同一个
                if (!adPassData.adDataId.equals(id)) {
                    // For example, with "" stored and an ad id of "7", "7" is saved and isClicker
                    // becomes true.
                    id = adPassData.adDataId;
                    isClicker = true;
                    mSharePre.edit().putString(Constants.AD_SPLASH_REQUEST_ID, id).apply();
                    mSharePre.edit().putBoolean(Constants.AD_SPLASH_IS_CLICKER, isClicker).apply();
                    Logger.e("id是否不一样");
                }

                // A pending click is reported once and the flag is cleared, so a second tap on ad
                // "7" finds the same id with isClicker false and reports nothing.
                if (isClicker) {
                    mSharePre.edit().putBoolean(Constants.AD_SPLASH_IS_CLICKER, false).apply();
                    adImagePresenter.adClicker(id,AdFragment.class.getSimpleName(),getActivity());
                }

                // Only http and https links are opened. For any other link the tap is still
                // reported, but the countdown keeps running.
                if (adPassData.adJumpLink.startsWith("http://") || adPassData.adJumpLink.startsWith("https://")) {
                    Uri uri = Uri.parse(adPassData.adJumpLink);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,uri);
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(browserIntent);
                    isLinkOpened = true;
                    // Stopping the timer keeps its onFinish from navigating away while the browser
                    // is in front; onResume handles moving on instead.
                    if (submitCountTimer != null) {
                        submitCountTimer.cancel();
                        submitCountTimer = null;
                    }
                }
                break;
            case R.id.id_countdown_time:
                ElfinFreeActivity.toCallActivity(getActivity(), ElfinFreeActivity.class);
                getActivity().finish();
                break;
        }
    }


    @Override
    public void imgAdResult(Ad ad) {

    }

    class SubmitCountTimer extends SecondTimer {

        public SubmitCountTimer(int secondsInFuture) {
            super(secondsInFuture);
        }

        @Override
        protected void onTick(int second) {
            // isAdded guards getString, which needs the fragment attached to an activity.
            if (isAdded()) {
                mTvCountTime.setText(getString(R.string.countdown_time, second));
            }
        }

        @Override
        public void onFinish() {
            ElfinFreeActivity.toCallActivity(getActivity(), ElfinFreeActivity.class);
            getActivity().finish();
        }
    }
}
