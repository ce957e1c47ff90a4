/*
 * Five access point states; ordinals run 0 to 4 in declared order.
 */
package com.solronix.mobileap;

public enum WIFI_AP_STATE
{
    WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
}
