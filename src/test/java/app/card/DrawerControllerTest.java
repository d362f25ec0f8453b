/*
 * Drives the welcome screen's navigation drawer while an account is signed in. setUp adds an
 * account with a uid, builds the activity and discards the launches it made on start. One test
 * checks the header text and that the About and Profile items start the right screens, including
 * the uid refresh after the profile returns. The other walks the sign-out confirmation through
 * cancel and then confirm.
 */
package app.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.synera.cards.client.AboutActivity;
import com.synera.cards.client.ProfileActivity;
import com.synera.cards.client.WelcomeActivity;
import com.synera.cards.lek.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J8: the navigation drawer on the signed-in welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Account account = new Account("anna@example.com", "com.synera.cards.lek.account");
    private WelcomeActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        // The drawer shows this uid zero-padded to eight digits, so 1234 appears as 00001234.
        AccountManager.get(app).setUserData(account, "uid", "1234");
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Forgets the activities started during setup, so getNextStartedActivity below returns the
        // one a click started.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void headerShowsTheUserAndItemsOpenAboutAndProfile() {
        assertEquals("anna@example.com", ((TextView) activity.findViewById(R.id.drawer_item_email)).getText().toString());
        TextView uid = activity.findViewById(R.id.drawer_item_uid);
        assertEquals("00001234", uid.getText().toString());

        activity.findViewById(R.id.drawer_item_about).performClick();
        // About is a plain start recorded on the application, while Profile below is started for a
        // result and is read from the activity's shadow.
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.drawer_item_profile).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The profile screen opens with request code 100 and the current uid as an extra.
        assertEquals(100, profile.requestCode);
        assertEquals("1234", profile.intent.getStringExtra("uid"));

        // Changing uid before the result arrives shows that the header rereads the account on
        // return: 42 is shown as 00000042.
        AccountManager.get(app).setUserData(account, "uid", "42");
        // receiveResult pairs this intent with the earlier start for result and delivers RESULT_OK
        // to the activity.
        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_OK, null);
        assertEquals("00000042", uid.getText().toString());
    }

    @Test
    public void signOutAsksThenRemovesTheAccountAndReturnsToWelcome() {
        activity.findViewById(R.id.drawer_item_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so the account must still be there.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, AccountManager.get(app).getAccountsByType(account.type).length);

        activity.findViewById(R.id.drawer_item_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal completes on the main looper, so the looper is run before checking that the
        // account is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AccountManager.get(app).getAccountsByType(account.type).length);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // After sign-out the screen starts a fresh welcome screen and finishes itself.
        assertTrue(activity.isFinishing());
    }
}
