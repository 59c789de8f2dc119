/*
 * Callback that receives the uncaught throwable forwarded by ExceptionHandler.
 */
package com.quavotro.lib.utils.core;

public interface ExceptionListener {
    public void onException(Throwable e);
}
