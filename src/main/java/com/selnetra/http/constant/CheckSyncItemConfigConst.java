/*
 * Holds the API name, response code values and JSON key names used for the check.sync.item call as
 * compile-time constants.
 */
package com.selnetra.http.constant;

public final class CheckSyncItemConfigConst {

    /**
     * Private so no instance can be made from outside; the class is only a holder of static
     * constants.
     */
    private CheckSyncItemConfigConst() {

    }

    public static final String API_CHECK_SYNC_ITEM_CONFIG = "check.sync.item";

    public static final int RESPONSE_CODE_SUCCESS = 200;
    public static final int RESPONSE_CODE_FAILURE = 400;
    public static final int RESPONSE_CODE_REFUSE_CONNECT = 405;
    public static final int RESPONSE_CODE_ERR_INVALID_PARAM = 401;

    public static final String JSON_KEY_RESULT_CODE = "result_code";

    public static final String JSON_KEY_NEED_SYNC = "need_sync";
    public static final String JSON_KEY_LAST_SYNC_TIME = "last_sync_time";
    public static final String JSON_KEY_LAST_UPDATE_TIME = "last_update_time";

}
