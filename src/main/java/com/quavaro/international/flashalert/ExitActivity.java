/*
 * A two-button exit screen. onCreate binds both buttons of the popupscreen layout to the activity
 * itself. onClick tells the buttons apart by view id: Yes finishes the activity, and any other id
 * opens the store page for this package.
 */
package com.quavaro.international.flashalert;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Opened by Back on the main screen, which has already closed. It shows the popupscreen layout with
 * its own texts: Yes leaves the app, No opens the store listing to rate it.
 */
public class ExitActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupscreen);
        findViewById(R.id.Yes).setOnClickListener(this);
        findViewById(R.id.No).setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.Yes) {
            finish();
        } else {
            // The market: scheme needs a store app to handle it. Without one, startActivity throws
            // ActivityNotFoundException, and the link in the rate string resource is opened
            // instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate))));
            }
        }
    }
}
