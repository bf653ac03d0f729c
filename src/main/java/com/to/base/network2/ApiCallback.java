package com.to.base.network2;

/**
 * Called on the main thread: code 0 with the reply's data as JSON text, or the error code and
 * message (-1 for an I/O or parse error).
 */
public interface ApiCallback {

    void onSuccess(int code, Object data);

    void onFailure(int code, String message);

}
