/*
 * Reports whether an initialization succeeded, as a single boolean flag.
 */
package com.vellalia.sdk.abroad.callback;

public interface LeyoGameInitCallback {
    void onInitialized(boolean isSuccess);
}
