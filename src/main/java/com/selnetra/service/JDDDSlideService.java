/*
 * Android service that passes its create, start-command and destroy callbacks to one SlideService.
 * The SlideService is built with this service as its argument and is created on first use by
 * whichever callback runs first. It gives clients no binder, and its start mode is whatever the
 * base Service returns.
 */
package com.selnetra.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnetra.feature.slideshow.domain.SlideService;

public class JDDDSlideService extends Service {
    private SlideService m_SlideService;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getSlideService().onStartCommand(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        getSlideService().onCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("JDDDSlideService", "On destroy JDDD slide service.");
        getSlideService().onDestroy();
        super.onDestroy();
    }

    private SlideService getSlideService(){
        if(m_SlideService == null){
            m_SlideService = new SlideService(this);
        }
        return m_SlideService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
