/*
 * Tests the UI helpers on a Robolectric activity. Cases: an input dialog that closes only when its
 * callback returns true, password masking, and a result dropped when its screen is recreated.
 * Also: a list view handed its own list again, and the result types reported by dialog buttons and
 * list items. Tests using the shared activity take dialogs from ShadowDialog's latest dialog and
 * idle the main looper so posted work runs.
 */
package com.quavotro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quavotro.lib.ui.CustomItem;
import com.quavotro.lib.ui.CustomListView;
import com.quavotro.lib.ui.OnDialogResult;
import com.quavotro.lib.ui.UtilUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilUITest {
    /**
     * setup() takes the activity through create, start and resume, so dialogs can be shown on it.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final UtilUI ui = new UtilUI(activity);
    /**
     * Filled by the recreated-screen test; the button-and-list test uses a local list of the same
     * name instead.
     */
    private final List<Object> results = new ArrayList<>();

    @Test
    public void inputDialogStaysOpenUntilTheCallbackAcceptsTheValue() {
        List<Object> values = new ArrayList<>();
        ui.showDialogInput("Name", "hint", "first", "OK", "Cancel", new OnDialogResult() {
            @Override
            public boolean onResult(Type type, Object data) {
                values.add(data);
                // Returns false for the starting text "first", so the first OK click must leave
                // the dialog open; "second" returns true and closes it.
                return !"first".equals(data);
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog finish showing before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        // The input is the first child of the AppCompat custom frame.
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Only the class bits are compared, so flags such as variations do not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
        input.setText("second");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("first", "second"), values);
    }

    @Test
    public void passwordInputIsMasked() {
        // Passing true as the first flag asks for the masked input; no callback is needed because
        // no button is clicked.
        ui.showDialogInput("PIN", "hint", "", "OK", "Cancel", true, false, -1, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    public static class Host extends AppCompatActivity {
        UtilUI ui;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each new Host, including the one built by recreate, makes a fresh UtilUI and calls
            // initLaunch from onCreate.
            ui = new UtilUI(this);
            ui.initLaunch(this);
        }
    }

    @Test
    public void resultReachingAScreenMadeAgainIsDropped() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        host.ui.startActivityForResult(host, Host.class, (type, data) -> results.add(type));
        // The request code comes from the shadow's record of the launch, so the same code can be
        // dispatched later.
        int requestCode = shadowOf(host).getNextStartedActivityForResult().requestCode;
        // recreate destroys this Host and builds a new one, whose result registry then receives
        // the old request code.
        controller.recreate();
        controller.get().getActivityResultRegistry().dispatchResult(requestCode, Activity.RESULT_OK, null);
        // An empty list shows the callback from the destroyed screen was not called.
        assertTrue(results.isEmpty());
    }

    @Test
    public void listKeepsItsItemsWhenGivenItsOwnListAgain() {
        ArrayList<CustomItem> items = new ArrayList<>(List.of(new CustomItem("a"), new CustomItem("b")));
        CustomListView list = new CustomListView(activity, items, 0);
        // Passing the list the view already holds leaves both items in the adapter.
        list.set(items);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void dialogButtonsAndListItemsReportTheirResult() {
        List<String> results = new ArrayList<>();
        UtilUI.Result result = (type, data) -> results.add(type + " " + data);
        // Three labels give three buttons, and clicking the neutral one reports NEUTRAL with null
        // data.
        ui.showDialog("Title", "Text", new String[]{"Yes", "No", "Later"}, result);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ui.showDialogList("Pick", new String[]{"a", "b"}, true, "Cancel", result);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the item at position 1 reports POSITIVE with the index 1 as data.
        list.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("NEUTRAL null", "POSITIVE 1"), results);
    }
}
