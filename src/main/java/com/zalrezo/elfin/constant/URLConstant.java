/*
 * Endpoint path names, each passed to BuildConfig.getBuilder together with an authority to form a
 * request URI.
 */
package com.zalrezo.elfin.constant;

/**
 * 服务器接口的路径，用于 BuildConfig.getBuilder
 */
public class URLConstant {
    public static final String TEMPLATE_MANAGER = "template_manager";
    public static final String MONOMER_INSTALLATION_PACKAGE = "monomer_installation_package";
    public static final String AD_SHOW = "ad_show";
    public static final String AD_CLICK = "ad_click";
}
