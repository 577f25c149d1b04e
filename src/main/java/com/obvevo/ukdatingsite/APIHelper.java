/*
 * Wraps the app's HTTP calls, made with Ion, and puts their JSON answers into views. post builds
 * an unsent form request from name/value pairs. favorites and send use post, ask for a JSON object
 * and act in the callback only once isOk accepts the answer. showProfile starts two independent
 * requests, one for the text fields and one for the picture, so either can finish or fail without
 * the other. No state is kept between calls.
 */
package com.obvevo.ukdatingsite;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class APIHelper {

    /**
     * True only when the request raised no exception, a body came back and its "status" field
     * reads exactly "ok"; any other status, or none at all, counts as a failure.
     */
    public static boolean isOk(Exception e, JsonObject result) {
        return e == null && result != null && result.has("status") && "ok".equals(result.get("status").getAsString());
    }

    public static void showProfile(Context context, String username, ImageView imageView,
            final TextView usernameTextView, final TextView bioTextView, final TextView descriptionTextView) {
        Ion.with(context)
                .load(SimpleConstants.SIMPLE_API_GET_PROFILE_INFO + username)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On failure the text views keep whatever they already held; the answer,
                        // which may be null, goes only to the log.
                        if (!isOk(e, result)) {
                            Log.d("APIHelper", "profile not loaded: " + result, e);
                            return;
                        }
                        usernameTextView.setText(result.get("username").getAsString());
                        bioTextView.setText(result.get("bio").getAsString());
                        descriptionTextView.setText(result.get("description").getAsString());
                    }
                });
        // The picture URL is the image base plus the username and ".jpg"; the launcher icon shows
        // while it loads and stays if the picture can't be fetched.
        Ion.with(context)
                .load(SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg")
                .withBitmap()
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .intoImageView(imageView);
    }

    /**
     * Only reads the current state: hiddenButton is null here, so a failed check leaves both
     * buttons as they were. For add and delete, the clicked button is passed as hiddenButton so a
     * failed call shows it again.
     */
    public static void isFavorited(Context context, String token, String username, Button addButton, Button deleteButton) {
        favorites(context, SimpleConstants.SIMPLE_API_IS_FAVORITED, token, username, addButton, deleteButton, null);
    }

    public static void addToFavorites(Context context, String token, String username, Button addButton, Button deleteButton) {
        favorites(context, SimpleConstants.SIMPLE_API_FAVORITE_ADD, token, username, addButton, deleteButton, addButton);
    }

    public static void deleteFromFavorites(Context context, String token, String username, Button addButton, Button deleteButton) {
        favorites(context, SimpleConstants.SIMPLE_API_FAVORITE_DELETE, token, username, addButton, deleteButton, deleteButton);
    }

    /** Shows the add or the delete button as the server answers; on a failure brings back the hidden button. */
    private static void favorites(Context context, String url, String token, String username,
            final Button addButton, final Button deleteButton, final Button hiddenButton) {
        post(context, url, "token", token, "username", username)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (isOk(e, result)) {
                            // The server's "favorited" flag sets both buttons, so after any
                            // accepted answer exactly one of them is visible, whichever call was
                            // made.
                            boolean favorited = result.get("favorited").getAsBoolean();
                            addButton.setVisibility(favorited ? View.GONE : View.VISIBLE);
                            deleteButton.setVisibility(favorited ? View.VISIBLE : View.GONE);
                        } else if (hiddenButton != null) {
                            hiddenButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /** A form post of the given names and values. */
    public static Builders.Any.B post(Context context, String url, String... params) {
        Builders.Any.B request = Ion.with(context).load(url);
        // params must hold names and values in turn: post(ctx, url, "token", t, "username", u)
        // sets two body fields. An odd count makes params[i + 1] run past the array.
        for (int i = 0; i < params.length; i += 2) {
            request.setBodyParameter(params[i], params[i + 1]);
        }
        // Returned unsent, so callers can add fields, as send does with the token, and choose how
        // to read the answer.
        return request;
    }

    /** Posts the user's token with the given names and values; says how it went and closes the screen once sent. */
    public static void send(final Activity activity, String url, final int sentMessage, String... params) {
        // The token is the "simple_token" saved at sign-in, or an empty string when none is
        // stored.
        post(activity, url, params)
                .setBodyParameter("token", PreferenceManager.getDefaultSharedPreferences(activity).getString("simple_token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        boolean sent = isOk(e, result);
                        // sentMessage is a string resource id. A failure shows R.string.not_sent
                        // and keeps the screen open with its input, so the user can send again.
                        Toast.makeText(activity, sent ? sentMessage : R.string.not_sent, Toast.LENGTH_SHORT).show();
                        if (sent) {
                            activity.finish();
                        }
                    }
                });
    }
}
