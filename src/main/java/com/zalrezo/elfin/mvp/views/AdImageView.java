/*
 * Callback the ad presenter uses to hand the parsed ad list to the screen, or null if the request
 * failed.
 */
package com.zalrezo.elfin.mvp.views;

import com.zalrezo.elfin.entity.Ad;

public interface AdImageView {
    void imgAdResult(Ad ad);
}
