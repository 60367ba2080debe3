/*
 * Deletes the Firebase instance id, invalidating the push token, whenever the service is started
 * with any intent.
 */
package com.mirotra.customer.core.common.services;

import android.app.IntentService;
import android.content.Intent;

import app.common.util.AppLogger;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class PushTokenRemoveService extends IntentService {
    private static final String TAG = "PushTokenRemoveService";

    public PushTokenRemoveService() {
        super("PushTokenRemoveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Blocking network call, run on the IntentService worker thread; an IOException is
            // logged and the service ends anyway.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            AppLogger.logException(e);
        }
    }
}
