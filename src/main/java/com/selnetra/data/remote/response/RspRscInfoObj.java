/*
 * Resource-info reply carrying a message and two version/URL pairs, one for the dish resource
 * package and one for the interface resource package, on top of the shared base fields. All values
 * are stored as given and never parsed here.
 */
package com.selnetra.data.remote.response;

/**
 * description: RspRscInfoObj  --  响应
 */

public class RspRscInfoObj extends BaseResponse {

    private final String message; // 错误信息或提示信息
    private final String itemRscVer; //菜品资源版本号
    private final String itemRscUrl; //菜品资源压缩包url
    private final String skinRscVer; //界面资源版本号
    private final String skinRscUrl; //界面资源压缩包url

    /**
     * The argument order is result, message, the item pair, the skin pair, and then deviceToken
     * and serverTime last, which differs from the base constructor's order, so positional callers
     * must match it.
     */
    public RspRscInfoObj(int result, String message, String itemRscVer, String itemRscUrl, String skinRscVer, String skinRscUrl, String deviceToken, String serverTime) {
        super(result, deviceToken, serverTime);
        this.message = message;
        this.itemRscVer = itemRscVer;
        this.itemRscUrl = itemRscUrl;
        this.skinRscVer = skinRscVer;
        this.skinRscUrl = skinRscUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getItemRscVer() {
        return itemRscVer;
    }

    public String getItemRscUrl() {
        return itemRscUrl;
    }

    public String getSkinRscVer() {
        return skinRscVer;
    }

    public String getSkinRscUrl() {
        return skinRscUrl;
    }

    @Override
    public String toString() {
        return "RspVerObj{" +
                "message='" + message + '\'' +
                ", itemRscVer='" + itemRscVer + '\'' +
                ", itemRscUrl='" + itemRscUrl + '\'' +
                ", skinRscVer='" + skinRscVer + '\'' +
                ", skinRscUrl='" + skinRscUrl + '\'' +
                "} " + super.toString();
    }
}
