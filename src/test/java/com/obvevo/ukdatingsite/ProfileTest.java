/*
 * Robolectric tests of the profile screens against StandIn's server. In the first test, one user
 * edits and views their profile. A second user then signs in, views that profile, adds it to and
 * removes it from favourites, and reports it. The second test checks that empty feedback is
 * refused and that a failed favourite call shows its button again. Each server round trip is
 * awaited with waitFor before the next step.
 */
package com.obvevo.ukdatingsite;

import static com.obvevo.ukdatingsite.StandIn.preferences;
import static com.obvevo.ukdatingsite.StandIn.signIn;
import static com.obvevo.ukdatingsite.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void updatedProfileShowsToMeAndToAnotherUserWhoFavouritesAndReportsIt() throws Exception {
        signIn("dora");
        ProfileUpdateActivity update = Robolectric.setupActivity(ProfileUpdateActivity.class);
        // Waits for the profile to load before typing, since the load callback would otherwise
        // overwrite the new bio and description.
        waitFor(() -> "dora".equals(text(update.getWindow().getDecorView(), R.id.textViewUsername)));
        ((EditText) update.findViewById(R.id.editTextBio)).setText("Loves hiking");
        ((EditText) update.findViewById(R.id.editTextDescription)).setText("From Leeds");
        update.findViewById(R.id.buttonSave).performClick();
        // Finishing means APIHelper.send saw an accepted answer.
        waitFor(update::isFinishing);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonProfile).performClick();
        waitFor(() -> "Loves hiking".equals(text(main.getWindow().getDecorView(), R.id.textViewBio)));
        main.findViewById(R.id.buttonBigPicture).performClick();
        Intent bigPicture = shadowOf(main).getNextStartedActivity();
        // The big-picture URL must follow the pattern showProfile loads: image base, username,
        // ".jpg".
        assertTrue(bigPicture.getStringExtra("image_url").endsWith("/dora.jpg"));
        Activity photo = Robolectric.buildActivity(PhotoViewActivity.class, bigPicture).setup().get();
        // A drawable is present whether the picture loaded or the launcher icon shows instead.
        assertNotNull(((ImageView) photo.findViewById(R.id.imageView)).getDrawable());

        // Clearing preferences removes the saved username and token, which signs the first user
        // out.
        preferences().edit().clear().commit();
        signIn("frank");
        // A new profile screen first runs the favourite check, which must show add and hide
        // delete.
        ShowProfileActivity profile = showProfile("dora");
        View add = profile.findViewById(R.id.buttonAddToFavorites);
        View delete = profile.findViewById(R.id.buttonDeleteFromFavorites);
        waitFor(() -> "From Leeds".equals(text(profile.getWindow().getDecorView(), R.id.textViewDescription))
                && add.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, delete.getVisibility());
        // The server's "favorited" flag in each answer swaps the two buttons.
        add.performClick();
        waitFor(() -> delete.getVisibility() == View.VISIBLE && add.getVisibility() == View.GONE);
        delete.performClick();
        waitFor(() -> add.getVisibility() == View.VISIBLE && delete.getVisibility() == View.GONE);

        profile.findViewById(R.id.buttonReportUser).performClick();
        // The report button's started intent is replayed into a real SendFeedbackActivity, whose
        // prefilled text is extended before sending.
        SendFeedbackActivity report = Robolectric.buildActivity(SendFeedbackActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.editTextFeedback)).append(" is rude");
        report.findViewById(R.id.buttonSend).performClick();
        waitFor(report::isFinishing);
        // The server records the reporter's name, a colon and the text.
        assertTrue(StandIn.server().feedback.contains("frank: dora is rude"));
    }

    @Test
    public void emptyFeedbackIsNotSentAndAFailedFavouriteCallBringsBackItsButton() throws Exception {
        signIn("gina");
        int sent = StandIn.server().feedback.size();
        SendFeedbackActivity feedback = Robolectric.setupActivity(SendFeedbackActivity.class);
        // Nothing was typed, so the click only shows a toast.
        feedback.findViewById(R.id.buttonSend).performClick();
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StandIn.server().feedback.size());

        // The favourite call for this name is expected to fail.
        ShowProfileActivity profile = showProfile("nobody");
        View add = profile.findViewById(R.id.buttonAddToFavorites);
        add.performClick();
        // The button is hidden at once, before any answer arrives; the failure path in
        // APIHelper.favorites shows it again.
        assertEquals(View.GONE, add.getVisibility());
        waitFor(() -> add.getVisibility() == View.VISIBLE);
    }

    private ShowProfileActivity showProfile(String username) {
        return Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent(app, ShowProfileActivity.class).putExtra("username", username)).setup().get();
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // Returns null while the view isn't in the tree, so waitFor checks can run before a
        // fragment's views exist.
        return view == null ? null : view.getText().toString();
    }
}
