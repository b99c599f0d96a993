/*
 * Runs the startup check behind an animated row of loading dots, then hands off to the ad screen
 * or the main screen. Without network it shows a non-cancelable dialog offering retry or settings.
 * With network it asks TemplatePresenter for a TEMPLATE_MANAGER check, and apkCheckedResult may
 * follow with a second MONOMER_INSTALLATION_PACKAGE check, telling the two stages apart by
 * isSecondRequestFlag. Depending on the status codes, the fragment shows a server message dialog,
 * exits the app or requests an ad from AdImagePresenter. The answer to that request, in
 * imgAdResult, opens AdActivity or ElfinFreeActivity. The dot animation runs on mHandler until
 * onDestroy.
 */
package com.zalrezo.elfin.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrezo.elfin.R;
import com.zalrezo.elfin.activity.AdActivity;
import com.zalrezo.elfin.activity.ElfinFreeActivity;
import com.zalrezo.elfin.constant.URLConstant;
import com.zalrezo.elfin.dialog.DialogManager;
import com.zalrezo.elfin.entity.Ad;
import com.zalrezo.elfin.entity.AdPassData;
import com.zalrezo.elfin.entity.TemplateStatus;
import com.zalrezo.elfin.mvp.presenters.AdImagePresenter;
import com.zalrezo.elfin.mvp.presenters.TemplatePresenter;
import com.zalrezo.elfin.mvp.views.AdImageView;
import com.zalrezo.elfin.mvp.views.TemplateView;
import com.zalrezo.elfin.services.PhoneStateService;
import com.zalrezo.elfin.util.AppDeviceUtils;
import com.zalrezo.elfin.util.NetworkUtils;
import com.zalrezo.mobileanjian.ipc.IpcService;
import com.zalrezo.mobileanjian.ipc.MqAgent;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class SplashFragment extends BaseFragement implements TemplateView, AdImageView {


    private TemplatePresenter templatePresenter;
    /**
     * False while waiting for the first check result and true while waiting for the second;
     * apkCheckedResult flips it on each non-null result.
     */
    private boolean isSecondRequestFlag = false;
    /**
     * Remark from a first-stage APP_USE_TIPS response, preferred over the second-stage remark when
     * the tips dialog is shown.
     */
    private String remarkText;
    private AdImagePresenter adImagePresenter;

    private static final float CIRCLE_SIZE_VALUE = 8;
    private static final int CIRCLE_TOTAL_COUNT = 6;
    /**
     * Delay between dot animation steps, passed to postDelayed as milliseconds.
     */
    private static final int CYCLE_TIME_DOT = 100;
    private static final int DEFAULT_VALUE = 0;

    private LinearLayout mLinearCircleDot;
    private GradientDrawable mGrayGradientDrawable;
    private GradientDrawable mBlueGradientDrawable;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private RunnableTask mRunnableTask;

    /**
     * Increments once per animation step; only its remainder by the dot count matters.
     */
    private int currentDotCounts;

    private List<ImageView> imageViewLists = new ArrayList<>();

    /**
     * Values of TemplateStatus.status after parsing, also used as result codes for the message
     * dialog.
     */
    private static final int APP_CLOSED = 1;
    private static final int APP_USE_TIPS = 2;
    private static final int APP_START = 3;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_splash;
    }

    public SplashFragment() {
    }


    public static SplashFragment newInstance() {
        return new SplashFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean netFlag = NetworkUtils.isAvailable(getActivity());
        templatePresenter = new TemplatePresenter(this);
        adImagePresenter = new AdImagePresenter(this);

        isHasNetwork(netFlag);
    }

    private void isHasNetwork(boolean netFlag) {
        if (!netFlag) {
            // The dialog cannot be dismissed by back or an outside touch, so the user must pick
            // retry or settings.
            AlertDialog mAlertDialog = DialogManager.getInstance().showMessageDialog(getActivity(), R.layout.dialog_network_inspection, R.style.Theme_Dialog);
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();

            TextView mTvReset = (TextView) mAlertDialog.findViewById(R.id.id_tv_reset);
            TextView mTvSetting = (TextView) mAlertDialog.findViewById(R.id.id_tv_setting);

            mTvReset.setOnClickListener(new ResetNetworkListener(mAlertDialog));
            mTvSetting.setOnClickListener(new SettingNetworkListener());
        } else {
            templatePresenter.singleApkOrTemplateChecked(SplashFragment.this.getClass().getCanonicalName(), getActivity(),
                    URLConstant.TEMPLATE_MANAGER);
        }
    }

    private class ResetNetworkListener implements View.OnClickListener{

        private AlertDialog mAlertDialog;

        public ResetNetworkListener(AlertDialog alertDialog) {
            mAlertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            mAlertDialog.dismiss();

            // Retrying re-runs the same check: a still missing network shows a fresh dialog, and a
            // restored one starts the template check.
            isHasNetwork(NetworkUtils.isAvailable(getActivity()));
        }
    }

    private class SettingNetworkListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Opens the system data roaming settings screen; the network dialog stays open behind
            // it.
            startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
        }
    }

    private void getDialogMessageByServer(int resultCode, String remark) {
        AlertDialog mAlertDialog = DialogManager.getInstance().showMessageDialog(getActivity(), R.layout.dialog_version_inspection, R.style.Theme_Dialog);
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();

        TextView mTvMessage = (TextView) mAlertDialog.findViewById(R.id.id_tv_message);

        // CRLF pairs are stripped before the emptiness test, so a remark holding only "\r\n"
        // counts as empty. For APP_CLOSED an empty remark is replaced by the built-in
        // version_disable text.
        String text = remark.replace("\r\n", "");

        Logger.e("文本提示：" + text.length());
        if ((resultCode == APP_CLOSED) && (TextUtils.isEmpty(text))) {
            mTvMessage.setText(getString(R.string.version_disable));
        } else {
            mTvMessage.setText(text);
        }

        TextView mTvIKnown = (TextView) mAlertDialog.findViewById(R.id.id_tv_known);

        // The result code passed in decides what the button does, not the status the server last
        // sent.
        mTvIKnown.setOnClickListener(new VersionKnownListener(mAlertDialog, resultCode));
    }

    private class VersionKnownListener implements View.OnClickListener {

        private AlertDialog mAlertDialog;
        private int returnCode;

        public VersionKnownListener(AlertDialog alertDialog, int code) {
            mAlertDialog = alertDialog;
            returnCode = code;
        }

        @Override
        public void onClick(View v) {

            // APP_CLOSED shuts the app down: MqAgent.killAll, both services stopped, the activity
            // finished, then the process exited with status DEFAULT_VALUE (0).
            if (returnCode == APP_CLOSED) {
                mAlertDialog.dismiss();
                MqAgent.getInstance().killAll();
                getActivity().stopService(new Intent(getActivity(), PhoneStateService.class));
                getActivity().stopService(new Intent(getActivity(), IpcService.class));
                getActivity().finish();
                System.exit(DEFAULT_VALUE);
            } else {
                // Any other code continues startup by requesting the ad for AdFragment.VALUE_SITE
                // (1).
                adImagePresenter.adShow(getActivity(), AdFragment.VALUE_SITE,AdFragment.class.getCanonicalName());
                mAlertDialog.dismiss();
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mLinearCircleDot = view.findViewById(R.id.id_ll_dot);
        initDot();
        // The null check keeps a second call from starting a parallel loop; onDestroy resets the
        // field.
        if (mRunnableTask == null) {
            mRunnableTask = new RunnableTask();
            mRunnableTask.start();
        }

    }

    private void initDot() {
        // Old views and list entries are cleared first, so a repeat call keeps exactly six dots in
        // step with imageViewLists.
        mLinearCircleDot.removeAllViews();

        imageViewLists.clear();

        for (int i = 0; i < CIRCLE_TOTAL_COUNT; i++) {
            ImageView imageView = new ImageView(getActivity());

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            // Each dot is an oval of CIRCLE_SIZE_VALUE (8) dp converted to pixels, and the same
            // value is used as its right margin.
            gradientDrawable.setCornerRadius(AppDeviceUtils.getDipToPx(getActivity(), CIRCLE_SIZE_VALUE));
            gradientDrawable.setSize(AppDeviceUtils.getDipToPx(getActivity(),
                    CIRCLE_SIZE_VALUE), AppDeviceUtils.getDipToPx(getActivity(), CIRCLE_SIZE_VALUE));

            // Only the first dot's drawable and the last dot's drawable are kept; the animation
            // later reuses these two instances for every dot.
            if (i == DEFAULT_VALUE) {
                gradientDrawable.setColor(Color.parseColor("#3c7ac5"));
                mBlueGradientDrawable = gradientDrawable;

            } else {
                gradientDrawable.setColor(Color.parseColor("#bababa"));
                if (i == CIRCLE_TOTAL_COUNT - 1) {
                    mGrayGradientDrawable = gradientDrawable;
                }
            }
            imageView.setImageDrawable(gradientDrawable);

            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mParams.setMargins(DEFAULT_VALUE, DEFAULT_VALUE, AppDeviceUtils.getDipToPx(getActivity(),
                    CIRCLE_SIZE_VALUE), DEFAULT_VALUE);

            mLinearCircleDot.addView(imageView, mParams);

            imageViewLists.add(imageView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRunnableTask != null) {
            // Removing pending callbacks ends the loop, because run reposts itself on every step.
            mHandler.removeCallbacks(mRunnableTask);
            mRunnableTask = null;
        }
    }


    @Override
    public void apkCheckedResult(TemplateStatus templateStatus) {
        int status;
        // A null status is ignored and leaves isSecondRequestFlag unchanged.
        if (templateStatus != null) {
            if (!isSecondRequestFlag) {
                isSecondRequestFlag = true;

                // parseInt throws NumberFormatException for a non-numeric status. A number other
                // than 1, 2 or 3 matches no case, so nothing further happens, though the flag has
                // already flipped.
                status = Integer.parseInt(templateStatus.status);
                switch (status) {
                    case APP_CLOSED:
                        Logger.e("文本提示："+templateStatus.remark);
                        getDialogMessageByServer(status, templateStatus.remark);
                        break;
                    case APP_USE_TIPS:
                        // Tips are held back until the second check, which then decides between
                        // showing them and requesting the ad.
                        remarkText = templateStatus.remark;
                        templatePresenter.singleApkOrTemplateChecked(SplashFragment.this.getClass().getCanonicalName(), getActivity(),
                                URLConstant.MONOMER_INSTALLATION_PACKAGE);
                        break;
                    case APP_START:
                        //第一次
                        templatePresenter.singleApkOrTemplateChecked(SplashFragment.this.getClass().getCanonicalName(), getActivity(),
                                URLConstant.MONOMER_INSTALLATION_PACKAGE);
                        break;
                }

            } else {
                // The flag is reset so that a later check starts again at the first stage.
                isSecondRequestFlag = false;
                status = Integer.parseInt(templateStatus.status);
                switch (status) {
                    case APP_CLOSED:
                        getDialogMessageByServer(status, templateStatus.remark);
                        break;
                    case APP_USE_TIPS:
                        String secondRemark = templateStatus.remark;
                        // For APP_USE_TIPS the first remark wins, then the second; with both
                        // empty, startup goes straight to the ad request.
                        if (!TextUtils.isEmpty(remarkText)) {
                            getDialogMessageByServer(status, remarkText);
                        } else if (!TextUtils.isEmpty(secondRemark)) {
                            getDialogMessageByServer(status, secondRemark);
                        } else {
                            adImagePresenter.adShow(getActivity(),AdFragment.VALUE_SITE,AdFragment.class.getCanonicalName());
                        }
                        break;
                    case APP_START:
                        // APP_START still shows tips saved from the first stage, passing
                        // APP_USE_TIPS so that the dialog button continues to the ad instead of
                        // exiting.
                        if (!TextUtils.isEmpty(remarkText)) {
                            getDialogMessageByServer(APP_USE_TIPS, remarkText);
                        } else {
                            //拿到服务器的数据
                            adImagePresenter.adShow(getActivity(),AdFragment.VALUE_SITE,AdFragment.class.getCanonicalName());
                        }
                        break;
                }

            }
        }

    }

    private class RunnableTask implements Runnable {

        public void start() {
            // Removing before posting guarantees at most one pending run of this task.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, CYCLE_TIME_DOT);
        }

        @Override
        public void run() {
            currentDotCounts++;
            for (int i = 0; i < imageViewLists.size(); i++) {
                // With six dots, step 1 lights dot 1, step 5 lights dot 5, step 6 lights dot 0 and
                // step 7 lights dot 1 again; every other dot gets the gray drawable.
                if (i == currentDotCounts % imageViewLists.size()) {
                    imageViewLists.get(i).setImageDrawable(mBlueGradientDrawable);
                } else {
                    imageViewLists.get(i).setImageDrawable(mGrayGradientDrawable);
                }
            }
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, CYCLE_TIME_DOT);
        }
    }


    @Override
    public void imgAdResult(Ad ad) {

        // Only the first entry of ad.Data is used; a null ad or an empty list goes to
        // ElfinFreeActivity instead.
        if(ad!=null && ad.Data.size()>0) {
            Ad.DataBean dataBean = ad.Data.get(0);
            AdPassData adPassData = new AdPassData();
            adPassData.adImgUrl = dataBean.Url;
            adPassData.adDataId = dataBean.Id;
            adPassData.adJumpLink = dataBean.Link;
            Intent intent = new Intent(getActivity(), AdActivity.class);
            // AdPassData is passed under AdActivity's canonical class name as the extra key.
            intent.putExtra(AdActivity.class.getCanonicalName(), adPassData);
            startActivity(intent);
            getActivity().finish();
        }else{
            ElfinFreeActivity.toCallActivity(getActivity(), ElfinFreeActivity.class);
            getActivity().finish();
        }
    }
}
