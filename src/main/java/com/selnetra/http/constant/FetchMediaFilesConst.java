/*
 * Constants for the fetch.media.files call: API name, response codes, and key names for the
 * version, the media file list and each file's path and size.
 */
package com.selnetra.http.constant;

public final class FetchMediaFilesConst {

    /**
     * Private so no instance can be made from outside.
     */
    private FetchMediaFilesConst() {

    }

    public static final String API_FETCH_MEDIA_FILES = "fetch.media.files";

    public static final int RESPONSE_CODE_SUCCESS = 200;
    public static final int RESPONSE_CODE_FAILURE = 400;
    public static final int RESPONSE_CODE_REFUSE_CONNECT = 405;

    public static final String JSON_KEY_RESULT_CODE = "result_code";
    public static final String JSON_KEY_API_VERSION = "version";
    public static final String KEY_MEDIA_FILE_LIST = "mediaFileList";
    public static final String KEY_MEDIA_FILE_PATH = "path";
    public static final String KEY_MEDIA_FILE_SIZE = "size";

}
