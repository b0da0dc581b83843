/*
 * Lists the media files this device serves so a client can download them. The lister walks the
 * video, image and item-detail image folders and reports each file as a path relative to the cache
 * root, with its size. For clients whose request carries a version below 1, the two placeholder
 * images are left out of the image folder listing. Replies carry result_code 200 on success, 405
 * when the local file server is disabled, and 400 if the JSON cannot be built.
 */
package com.selnetra.http.server;

import android.util.Log;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.yanzhenjie.andserver.http.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FetchMediaFilesController {

    private static final String JSON_KEY_RESULT_CODE = "result_code";
    /**
     * Sent when the local file server setting is off, before the body is read.
     */
    private static final int RESPONSE_CODE_REFUSE_CONNECT = 405;
    private static final int RESPONSE_CODE_SUCCESS = 200;
    private static final int RESPONSE_CODE_FAILURE = 400;

    String fetchMediaFiles(RequestBody body) throws IOException {
        boolean isEnabled = CommonUtils.isLocalFileServerEnabled();
        if (!isEnabled) {
            return onError(RESPONSE_CODE_REFUSE_CONNECT);
        }

        Log.e("Received:", "fetch.media.files");
        // Receive jsonStr
        JSONObject jsonObject;
        // A missing or unreadable version is treated as 0, the oldest client, which means the
        // placeholder images are hidden.
        int version = 0;
        try {
            jsonObject = new JSONObject(body.string());
            version = jsonObject.optInt("version", 0);
        } catch (JSONException e) {
            // Unlike the item-config check, bad JSON is not rejected here; it just falls back to
            // version 0.
            version = 0;
        }

        String responseJson = "";
        try {
            responseJson = getResponseJSON(version);
        } catch (JSONException e) {
            Log.e(getClass().toString(), e.getMessage());
        }

        Log.e("Response:", responseJson);
        if (responseJson.isEmpty()) {
            return onError(RESPONSE_CODE_FAILURE);
        }

        return responseJson;
    }

    private String onError(int resultCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_KEY_RESULT_CODE, resultCode);
        } catch (JSONException e) {
            Log.e(getClass().toString(), e.getMessage());
            return "";
        }

        return jsonObject.toString();
    }

    private String getResponseJSON(int version) throws JSONException {
        // Response
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // The array is attached before it is filled; the object keeps a reference to it, so files
        // added afterwards still appear in the output.
        jsonObject.put("mediaFileList", jsonArray);

        fetchFileInfo(jsonArray, ConstantsValue.VIDEO_DIR_PATH);
        // Only the image folder is filtered; the video and item-detail folders are listed in full.
        fetchFileInfo(jsonArray, ConstantsValue.IMAGE_DIR_PATH, getBlacklist(version));
        fetchFileInfo(jsonArray, ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH);

        jsonObject.put(JSON_KEY_RESULT_CODE, RESPONSE_CODE_SUCCESS);

       return jsonObject.toString();
    }

    private void fetchFileInfo(JSONArray arrayJSON, String fileDir, Set<String> blacklist) throws JSONException {
        // A null or empty blacklist turns filtering off.
        boolean isFilterSet = (blacklist != null && !blacklist.isEmpty());
        List<File> fileList = FileUtils.listFiles(fileDir);
        // Removing the cache root gives a relative prefix; for example, if the root is /c/ and
        // fileDir is /c/img/, then a.png is reported as img/a.png.
        String prefix = fileDir.replace(ConstantsValue.CACHE_SAVE_PATH, "");
        for(File file : fileList) {
            // Subfolders are skipped, so only files directly in the folder are reported.
            if (file.isDirectory()) {
                continue;
            }
            // Matches on the bare file name, not the full path.
            if (isFilterSet && blacklist.contains(file.getName())) {
                continue;
            }

            JSONObject objectJSON = new JSONObject();
            objectJSON.put("path", prefix + file.getName());
            // The size is the file length in bytes.
            objectJSON.put("size", file.length());
            arrayJSON.put(objectJSON);
        }
    }

    private void fetchFileInfo(JSONArray arrayJSON, String fileDir) throws JSONException {
        fetchFileInfo(arrayJSON, fileDir, null);
    }

    /**
     * Returns an empty set for version 1 and above; below 1, it holds the file names of the two
     * placeholder images.
     */
    private Set<String> getBlacklist(int version) {
        Set<String> blacklist = new HashSet<>();
        if (version < 1) {
            // Clients below version 1 are not sent the placeholder images.
            List<String> legacyVersionPlaceholders
                    = Arrays.asList(new File(ConstantsValue.IMAGE_ITEM_PLACEHOLDER).getName(),
                    new File(ConstantsValue.IMAGE_ITEM_PLACEHOLDER_THUMB).getName());
            blacklist.addAll(new HashSet<>(legacyVersionPlaceholders));
        }

        return blacklist;
    }
}
