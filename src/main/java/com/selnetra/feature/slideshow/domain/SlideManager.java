/*
 * Decides whether to start the slideshow service (JDXXSlideService) and tracks whether it has been
 * started. The decision uses settings from CommonUtils and a slide config file in the current
 * skin's cache folder. startService sets the on flag. When the service later stops on its own,
 * onServiceStop marks it resumable, so resumeService can restart it; stopService clears both
 * flags. Touch events are sent as a local broadcast that resets the idle timer, and hasSlide and
 * getSlideList parse the file's "data" array with Gson.
 */
package com.selnetra.feature.slideshow.domain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.data.local.RO_SlideSetting;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.service.JDXXSlideService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 幻灯片服务管理者
 */
public class SlideManager {
    /**
     * 单例
     */
    private static SlideManager m_SlideManager;
    /**
     * True after a successful startService until stopService; isWorked reports this flag rather
     * than querying the running service.
     */
    private boolean m_ServiceOn = false;
    /**
     * Set only by onServiceStop while m_ServiceOn is true, and cleared by both startService and
     * stopService; it gates resumeService.
     */
    private boolean m_ServiceResumable = false;

    /**
     * The single instance is created on the first call.
     */
    public static SlideManager getInstance () {
        if ( m_SlideManager == null ) {
            m_SlideManager = new SlideManager();
        }
        return m_SlideManager;
    }

    private SlideManager () {
    }

    public void startService(Context context) {
        // The service starts when slides are enabled and the config lists at least one slide, or
        // when slide video is playable whatever the slide file holds.
        if((CommonUtils.isSlideOn() && hasSlide()) || CommonUtils.isSlideVideoPlayable()){
            Intent intent = getIntent(context);
            Bundle bundle = new Bundle();
            // With isPreView false, SlideService uses the configured waiting time instead of a
            // zero countdown.
            bundle.putBoolean("isPreView", false);
            intent.putExtras(bundle);
            try {
                context.startService(intent);
            } catch (Exception e) {
                Log.e("SlideManager", e.getMessage());
                // On failure the flags are left unchanged, so a start that threw does not mark the
                // service as on.
                return;
            }
            m_ServiceOn = true;
            m_ServiceResumable = false;
        }
    }

    public void resumeService(Context context) {
        // Restarts only a service that was started and has since reported a stop through
        // onServiceStop; startService then clears the resumable flag again.
        if (m_ServiceOn && m_ServiceResumable) {
            startService(context);
        }
    }

    public void stopService (Context context) {
        Log.d("TAG", "Service运行了~~~~~~~~" + isWorked());
        // stopService is called only when the flag says the service is on, but both flags are
        // reset either way.
        if (isWorked()) {
            context.stopService( getIntent( context ) );
        }
        m_ServiceOn = false;
        m_ServiceResumable = false;
    }

    public void onServiceStop () {
        // Called from SlideService.onDestroy; the resumable flag is set only if the manager still
        // counts the service as on.
        if (m_ServiceOn) {
            m_ServiceResumable = true;
        }
    }

    public boolean isWorked () {
        return m_ServiceOn;
    }

    public void broadcastActionEvent (Context context) {
        if (isWorked()) {
            // The action string must match the filter registered in
            // SlideService.registerBroadcastReceiver; nothing is sent while the service is not
            // marked on.
            Intent intent = new Intent( "event.action.touch" );
            LocalBroadcastManager.getInstance( context ).sendBroadcast( intent );
        }
    }

    /**
     * 判断是否有幻灯片可显示
     */
    public static boolean hasSlide () {
        // Builds the same path as getSlideList: the cache path, then the current skin version,
        // then /slideObj.txt.
        String skinSavePath = ConstantsValue.CACHE_SAVE_PATH +
                DownloadUtils.getCurrentSkinRscVer();

        File file = new File( skinSavePath + "/" + "slideObj.txt" );

        // Returns false for a missing file, empty content, JSON that fails to parse, or an empty
        // data list.
        if ( ! file.exists() ) return false;

        String slideSetting = FileUtils.readFileContent( file );
        if ( slideSetting == null || slideSetting.isEmpty() ) {
            return false;
        }

        List<RO_SlideSetting> list = parseSlideSetting( slideSetting );
        return list != null && ! list.isEmpty();
    }

    /**
     * 获得所有幻灯片数据
     *
     * @return 如果没有幻灯片配置，则返回null
     */
    public static List<RO_SlideSetting> getSlideList () {
        // Unlike hasSlide, this does not check whether the file exists; a missing file yields
        // whatever FileUtils.readFileContent returns, and a parse failure gives null.
        String slideSetting = FileUtils.readFileContent(
                ConstantsValue.CACHE_SAVE_PATH + DownloadUtils.getCurrentSkinRscVer() + "/" + "slideObj.txt"
        );

        return parseSlideSetting( slideSetting );
    }


    /**
     * 解析json数据为对象集合
     *
     * @param slideSetting json数据
     */
    private static List<RO_SlideSetting> parseSlideSetting ( String slideSetting ) {
        JSONObject jsonObject;
        try {
            // If the top level fails to parse, the error is logged and null is returned.
            jsonObject = new JSONObject( slideSetting );
        } catch ( JSONException e ) {
            ErrorLogManager.logSystemError( e.getMessage() );
            Log.e("JSONException", e.getMessage());
            return null;
        }


        Type type = new TypeToken<List<RO_SlideSetting>>() {
        }.getType();
        List<RO_SlideSetting> list = null;
        try {
            // A missing "data" key throws JSONException from get, and bad list content throws
            // JsonSyntaxException; both are logged and leave list null. Any other exception
            // returns null without logging.
            list = new Gson().fromJson( jsonObject.get( "data" ).toString(), type );
        } catch ( JsonSyntaxException e ) {
            ErrorLogManager.logSystemError( e.getMessage() );
            Log.e("JsonSyntaxException", e.getMessage());
        } catch ( JSONException e ) {
            ErrorLogManager.logSystemError( e.getMessage() );
            Log.e("JSONException", e.getMessage());
        } catch ( Exception e ) {
            return null;
        }
        return list;
    }


    private static Intent getIntent(Context context) {
        return new Intent( context, JDXXSlideService.class );
    }
}
