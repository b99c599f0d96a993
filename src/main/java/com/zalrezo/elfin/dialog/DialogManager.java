/*
 * Shared singleton that builds an AlertDialog in the given theme with the given layout as its
 * whole body; create() does not show it, so callers must call show().
 */
package com.zalrezo.elfin.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public AlertDialog showMessageDialog(Context context, int layoutId, int themeId) {
        return new AlertDialog.Builder(context, themeId).setView(layoutId).create();
    }
}
