/*
 * Sends a free-text report to the server and closes once it is accepted. A caller may prefill the
 * text through the "text" extra, as the profile screen's report button does in ProfileTest.
 */
package com.obvevo.ukdatingsite;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class SendFeedbackActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        final EditText feedbackEditText = (EditText) findViewById(R.id.editTextFeedback);
        String text = getIntent().getStringExtra("text");
        if (text != null) {
            feedbackEditText.setText(text);
        }

        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so text made only of spaces counts as empty and shows a toast
                // without any request.
                String feedback = feedbackEditText.getText().toString().trim();
                if (feedback.isEmpty()) {
                    Toast.makeText(SendFeedbackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                APIHelper.send(SendFeedbackActivity.this, SimpleConstants.SIMPLE_API_FEEDBACK_ADD,
                        R.string.feedback_sent, "text", feedback);
            }
        });

        ((AnalyticsApplication) getApplication()).sendAnalytics("/feedback");
    }
}
