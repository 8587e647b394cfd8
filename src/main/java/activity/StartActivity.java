/*
 * Forwards straight to SonActivity with code Constant.Login and finishes, so this empty launcher
 * is not left in the back stack.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import util.Constant;

/**
 * The launcher: opens the login screen.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SonActivity.class).putExtra("code", Constant.Login));
        finish();
    }
}
