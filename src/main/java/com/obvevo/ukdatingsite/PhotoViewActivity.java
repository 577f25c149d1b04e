/*
 * Shows one picture full size, loading it from the URL in the "image_url" extra. The launcher icon
 * fills the view while it loads and if the load fails, and the screen view is logged for
 * analytics.
 */
package com.obvevo.ukdatingsite;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class PhotoViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        Ion.with(this)
                .load(getIntent().getStringExtra("image_url"))
                .withBitmap()
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .intoImageView((ImageView) findViewById(R.id.imageView));

        ((AnalyticsApplication) getApplication()).sendAnalytics("/photo_view");
    }
}
