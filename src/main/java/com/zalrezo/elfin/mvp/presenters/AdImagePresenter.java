/*
 * Sends the two ad requests through TemplatePresenter.request. The ad list for a site reaches the
 * AdImageView on the main thread, while a click report is logged by id and its reply is ignored.
 */
package com.zalrezo.elfin.mvp.presenters;

import android.content.Context;

import com.zalrezo.elfin.constant.BuildConfig;
import com.zalrezo.elfin.constant.URLConstant;
import com.zalrezo.elfin.entity.Ad;
import com.zalrezo.elfin.mvp.views.AdImageView;

public class AdImagePresenter {

    private AdImageView mAdImageView;

    public AdImagePresenter(AdImageView adImageView) {
        mAdImageView = adImageView;
    }

    public void adShow(Context context, int site, String tag) {
        // Builds the ad_show URI on the main authority with the site as a query, such as site=1; a
        // failed request hands null to imgAdResult.
        TemplatePresenter.request(tag, BuildConfig.getBuilder(BuildConfig.AUTHORITY, URLConstant.AD_SHOW)
                .appendQueryParameter("site", String.valueOf(site)).build(), Ad.class, new TemplatePresenter.Result<Ad>() {
            @Override
            public void onResult(Ad result) {
                mAdImageView.imgAdResult(result);
            }
        });
    }

    /**
     * 上报广告的点击
     */
    public void adClicker(String id, String tag, Context context) {
        // Click reports go to the log authority; the reply is parsed as Object only to satisfy
        // request, then discarded.
        TemplatePresenter.request(tag, BuildConfig.getBuilder(BuildConfig.LOG_AUTHORITY, URLConstant.AD_CLICK)
                .appendQueryParameter("id", id).build(), Object.class, new TemplatePresenter.Result<Object>() {
            @Override
            public void onResult(Object result) {
            }
        });
    }
}
