/*
 * Contract for exporting one settings group to JSON and restoring it.
 */
package com.selnetra.data.local.config;

import org.json.JSONException;
import org.json.JSONObject;

public interface IConfigStore {
    JSONObject readToJson() throws JSONException;
    void saveFromJson(JSONObject root);
}
