/*
 * Fetches a JSON config, trying the CDN URL before the origin URL, and records in
 * SharedPreferences whether the local database is too old for it. When the config is usable and
 * its versionCode differs from the one stored for this downloadType, a subclass-supplied
 * JsonFilter applies it and the new code is stored. enqueueDownload schedules the fetch as unique
 * one-time work that needs a network connection. doWork always reports success, so WorkManager
 * does not retry a failed fetch.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import data.viewmodel.DatabaseHolder;

import app.json.JsonFilter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public abstract class DownLoadConfigFileWorker extends Worker {

    public DownLoadConfigFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The unique work name is downloadPath, so calls for the same path share one task while
     * different paths run separately; the input keys written here must match the ones doWork
     * reads.
     */
    public static void enqueueDownload(Context context,
                                       String downloadPath,
                                       String downloadPathCdn,
                                       String downloadType,
                                       Class<? extends DownLoadConfigFileWorker> workerClass) {
        Context applicationContext = context.getApplicationContext();
        // 1.Set up some constraints。
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Input data passed to the worker.
        Data data = new Data.Builder()
                .putString("downloadPath", downloadPath)
                .putString("downloadPathCdn", downloadPathCdn)
                .putString("downloadType", downloadType)
                .build();
        // 2.Build the work request.
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(workerClass)
                        // Set constraints condition
                        .setConstraints(constraints)
                        // Setting passing data
                        .setInputData(data)
                        .build();
        // 3.Put task。
        WorkManager.getInstance(applicationContext)
                // Enqueue by unique name; an existing task with the same name is kept
                .enqueueUniqueWork(downloadPath, ExistingWorkPolicy.KEEP, request);
    }

    @Override
    public Result doWork() {
        Data inputData = getInputData();
        String downloadPath = inputData.getString("downloadPath");
        String downloadPathCdn = inputData.getString("downloadPathCdn");
        // downloadType prefixes the preference key, so each type keeps its own stored version
        // code, and with no type nothing is fetched.
        String downloadType = inputData.getString("downloadType");

        final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Request request;

        if (downloadType != null) {
            // Pass 0 tries the CDN and pass 1 the origin; a null URL skips its pass.
            for (int i = 0; i <= 1; ++i) {
                request = null;
                if (i == 0 && downloadPathCdn != null) {
                    // 1.First priority is given to CDN
                    request = new Request.Builder().url(downloadPathCdn).build();
                } else if (i > 0 && downloadPath != null) {
                    // 2.If CDN reading fails, try another request to server
                    request = new Request.Builder().url(downloadPath).build();
                }
                if (request != null) {
                    try {
                        // Any exception from the call, from reading or from parsing is caught
                        // below before the ++i, so a failed CDN pass moves on to the origin pass.
                        ResponseBody body = okHttpClient.newCall(request).execute().body();
                        if (body != null) {
                            Context context = getApplicationContext();
                            DatabaseHolder.getInstance(context);
                            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                            String versionCodeKey = downloadType + "versionCode";
                            // The stored code defaults to "0" and is compared as a string, so any
                            // difference, higher or lower, counts as a new config.
                            String localVersionCode = sp.getString(versionCodeKey, "0");
                            String response1 = body.string();

                            JSONObject jsonObject = JSON.parseObject(response1);
                            String remoteVersionCode = jsonObject.getString("versionCode");
                            // getIntValue gives 0 for a missing key, so a config without
                            // sqlLiteVersionCode is always treated as usable.
                            int sqlLiteVersionCode = jsonObject.getIntValue("sqlLiteVersionCode");
                            // Example: a local code of 3 with a config code of 5 and noUpdate 2
                            // gives 3 > 2, so the config is usable; with noUpdate 4 it is rejected
                            // and needUpdate becomes true. A config code not above the local one
                            // is always usable.
                            boolean isEffectiveVersion =
                                    sqlLiteVersionCode > DatabaseHolder.SQL_LITE_VERSION_CODE ?
                                            DatabaseHolder.SQL_LITE_VERSION_CODE > jsonObject.getIntValue("noUpdateSqlLiteVersionCode") : true;

                            // 1.Flag whether the local database is too old for this config
                            SharedPreferences.Editor editor = sp.edit();
                            // needUpdate is rewritten on every parsed config, so it clears again
                            // once a usable config arrives.
                            editor.putBoolean("needUpdate", !isEffectiveVersion).apply();
                            if (isEffectiveVersion) {
                                if (!localVersionCode.equals(remoteVersionCode)) {
                                    // A null filter, or one that rejects the config, leaves the
                                    // stored code unchanged, so the next run tries again.
                                    JsonFilter jsonFilter = getUpdateChecker();
                                    // 2.Let the filter apply the new config
                                    if (jsonFilter != null && jsonFilter.accept(jsonObject, context)) {
                                        // 3.Remember the applied version code
                                        editor.putString(versionCodeKey, remoteVersionCode).apply();
                                    }
                                }
                            }
                        }
                        // Skip the fallback request once a request completed
                        ++i;
                    } catch (Exception e) {
                        // The error is only printed; if this was the CDN pass, the loop then runs
                        // the origin pass.
                        e.printStackTrace();
                    }
                }
            }
        }

        return Result.success();
    }

    /**
     * Subclasses supply the filter that applies a changed config, and returning null means no
     * config is ever applied.
     */
    protected abstract JsonFilter getUpdateChecker();
}
