/*
 * Carries resource update info: version Strings and download URLs for the item and skin resources,
 * plus a message of its own, all final. The constructor receives two messages. The message
 * argument is stored here and returned by getMessage, while rspMessage goes to the RspObj
 * constructor together with flag and detail.
 */
package com.selnetra.bean;

/**
 * 系统点餐资源更新信息类
 */
public class RspRscInfoObj extends RspObj {

    /**
     * Separate from anything the parent holds, so getMessage returns the constructor's message
     * argument, not rspMessage.
     */
    private final String message;
    private final String itemRscVer;
    private final String itemRscUrl;
    private final String skinRscVer;
    private final String skinRscUrl;

    /**
     * Takes eight arguments, seven of them Strings, and rspMessage and detail come last after the
     * skin URL, so a swapped position compiles without complaint.
     */
    public RspRscInfoObj(int flag, String message, String itemRscVer, String itemRscUrl,
                         String skinRscVer, String skinRscUrl, String rspMessage, String detail) {
        super(flag, rspMessage, detail);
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
