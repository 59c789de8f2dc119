/*
 * Installs itself on construction as the JVM-wide default handler for uncaught exceptions, prints
 * each one to standard error, then forwards it to the listener if one was set.
 */
package com.quavotro.lib.utils.core;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private ExceptionListener listener;

    public ExceptionHandler() {
        registerExceptionHandler();
    }

    private void registerExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(this);
        System.setProperty("sun.awt.exception.handler", ExceptionHandler.class.getName());
    }

    public void setListener(ExceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        System.err.println("uncaughtException: " + e.toString());
        e.printStackTrace();

        // Read once into a local so a concurrent setListener cannot change it between the null
        // check and the call.
        ExceptionListener listener = this.listener;
        if(listener != null)
            listener.onException(e);
    }
}
