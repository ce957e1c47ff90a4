/*
 * Holds the sender ID used for token requests and the local-broadcast action names for
 * registration progress.
 */
package com.solronix.finewifiremocon.gcm;

public class GcmPref {

    public static final String PROJECT_NUM = "YOUR_GCM_SENDER_ID";

    public static final String REGISTRATION_READY = "registrationReady";
    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
