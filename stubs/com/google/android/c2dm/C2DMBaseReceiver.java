// Stand-in for the old C2DM client sample: com.google.android.c2dm.C2DMBaseReceiver (never published as a library).
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * An IntentService that turns the platform's push intents into calls: a registration answer
 * (action com.google.android.c2dm.intent.REGISTRATION) goes to onError when it carries an
 * "error" extra, to onUnregistered when it carries "unregistered", and otherwise to onRegistered
 * with its "registration_id"; a message (action com.google.android.c2dm.intent.RECEIVE) goes to
 * onMessage. Each call gets this service as its context.
 */
public abstract class C2DMBaseReceiver extends IntentService {

    public static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_UNREGISTERED = "unregistered";

    private final String senderId;

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
        this.senderId = senderId;
    }

    public abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistered(Context context, String registrationId) {
    }

    public void onUnregistered(Context context) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (REGISTRATION_ACTION.equals(action)) {
            String error = intent.getStringExtra(EXTRA_ERROR);
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (error != null) {
                onError(this, error);
            } else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
                onUnregistered(this);
            } else if (registrationId != null) {
                onRegistered(this, registrationId);
            }
        } else if (RECEIVE_ACTION.equals(action)) {
            onMessage(this, intent);
        }
    }
}
