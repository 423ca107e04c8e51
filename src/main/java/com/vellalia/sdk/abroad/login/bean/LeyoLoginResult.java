/*
 * Holds a user id and an int isBan value; only the id has a getter.
 */
package com.vellalia.sdk.abroad.login.bean;

public class LeyoLoginResult {
    private final String userId;
    private final int isBan;

    public LeyoLoginResult(String userId, int isBan) {
        this.userId = userId;
        this.isBan = isBan;
    }

    public String getUserId() {
        return userId;
    }
}
