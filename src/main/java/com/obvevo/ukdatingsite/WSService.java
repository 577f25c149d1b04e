/*
 * Runs as a started, unbound service (onBind returns null) that keeps two client wrappers going.
 * onCreate builds both, passing the service itself, before any onStartCommand. Each start request
 * calls onStart on both again, and START_STICKY asks Android to recreate the service if it is
 * killed.
 */
package com.obvevo.ukdatingsite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WSService extends Service {
    private MelonClientWrapper mMelonClientWrapper = null;
    private CayirClientWrapper mCayirClientWrapper = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mMelonClientWrapper.onStart();
        mCayirClientWrapper.onStart();
        
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        mMelonClientWrapper = new MelonClientWrapper(this);
        mCayirClientWrapper = new CayirClientWrapper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
