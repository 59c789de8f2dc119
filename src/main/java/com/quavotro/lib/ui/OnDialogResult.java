package com.quavotro.lib.ui;

/**
 * Callback of the input and login dialogs in UtilUI.
 */
public interface OnDialogResult {
    enum Type {
        Positive, Negative
    }

    /**
     * @param type which button was pressed
     * @param data the dialog's input, if any
     * @return true to let the dialog close
     */
    boolean onResult(Type type, Object data);
}
