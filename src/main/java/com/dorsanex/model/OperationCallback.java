/*
 * Callback contract reporting an operation's start, success, failure, error and finish.
 */
package com.dorsanex.model;

public interface OperationCallback {
    void onSuccess();
    void onFailure(Exception e);
    void onStart();
    void onError(Exception e);
    void onFinish();
}
