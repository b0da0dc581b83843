/*
 * Tracks, as a singleton, whether the slide service was started and whether it may be restarted,
 * and reads slide settings from a cached JSON file. startService sets the running flag,
 * stopService clears both flags, and onServiceStop marks the service resumable only while the
 * running flag is set, so resumeService restarts it only after it stopped without a stopService
 * call. Slide data is the "data" array of slideObj.txt under the cache folder of the current skin
 * resource version.
 */
package com.selnetra.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.RO_SlideSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.service.JDXXSlideService;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DownloadUtils;
import com.selnetra.utils.SyncOperation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideManager {

    private static SlideManager m_SlideManager;

    private boolean m_ServiceOn;
    private boolean m_ServiceResumable;

    public static SlideManager getInstance() {
        // Created on first call.
        if(m_SlideManager == null) m_SlideManager = new SlideManager();
        return m_SlideManager;
    }

    private SlideManager() {
        m_ServiceOn = false;
        m_ServiceResumable = false;
    }

    public void startService(Context srcContext) {
        // Does nothing unless slides or slide video are enabled.
        if(!CommonUtils.isSlideOn() && !CommonUtils.isSlideVideoPlayable()) return;

        Intent intent = getIntent(srcContext);
        Bundle data = new Bundle();
        data.putBoolean("isPreView", false);
        intent.putExtras(data);
        try {
            srcContext.startService(intent);
        } catch (Exception e) {
            Log.e("SlideManager", e.getMessage());
            return;
        }

        m_ServiceOn = true;
        m_ServiceResumable = false;
    }

    public void resumeService(Context srcContext) {
        if(m_ServiceOn && m_ServiceResumable) {
            startService(srcContext);
        }
    }

    public void stopService(Context srcContext) {

        Log.d("TAG", "Service运行了~~~~~~~~" + isWorked());

        // The service is stopped only if this manager started it; both flags are reset either way.
        if(isWorked()) {
            srcContext.stopService(getIntent(srcContext));
        }

        m_ServiceOn = false;
        m_ServiceResumable = false;
    }

    public void onServiceStop() {
        // Ignored once stopService has cleared the running flag.
        if(m_ServiceOn) m_ServiceResumable = true;
    }

    public boolean isWorked() {return m_ServiceOn;}

    public void broadcastActionEvent(Context context) {
        // Touch events are sent only to in-process receivers, and only while the service is marked
        // running.
        if(isWorked()) {
            Intent intent = new Intent("event.action.touch");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static boolean hasSlide() {
        String fileName = ConstantsValue.CACHE_SAVE_PATH + DownloadUtils.getCurrentSkinRscVer() + "/slideObj.txt";

        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }

        String slideJson = SyncOperation.getJsonStr(file);
        if (slideJson == null || slideJson.equals("")) {
            return false;
        }

        List<RO_SlideSetting> slideSettingList = parseSlideSetting(slideJson);
        // An empty or unparsable list counts as having no slides.
        if(slideSettingList == null || slideSettingList.size() == 0) return false;
        return true;
    }

    public static List<RO_SlideSetting> getSlideList() {
        String fileName = ConstantsValue.CACHE_SAVE_PATH + DownloadUtils.getCurrentSkinRscVer() + "/slideObj.txt";
        // Unlike hasSlide, the file's existence is not checked; the result may be null.
        String slideJson = SyncOperation.getJsonStr(new File(fileName));
        return parseSlideSetting(slideJson);
    }

    private static List<RO_SlideSetting> parseSlideSetting(String slideJson) {
        List<RO_SlideSetting> sliderList = null;

        JSONObject json = null;

        try {
            // Invalid JSON leaves json null, so the following get fails and the general catch
            // returns null.
            json = new JSONObject(slideJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<RO_SlideSetting>>() {
        }.getType();
        try {
            // A syntax error in the "data" value also leaves the list null.
            sliderList = gson.fromJson(json.get("data").toString(), type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            sliderList = null;
        }
        return sliderList;
    }

    private static Intent getIntent(Context srcContext)   {
        Intent intent = new Intent(srcContext, JDXXSlideService.class);
        return intent;
    }
}
