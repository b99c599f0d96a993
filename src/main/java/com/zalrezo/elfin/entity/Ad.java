/*
 * Gson shape of the ad reply, with field names matching its capitalised JSON keys.
 */
package com.zalrezo.elfin.entity;

import java.util.List;

public class Ad {
    public List<DataBean> Data;

    public static class DataBean {
        public String Id;
        public String Url;
        public String Link;
    }
}
