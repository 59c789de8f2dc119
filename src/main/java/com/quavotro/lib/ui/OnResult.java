package com.quavotro.lib.ui;

/**
 * An interface to get a callback result.
 */
public interface OnResult {

    /**
     * Called with the result of an operation.
     * @param success whether the operation succeeded
     * @param data an object data, if any
     */
    void result(boolean success, Object data);
}
