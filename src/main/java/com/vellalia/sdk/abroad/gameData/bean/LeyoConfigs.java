/*
 * Immutable holder for the raw param string from a configs reply.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoConfigs {
    private final String param;

    public LeyoConfigs(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
