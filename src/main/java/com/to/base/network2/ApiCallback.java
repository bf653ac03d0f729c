package com.to.base.network2;

/**
 * Called on the main thread: code 0 with the data as JSON text, else the code and message (-1 for
 * an I/O or parse error).
 */
public interface ApiCallback {

    void onSuccess(int code, Object data);

    void onFailure(int code, String message);

}
