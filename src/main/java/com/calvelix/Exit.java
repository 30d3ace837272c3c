/*
 * Shows the thank-you text centred as the whole screen, then closes the screen about two seconds
 * later.
 */
package com.calvelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The last screen: a thank-you message that closes itself after a moment.
 */
public class Exit extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.thankyou);
        message.setGravity(Gravity.CENTER);
        setContentView(message);
        // The finish is posted on the text view and runs on the main thread after 2000 ms, so
        // onCreate returns at once.
        message.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000L);
    }
}
