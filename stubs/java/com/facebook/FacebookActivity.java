// Stand-in for the Facebook Login SDK here: a plain local sign-in for one test identity, with no network.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The sign-in screen: it offers the one local test identity; continuing returns it to the caller,
 * cancelling or going back returns nothing.
 */
public class FacebookActivity extends Activity {

    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_USER_NAME = "Test User";
    public static final String TEST_ACCESS_TOKEN = "local-facebook-token-" + TEST_USER_ID;

    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView title = new TextView(this);
        title.setText("Continue as " + TEST_USER_NAME + "?");
        layout.addView(title);

        Button continueButton = new Button(this);
        continueButton.setText("Continue");
        continueButton.setId(android.R.id.button1);
        continueButton.setOnClickListener(v -> signIn());
        layout.addView(continueButton);

        Button cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setId(android.R.id.button2);
        cancelButton.setOnClickListener(v -> cancel());
        layout.addView(cancelButton);

        setContentView(layout);
    }

    /**
     * Returns a fixed test user and token at once, whereas the SDK's FacebookActivity runs its
     * real login dialog.
     */
    private void signIn() {
        Intent data = new Intent();
        data.putExtra(EXTRA_USER_ID, TEST_USER_ID);
        data.putExtra(EXTRA_ACCESS_TOKEN, TEST_ACCESS_TOKEN);
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        setResult(RESULT_OK, data);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
