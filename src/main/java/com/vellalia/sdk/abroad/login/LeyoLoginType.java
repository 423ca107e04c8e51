/*
 * Integer codes for the login types that LeyoLogin.login accepts.
 */
package com.vellalia.sdk.abroad.login;

public class LeyoLoginType {

    /**
     * 游客
     */
    public static final int Tourist = 1;

    /**
     * Facebook
     */
    public static final int Facebook = 2;
}
