// Stand-in for the old C2DM client sample: com.google.android.c2dm.C2DMessaging (never published as a library).
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the platform's push service to register this app. The answer, if a push service exists,
 * comes back later as a com.google.android.c2dm.intent.REGISTRATION intent to C2DMBaseReceiver.
 */
public final class C2DMessaging {

    public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
    public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
    public static final String EXTRA_SENDER = "sender";
    /** The package that serves the request; naming it makes the service intent explicit. */
    public static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";

    private C2DMessaging() {
    }

    /**
     * Sends the registration request: the "app" extra is a PendingIntent that identifies the
     * calling app, "sender" the sender id. Nothing happens when no push service is installed.
     */
    public static void register(Context context, String senderId) {
        Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
        registrationIntent.setPackage(PUSH_SERVICE_PACKAGE);
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        registrationIntent.putExtra(EXTRA_SENDER, senderId);
        context.startService(registrationIntent);
    }
}
