/*
 * Signs in through MainActivity under Robolectric against the in-process StandInServer, using the
 * StandIn helpers, and checks what the app stores and shows. The first test follows a new account
 * from sign-in through the conversations, profile and settings screens to logout. It then checks
 * the analytics lines that were logged on the way. The second test checks that a wrong password
 * and an empty password are each refused with a toast and leave nothing stored. Network answers
 * come back on other threads, so each check on their outcome polls with waitFor.
 */
package com.obvevo.ukdatingsite;

import static com.obvevo.ukdatingsite.StandIn.preferences;
import static com.obvevo.ukdatingsite.StandIn.signIn;
import static com.obvevo.ukdatingsite.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The Robolectric application, used to open DatabaseHelper and to resolve the expected toast
     * strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newUserSignsInReachesEachScreenAndLogsOut() throws Exception {
        // The name has not been used before, so StandInServer.userToken creates the account on
        // this first sign-in.
        MainActivity main = signIn("newcomer", "secret");
        waitFor(() -> main.findViewById(R.id.container) != null);
        assertNotNull(preferences().getString("simple_token", null));
        assertNotNull(new DatabaseHelper(app).getConfig("user_token"));
        // getNextStartedService takes the oldest recorded service start, so WSService must be the
        // first service the sign-in starts.
        assertEquals(WSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        waitFor(() -> shownFragment(main) instanceof ConversationsFragment);
        main.findViewById(R.id.buttonProfile).performClick();
        waitFor(() -> shownFragment(main) instanceof ShowProfileFragment);
        main.findViewById(R.id.buttonSettings).performClick();
        waitFor(() -> shownFragment(main) instanceof SettingsFragment);

        // The settings screen's R.id.button is expected to log out, which the next line checks by
        // the username leaving preferences.
        shownFragment(main).getView().findViewById(R.id.button).performClick();
        assertNull(preferences().getString("username", null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity signInAgain = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(signInAgain.findViewById(R.id.buttonSignIn));

        // Joins every message logged with the "Analytics" tag so the screen names can be searched
        // in one string. Passing the string as the assertion message prints the whole log if the
        // test fails.
        String hits = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits += item.msg;
        }
        assertTrue(hits, hits.contains("/main") && hits.contains("/profile_show/me/newcomer") && hits.contains("/profile/logout"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefusedAndNothingStored() throws Exception {
        // Registers "taken" with the password "right" on the server first, so the sign-in below
        // meets an existing account and the password "wrong" gets a null token.
        StandIn.server().userToken("taken", "right");
        signIn("taken", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());

        // No waitFor comes before the assertion, so the empty-password toast must be shown during
        // the click itself.
        signIn("taken", "");
        assertEquals(app.getString(R.string.sign_in_empty), ShadowToast.getTextOfLatestToast());
        assertNull(preferences().getString("username", null));
        assertNull(new DatabaseHelper(app).getConfig("user_token"));
    }

    /**
     * Returns the fragment currently in R.id.container, or null while there is none.
     */
    private static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
