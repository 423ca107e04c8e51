/*
 * Shared constants: a preference key name and the SDK version string reported at login.
 */
package com.vellalia.sdk.abroad.config;

public class Config {
    public static final String LEYO_USER_ID = "leyo_user_id";
    public static final String SDK_VERSION = "1.0.5";
}
