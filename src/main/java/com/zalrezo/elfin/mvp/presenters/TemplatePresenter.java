/*
 * Runs each server request on a new named thread and delivers the parsed JSON on the main thread.
 * The static request method does the fetch both for this class's status check and for
 * AdImagePresenter. The instance method sends the reply for a given endpoint path to the
 * TemplateView, including null when the request fails.
 */
package com.zalrezo.elfin.mvp.presenters;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zalrezo.elfin.constant.BuildConfig;
import com.zalrezo.elfin.entity.TemplateStatus;
import com.zalrezo.elfin.mvp.views.TemplateView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class TemplatePresenter {

    public interface Result<T> {
        void onResult(T result);
    }

    private TemplateView mTemplateView;

    public TemplatePresenter(TemplateView templateView) {
        mTemplateView = templateView;
    }

    /**
     * The path is one of the URLConstant status endpoints, such as the template or the
     * installation package check.
     */
    public void singleApkOrTemplateChecked(String tag, Context context, String path) {
        request(tag, BuildConfig.getBuilder(BuildConfig.AUTHORITY, path).build(), TemplateStatus.class,
                new Result<TemplateStatus>() {
                    @Override
                    public void onResult(TemplateStatus result) {
                        mTemplateView.apkCheckedResult(result);
                    }
                });
    }

    /**
     * 在子线程请求 uri，把 JSON 解析成 type（失败为 null），在主线程交给 result
     */
    static <T> void request(String tag, final Uri uri, final Class<T> type, final Result<T> result) {
        // Bound to the main looper here, so the callback runs on the UI thread no matter which
        // thread calls request.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The tag becomes the worker thread's name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when opening, reading or parsing throws, so callers receive null
                // instead of an exception.
                T value = null;
                try (Reader reader = new InputStreamReader(new URL(uri.toString()).openStream(), "UTF-8")) {
                    value = new Gson().fromJson(reader, type);
                } catch (Exception e) {
                    Logger.e(e, "请求失败：" + uri);
                }
                // Copied into a final local so that the posted Runnable can capture it.
                final T answer = value;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(answer);
                    }
                });
            }
        }, tag).start();
    }
}
