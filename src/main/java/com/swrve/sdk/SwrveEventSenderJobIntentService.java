/*
 * Queues a user id and a list of event strings as background work, then on the worker thread
 * passes the intent's extras to a SwrveBackgroundEventSender built from the current SDK instance,
 * logging any exception rather than throwing it.
 */
package com.swrve.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.SwrveJobIntentService;

import java.util.ArrayList;

public class SwrveEventSenderJobIntentService extends SwrveJobIntentService {
    /**
     * Every enqueue uses this single job id.
     */
    private final static int JOB_ID = R.integer.swrve_event_sender_job_id;

    static void enqueueWork(Context context, String userId, ArrayList<String> events) {
        Intent work = new Intent();
        work.putExtra("userId", userId);
        work.putStringArrayListExtra("swrve_wakeful_events", events);

        enqueueWork(context, SwrveEventSenderJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent work) {
        Bundle extras = work.getExtras();
        try {
            // If the SDK instance is not a Swrve, the cast throws and the catch below only logs
            // it.
            Swrve swrve = (Swrve) SwrveSDKBase.getInstance();
            SwrveBackgroundEventSender swrveBackgroundEventSender = new SwrveBackgroundEventSender(swrve, getApplicationContext());
            swrveBackgroundEventSender.handleSendEvents(extras);
        } catch (Exception e) {
            SwrveLogger.e("SwrveEventSenderJobIntentService exception (extras: %s): ", e, extras);
        }
    }
}
