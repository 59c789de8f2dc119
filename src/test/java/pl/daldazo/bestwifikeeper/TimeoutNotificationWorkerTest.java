/*
 * Runs the timeout worker directly and checks that it succeeds, posts a notice with the timeout
 * explanation, and that tapping the notice would open the main screen with the timeout dialog
 * extra set.
 */
package pl.daldazo.bestwifikeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

import pl.daldazo.bestwifikeeper.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TimeoutNotificationWorkerTest {

    @Test
    public void postsNoticeThatOpensMainScreenWithTheExplanation() {
        // Builds the parameters by hand with empty input and null collaborators, so doWork can be
        // called without WorkManager scheduling it.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null);
        ListenableWorker.Result result = new TimeoutNotificationWorker(Phone.app(), parameters).doWork();
        assertEquals(ListenableWorker.Result.success(), result);

        Notification notice = Phone.notification(TimeoutNotificationWorker.NOTIFICATION_ID_TIMEOUT);
        assertEquals(Phone.app().getString(R.string.warning_timeout_description), Phone.text(notice));
        // getSavedIntent gives the intent wrapped in the notice's PendingIntent, which is what a
        // tap would open.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra(MainActivity.EXTRA_TIMEOUT_DIALOG, false));
    }
}
