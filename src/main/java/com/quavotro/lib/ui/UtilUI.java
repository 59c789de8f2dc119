package com.quavotro.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * This is a library for common UI utilities.
 * This is a general method that can be used in any project.
 */
@SuppressWarnings({"unused", "all"})
public class UtilUI {
    // Registered once by initLaunch; startActivityForResult needs it to be set first.
    private ActivityResultLauncher<Intent> launcher;
    // Replaced by each startActivityForResult call, so only the latest caller gets the result.
    private Result resultLaunch;
    private AlertDialog dialog;
    private final Activity activity;

    // Must run before the activity is started, because registerForActivityResult needs to be
    // called early in the activity's lifecycle; later calls are ignored once a launcher exists.
    public void initLaunch(AppCompatActivity context) {
        if (launcher == null) {
            launcher = context.registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Only RESULT_OK counts as positive; cancel and any other code are
                            // reported as NEGATIVE, with the raw code as data. An instance made
                            // again (e.g. after rotation) has no handler and drops the result.
                            if (resultLaunch == null) return;
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                resultLaunch.onResult(Result.Type.POSITIVE, result.getResultCode());
                            } else {
                                resultLaunch.onResult(Result.Type.NEGATIVE, result.getResultCode());
                            }
                        }
                    }
            );
        }
    }

    public void startActivityForResult(AppCompatActivity context, Class activityClass, UtilUI.Result resultLaunch) {
        this.resultLaunch = resultLaunch;
        // The intent is built from the activity given to the constructor; the context argument is
        // not used here.
        Intent intent = new Intent(activity, activityClass);
        launcher.launch(intent);
    }

    /**
     * show Full screen.
     *
     * @param pActivity    any activity
     * @param pLayoutResId layout id from R.layout.res
     */
    public void showFullScreen(Activity pActivity, int pLayoutResId) {
        // requestWindowFeature must come before setContentView, or the window rejects it.
        pActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pActivity.setContentView(pLayoutResId);
    }

    public UtilUI(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Get the screen size of the default display.
     * @param activity any activity
     * @return screen size: [x, y]
     */
    public static int[] getScreenSize(Activity activity) {
        // The size is from getSize on the default display, which may leave out system bars.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int[] size = new int[2];
        Point p = new Point();
        display.getSize(p);
        size[0] = p.x;
        size[1] = p.y;

        return size;
    }

    /**
     * Open information dialog.
     *
     * @param title        string
     * @param summary      string
     * @param strBtnOkTxt  string
     */
    public void showDialogInfo(String title, CharSequence summary, String strBtnOkTxt) {
        showDialog(title, summary, new String[]{strBtnOkTxt}, null);
    }

    /**
     * Show the dialog with one, two, or three buttons from the String array.
     * <br>If only 1 string will apply to the positive button.
     * <br>If 2 strings will apply to the positive and negative button
     * <br> If 3 strings triple buttons, the third string is always the neutral button.
     *
     * @param title       Title of the dialog
     * @param summary     Summary of the dialog
     * @param strBtnNames labels of the buttons
     * @param pResult     an interface to pass the result of pressed button
     */
    public void showDialog(String title, CharSequence summary,
                           String[] strBtnNames, Result pResult) {
        showDialog(title, summary, strBtnNames, 0, 0, pResult);
    }

    /**
     * Show dialog with scrollable text with one, two, or three buttons from the String array.
     * <br>If only 1 string will apply to the positive button.
     * <br>If 2 strings will apply to the positive and negative button
     * <br> If 3 strings triple buttons, the third string is always the neutral button.
     *
     * @param title             title string
     * @param summary           summary string
     * @param strBtnNames       string array of buttons name
     * @param pLayoutResId      id of the custom layout of summary (must contain id summary view)
     * @param pSummaryViewResId id of the summary view
     * @param pResult           an interface to pass the result of the pressed button
     */
    public void showDialog(
            String title, CharSequence summary, String[] strBtnNames,
            int pLayoutResId,
            int pSummaryViewResId,
            final Result pResult) {
        // Showing a dialog on a finishing activity can leak its window, so nothing is shown.
        if (activity.isFinishing()) return;
        // Only one dialog is tracked; a new one replaces and dismisses the previous one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        // A custom layout is used only when both ids are non-zero; its links become clickable
        // through LinkMovementMethod.
        if (pLayoutResId != 0 && pSummaryViewResId != 0) {
            View _view = LayoutInflater.from(activity).inflate(pLayoutResId, null);
            TextView _tvSummary = _view.findViewById(pSummaryViewResId);
            _tvSummary.setClickable(true);
            _tvSummary.setMovementMethod(LinkMovementMethod.getInstance());
            _tvSummary.setText(summary);
            builder.setView(_view);
        } else {
            // use the regular summary (string)
            builder.setMessage(summary);
        }

        // action buttons
        builder.setCancelable(false);
        // strBtnNames needs at least one entry. A button closes the dialog only when the callback
        // returns true; with a null callback the framework's default dismissal still applies.
        builder.setPositiveButton(strBtnNames[0],
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (pResult != null && pResult.onResult(Result.Type.POSITIVE, null)) {
                            dialog.dismiss();
                        }
                    }
                });
        if (strBtnNames.length > 1) {
            builder.setNegativeButton(strBtnNames[1],
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (pResult != null && pResult.onResult(Result.Type.NEGATIVE, null)) {
                                dialog.dismiss();
                            }
                        }
                    });
        }
        // add neutral button if exists
        if (strBtnNames.length > 2) {
            builder.setNeutralButton(strBtnNames[2],
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (pResult != null && pResult.onResult(Result.Type.NEUTRAL, null)) {
                                dialog.dismiss();
                            }
                        }
                    });
        }

        // dialog handler for showing
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Hook for subclasses to adjust the dialog once its buttons exist.
                onDialogShow(dialog);
            }
        });

        // show the dialog
        dialog.show();
    }

    // Item taps report POSITIVE with the tapped index as data.
    public void showDialogList(String title, String[] items, boolean cancelable,
                               String negative, final Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setCancelable(cancelable);
        // add negative button if not empty
        if (!TextUtils.isEmpty(negative))
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (result != null && result.onResult(Result.Type.NEGATIVE, null)) {
                        dialog.dismiss();
                    }
                }
            });
        // add items
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (result != null && result.onResult(Result.Type.POSITIVE, position)) {
                    dialog.dismiss();
                }
            }
        });
        // Overwrites the tracked dialog without dismissing any earlier one.
        dialog = builder.create();
        dialog.show();
    }

    // Callbacks return true to let the dialog close.
    public static interface Result {
        enum Type {
            POSITIVE, NEGATIVE, NEUTRAL
        }

        boolean onResult(Type type, Object data);
    }

    public void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void toastLong(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** Show keyboard after delay */
    public void showKeyboardDelay(final EditText pEditText, Handler handler) {
        // The 500 ms delay gives the dialog window time to take focus before the keyboard is
        // requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(pEditText);
            }
        }, 500);
    }

    /** Method to request focus and opening the keyboard */
    public void showKeyboard(EditText pEditText) {
        pEditText.requestFocus();
        pEditText.requestFocusFromTouch();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(EditText pEditText) {
        if (pEditText != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(
                    pEditText.getWindowToken(), 0);
        }
    }

    public void showDialogInput(String title, String hint, String value, String btnOk, String btnCancel, final OnDialogResult result) {
        // The defaults are plain text, with suggestions off and no length limit.
        showDialogInput(title, hint, value, btnOk, btnCancel, false, false, -1, result);
    }

    /**
     * Method to show dialog input with callback result
     *
     * @param title        of the dialog
     * @param hint         for the edit text (view)
     * @param defaultValue for the edit text
     * @param btnOk        for positive button
     * @param btnCancel    for negative button
     * @param isPassword set whether it is a password text
     * @param numericOnly set whether it is numeric only
     * @param maxLength    maximum text length, no limit if not positive
     * @param pResult      callback result, null will no result
     */
    public void showDialogInput(String title, String hint, String defaultValue,
                                String btnOk, String btnCancel,
                                boolean isPassword, boolean numericOnly,
                                int maxLength,
                                final OnDialogResult pResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        if (!TextUtils.isEmpty(title)) builder.setTitle(title);

        final EditText _et = new EditText(activity);

        hideKeyboardAfterEnterOrNext(_et, true, true);
        // Text class with the no-suggestions flag, plus the password variation when asked.
        int _inputType = isPassword
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        if (numericOnly) {
            _et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            // Numeric mode replaces the whole input type, so the password and no-suggestions flags
            // are dropped.
            _inputType = InputType.TYPE_CLASS_NUMBER;
        }
        if (maxLength > 0) {
            _et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        // edit text
        _et.setInputType(_inputType);
        _et.setHint(hint);
        if (!TextUtils.isEmpty(defaultValue)) {
            _et.setText(defaultValue);
            _et.selectAll();
        }
        builder.setView(_et);

        // buttons
        builder.setPositiveButton(btnOk, null);
        builder.setNegativeButton(btnCancel, null);

        // dialog show listener
        final AlertDialog _dialog = builder.create();
        _dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The button exists only after show, which is why the listener is attached here.
                Button _buttonPositive = _dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                _buttonPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View dialog) {
                        if (pResult != null) {
                            String value = _et.getText().toString();
                            // A false return keeps the dialog open and gives focus back to the
                            // input so the user can correct it.
                            if (pResult.onResult(OnDialogResult.Type.Positive, value)) {
                                _dialog.dismiss();
                            } else {
                                // keep the dialog open, focus the input and show the keyboard
                                setFocusEditText(_et, true, true);
                            }
                        } else {
                            _dialog.dismiss();
                        }
                    }
                });
            }
        });
        // Cancel keeps the default listener, which just closes the dialog without a callback.
        _dialog.show();
        // set keyboard after some delay
        showKeyboardDelay(_et, new Handler());
    }

    /**
     * Show dialog with layout content. This will be like custom layout.
     *
     * @param layoutId     resource id of the layout, needed to show in the view
     * @param idUsername   resource id of the username view
     * @param idPassword   resource id of the password view
     * @param title        title of the dialog
     * @param msg          message of the dialog
     * @param btnOk        resource id of the positive button
     * @param btnCancel    resource id of the negative button
     * @param pResultLogin Callback to get the result data in field username and password
     */
    public void showDialogLogin(final Activity activity,
                                int layoutId,
                                int idUsername,
                                int idPassword,
                                String title, String msg,
                                int btnOk, int btnCancel,
                                final OnDialogResult pResultLogin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (!TextUtils.isEmpty(title)) builder.setTitle(title);

        if (!TextUtils.isEmpty(msg)) builder.setMessage(msg);

        // btnOk and btnCancel are string resource ids, not view ids.
        builder.setPositiveButton(btnOk, null);
        builder.setNegativeButton(btnCancel, null);

        LayoutInflater inflater = activity.getLayoutInflater();
        View alertDialogView = inflater.inflate(layoutId, null);

        final EditText _etLogin = alertDialogView
                .findViewById(idUsername);

        final EditText _etPassword = alertDialogView
                .findViewById(idPassword);

        builder.setView(alertDialogView);
        final AlertDialog _dialog = builder.create();

        _dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button _buttonPositive = _dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                _buttonPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (pResultLogin != null) {
                            // If either field is empty, the dialog stays open and the callback
                            // gets null data; with a null callback the positive button does
                            // nothing.
                            if (TextUtils.isEmpty(_etLogin.getText())
                                    || TextUtils.isEmpty(_etPassword.getText())) {
                                pResultLogin.onResult(OnDialogResult.Type.Positive, null);
                            } else {
                                String[] _loginInfo = new String[2];
                                _loginInfo[0] = _etLogin.getText().toString();
                                _loginInfo[1] = _etPassword.getText().toString();
                                // Closed before the callback, so the callback sees the dialog
                                // already gone; data is {username, password}.
                                _dialog.dismiss();

                                pResultLogin.onResult(OnDialogResult.Type.Positive, _loginInfo);
                            }
                        }
                    }
                });

                Button _buttonNegative = _dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                _buttonNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pResultLogin != null) {
                            if (pResultLogin.onResult(OnDialogResult.Type.Negative, null))
                                _dialog.dismiss();
                        } else {
                            _dialog.dismiss();
                        }
                    }
                });
            }
        });
        _dialog.show();
    }

    /** Hide keyboard after pressed DPad center/enter or IME action next/done to the target edit text */
    public void hideKeyboardAfterEnterOrNext(final EditText pEt, final boolean pEnableEnter, final boolean pEnableNext) {
        // Replaces any editor-action listener already set on this EditText.
        pEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (pEnableEnter) {
                    // Only ACTION_DOWN is handled, so one key press is not handled twice.
                    if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        int _keyCode = event.getKeyCode();
                        if (_keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                || _keyCode == KeyEvent.KEYCODE_ENTER) {
                            hideKeyboard(pEt);
                            return true;
                        }
                    }
                }

                if (pEnableNext) {
                    // The action is masked so that option flags in actionId do not hide the NEXT
                    // or DONE action.
                    int _actionEditor = actionId & EditorInfo.IME_MASK_ACTION;
                    if (_actionEditor == EditorInfo.IME_ACTION_NEXT
                            || _actionEditor == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard(pEt);
                        return true;
                    }
                }

                return false;
            }
        });
    }

    public void setFocusEditText(EditText pEt, boolean focus, boolean showKeyboard) {
        if (focus) {
            pEt.setFocusable(true);
            pEt.setFocusableInTouchMode(true);
            pEt.requestFocus();
            pEt.requestFocusFromTouch();
            // selectAll right after this overrides the cursor placed at the end.
            pEt.setSelection(pEt.length());

            pEt.selectAll();
            if (showKeyboard) {
                showKeyboard(pEt);
            }
        } else {
            // Removing focusability also stops the field from taking input.
            pEt.setFocusable(false);
            pEt.setFocusableInTouchMode(false);
        }
    }

    public void showDialogLocationSettings(int titleId, int messageId, int positiveResId, int negativeResId, final Result pResult) {
        showDialog(activity.getString(titleId), activity.getString(messageId),
                new String[]{activity.getString(positiveResId), activity.getString(negativeResId)}, new Result() {
                    @Override
                    public boolean onResult(Type type, Object data) {
                        // Positive opens the system location settings before the caller is told.
                        if (type == Type.POSITIVE) {
                            Intent _gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(_gpsOptionsIntent);
                        }

                        // pResult must not be null; the dialog always closes after any button.
                        pResult.onResult(type, data);
                        return true;
                    }
                });
    }

    public void showDialogSettingsNetworkUsage() {
        Intent intent = new Intent(Intent.ACTION_MANAGE_NETWORK_USAGE);
        activity.startActivity(intent);
    }

    // Empty by default; subclasses override it.
    public void onDialogShow(AlertDialog dialog) {
    }
}
