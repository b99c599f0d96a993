/*
 * Receives a status check reply, or null if the request or the parsing failed.
 */
package com.zalrezo.elfin.mvp.views;

import com.zalrezo.elfin.entity.TemplateStatus;

public interface TemplateView {
    void apkCheckedResult(TemplateStatus templateStatus);
}
