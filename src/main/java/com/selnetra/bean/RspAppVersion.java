/*
 * Carries a version-check response in public fields, with flag and message as in ReBaseObj, which
 * it does not extend.
 */
package com.selnetra.bean;

public class RspAppVersion {
    public int flag;
    public String message;
    public String version;
    public String version_des;
    public String download_url;
}
