/*
 * Runs as a bound service that takes Job objects through dispatch and routes them by type. Clients
 * in the same process bind, get the running instance from LocalBinder.getService, then call
 * dispatch. CutoutTask jobs are attached to one ExtendPipeline that is created on first use and
 * kept until onDestroy shuts it down, while each ImageRequest starts a fresh ImageSaveTask; jobs
 * of any other type are ignored.
 */
package com.fenvaro.cutoutbackgroud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.cutout.CutoutTask;
import app.cutout.ExtendPipeline;
import app.cutout.ImageRequest;
import app.cutout.ImageSaveTask;

import y4.Job;

public class ProcessingService extends Service {
    private IBinder binder = new LocalBinder();
    private ExtendPipeline manager;
    private ImageSaveTask task;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        LocalBinder() {
        }

        public ProcessingService getService() {
            return ProcessingService.this;
        }
    }

    @Override
    public void onDestroy() {
        Log.d("ProcessingService", "onDestroy");

        super.onDestroy();
        if (manager != null) {
            manager.shutdown();
        }

        System.gc();

    }

    /**
     * Synchronized so two callers cannot both see manager as null and build two pipelines; the
     * task field keeps only the most recently started save.
     */
    public synchronized void dispatch(Job mission) {
        if (mission instanceof CutoutTask) {
            if (manager == null) {
                manager = new ExtendPipeline();
            }
            ((CutoutTask) mission).attach(manager);
        } else if (mission instanceof ImageRequest) {
            task = new ImageSaveTask((ImageRequest) mission, this);
            task.startSave();
        }
    }
}
