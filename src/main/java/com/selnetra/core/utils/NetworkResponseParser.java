/*
 * Turns server response strings into response objects. Three methods are plain Gson parses. The
 * rest read a JSON envelope, RSA-decrypt its data field into a string array, check the field
 * count, and build the object from fixed array positions. The built object is then dropped if its
 * server time lies outside a 30-minute window or its device token differs from this device's.
 * Failures return null, except that a non-numeric integer field makes Integer.parseInt throw
 * NumberFormatException, which is not caught here.
 */
package com.selnetra.core.utils;

import com.selnetra.data.remote.response.BaseResponse;
import com.selnetra.data.remote.response.CheckAppVerResponse;
import com.selnetra.data.remote.response.CheckExpiryDateResponse;
import com.selnetra.data.remote.response.ReBaseObj;
import com.selnetra.data.remote.response.RspPadStateObj;
import com.selnetra.data.remote.response.RspRegisterInf;
import com.selnetra.data.remote.response.RspRegisterServer;
import com.selnetra.data.remote.response.RspRscInfoObj;
import com.selnetra.data.remote.response.RspStartAppObj;
import com.selnetra.data.remote.response.RspVerObj;
import com.selnetra.http.bean.FetchCloudOrderResult;
import com.google.gson.Gson;

public class NetworkResponseParser {

    /**
     * Gson syntax or type errors are caught and logged, and the method returns null.
     */
    public static ReBaseObj reBaseObjParse(String jsonString) {
        Gson gson = new Gson();
        ReBaseObj reBaseObj = null;

        try {
            reBaseObj = gson.fromJson(jsonString, ReBaseObj.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reBaseObj;
    }

    /**
     * Same catch-and-null pattern, applied to the app version check response.
     */
    public static CheckAppVerResponse parseCheckAppVerResponse(String jsonString) {
        Gson gson = new Gson();
        CheckAppVerResponse response = null;

        try {
            response = gson.fromJson(jsonString, CheckAppVerResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;

    }

    /**
     * Same catch-and-null pattern, applied to the cloud order result.
     */
    public static FetchCloudOrderResult toFetchCloudOrderResult(String jsonString) {
        Gson gson = new Gson();
        FetchCloudOrderResult response = null;

        try {
            response = gson.fromJson(jsonString, FetchCloudOrderResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;

    }

    public static CheckExpiryDateResponse parseExpiryDateRsp(String jsonString) {
        String[] parts = getParas(jsonString);

        // Any field count other than 4 is rejected before indexing, so the fixed positions below
        // are always in range.
        if (parts == null || parts.length != 4) {
            return null;
        }
        // Positions are passed in each constructor's parameter order, which differs between
        // response types, so each index must match its constructor.
        int state = Integer.parseInt(parts[1]);
        CheckExpiryDateResponse response = new CheckExpiryDateResponse(state, parts[0], parts[2], parts[3]);
        if (isMessageInsecure(response.getDeviceToken(), response.getServerTime())) {
            return null;
        }

        return response;
    }

    public static RspRegisterServer parseRegisterServerRsp(String jsonString) {
        String[] parts = getParas(jsonString);

        if (parts == null || parts.length != 4) {
            return null;
        }
        int state = Integer.parseInt(parts[1]);
        RspRegisterServer rsp = new RspRegisterServer(state, parts[3], parts[2], parts[0]);
        if (isMessageInsecure(rsp.getDeviceToken(), rsp.getServerTime())) {
            return null;
        }

        return rsp;
    }

    /**
     * Every supported servlet sends three fields, but which field holds the state depends on the
     * servlet. UnregisterServerServlet reads it from [1], while CleanDeviceServlet,
     * RecordAppStartServlet and UpdateDeviceTokenServlet read it from [2].
     */
    public static BaseResponse parseResponseObj(String jsonString, String servletName) {
        String[] parts = getParas(jsonString);
        if (parts== null || parts.length != 3) {
            return null;
        }
        BaseResponse rsp;
        // A switch on a null String throws NullPointerException, and an unlisted servlet name
        // returns null.
        switch (servletName) {
            case "UnregisterServerServlet":
                int state = Integer.parseInt(parts[1]);
                rsp = new BaseResponse(state, parts[2], parts[0]);
                break;
            case "CleanDeviceServlet":
                state = Integer.parseInt(parts[2]);
                rsp = new BaseResponse(state, parts[0], parts[1]);
                break;
            case "RecordAppStartServlet":
            case "UpdateDeviceTokenServlet":
                state = Integer.parseInt(parts[2]);
                rsp = new BaseResponse(state, parts[1], parts[0]);
                break;
            default:
                return null;
        }

        if (isMessageInsecure(rsp.getDeviceToken(), rsp.getServerTime())) {
            return null;
        }

        return rsp;
    }

    /**
     * Expects exactly 6 fields, with integers at positions 3, 4 and 0.
     */
    public static RspRegisterInf parseRegisterInf(String jsonString) {
        String[] parts = getParas(jsonString);

        if (parts == null || parts.length != 6) {
            return null;
        }
        int rC = Integer.parseInt(parts[3]);
        int appState = Integer.parseInt(parts[4]);
        int appMaxState = Integer.parseInt(parts[0]);
        RspRegisterInf rsp = new RspRegisterInf(rC, appState, appMaxState, parts[2], parts[1], parts[5]);
        if (isMessageInsecure(rsp.getDeviceToken(), rsp.getServerTime())) {
            return null;
        }

        return rsp;
    }

    /**
     * The envelope is parsed here and again inside getParas. This parse supplies the message,
     * which is taken from the outer JSON rather than the decrypted fields.
     */
    public static RspVerObj parseVerObj(String jsonString) {
        Gson gson = new Gson();
        EncryptedResponse encryptedResponse = null;

        try {
            encryptedResponse = gson.fromJson(jsonString, EncryptedResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (encryptedResponse == null || encryptedResponse.getData() == null) {
            return null;
        }

        // Expects exactly 7 decrypted fields.
        String[] parts = getParas(jsonString);
        if (parts==null || parts.length != 7) {
            return null;
        }

        // The integer field is read from position 3; a non-numeric value throws.
        RspVerObj rsp = new RspVerObj(Integer.parseInt(parts[3]), encryptedResponse.getMessage(), parts[4], parts[2], parts[1], parts[5], parts[6], parts[0]);
        if (isMessageInsecure(rsp.getDeviceToken(), rsp.getServerTime())) {
            return null;
        }

        return rsp;
    }

    /**
     * Uses the same double parse as parseVerObj, but the envelope's message is not used, and 8
     * decrypted fields are required.
     */
    public static RspRscInfoObj parseRscInfoObj(String jsonString) {
        Gson gson = new Gson();
        EncryptedResponse encryptedResponse = null;

        try {
            encryptedResponse = gson.fromJson(jsonString, EncryptedResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (encryptedResponse == null) {
            return null;
        }

        if (encryptedResponse.getData() == null) {
            return null;
        }

        String[] parts = getParas(jsonString);
        if (parts==null || parts.length != 8) {
            return null;
        }

        RspRscInfoObj rsp = new RspRscInfoObj(Integer.parseInt(parts[3]), parts[4], parts[5], parts[2], parts[1], parts[6], parts[7], parts[0]);
        if (isMessageInsecure(rsp.getDeviceToken(), rsp.getServerTime())) {
            return null;
        }

        return rsp;
    }

    /**
     * Expects exactly 5 fields, with integers at positions 4 and 0.
     */
    public static RspPadStateObj parsePadStateObj(String jsonString) {
        String[] parts = getParas(jsonString);

        if (parts == null || parts.length != 5) {
            return null;
        }

        RspPadStateObj rsp = new RspPadStateObj(Integer.parseInt(parts[4]), Integer.parseInt(parts[0]), parts[1], parts[3], parts[2]);
        if (isMessageInsecure(rsp.getDeviceToken(), rsp.getServerTime())) {
            return null;
        }

        return rsp;
    }

    /**
     * Expects exactly 7 fields, with integers at positions 0, 3 and 4.
     */
    public static RspStartAppObj parseRspStartAppObj(String jsonString) {
        String[] parts = getParas(jsonString);

        if (parts == null || parts.length != 7) {
            return null;
        }

        RspStartAppObj rsp = new RspStartAppObj(Integer.parseInt(parts[0]), parts[1], parts[2], Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), parts[5], parts[6]);
        if (isMessageInsecure(rsp.getDeviceToken(), rsp.getServerTime())) {
            return null;
        }

        return rsp;
    }

    /**
     * Returns true, meaning the caller discards the response, when the time check or the token
     * check fails.
     */
    private static boolean isMessageInsecure(String pkTk, String serverTime) {
        long duration = DateUtils.getTimeDiffInSecond(DateUtils.getServerTime(), serverTime);
        // Only a gap from 0 to 1800 seconds (30 minutes) passes. For example, 1200 passes, while
        // 2000 or -5 are rejected.
        if (duration < 0 || duration > 1800) {
            return true;
        }

        // The local token is the receiver of equals, so a null token in the message compares false
        // and the message is rejected.
        return !CommonUtils.getDeviceToken().equals(pkTk);
    }

    /**
     * Returns null when the JSON cannot be parsed or has no data field. Otherwise it returns
     * whatever decryptByRSA yields, and callers also treat a null array from that call as failure.
     */
    private static String[] getParas(String jsonString) {
        Gson gson = new Gson();
        EncryptedResponse encryptedResponse = null;

        try {
            encryptedResponse = gson.fromJson(jsonString, EncryptedResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (encryptedResponse == null) {
            return null;
        }

        if (encryptedResponse.getData() == null) {
            return null;
        }

        return CipherUtils.decryptByRSA(encryptedResponse.getData());
    }

    /**
     * Gson fills data and message from the JSON keys of the same names.
     */
    private static class EncryptedResponse {

        private final String data;
        private final String message;

        public String getData() {
            return data;
        }

        public String getMessage() {
            return message;
        }

        public EncryptedResponse(String data, String message) {
            this.data = data;
            this.message = message;
        }
    }
}
