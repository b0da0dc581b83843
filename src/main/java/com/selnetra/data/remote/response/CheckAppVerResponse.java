/*
 * Mutable public-field reply to an app version check: flag and message plus the offered version,
 * its description and a download address.
 */
package com.selnetra.data.remote.response;

public class CheckAppVerResponse {
    public int flag;
    public String message;
    // 升级版本号
    public String version;

    // 版本升级描述
    public String version_des;

    // 安装包下载地址
    public String download_url;
}
