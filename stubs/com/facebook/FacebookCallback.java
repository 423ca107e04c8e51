/** Stand-in for the Facebook login SDK (sign-in service, not available here): told how a login ended. */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
