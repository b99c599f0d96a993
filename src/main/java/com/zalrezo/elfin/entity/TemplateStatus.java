/*
 * Gson shape of a status check reply: a status code string and a remark.
 */
package com.zalrezo.elfin.entity;

public class TemplateStatus {
    public String status;
    public String remark;
}
