/*
 * A caller starts this screen through startActivityForResult with the permissions it wants, then
 * reads the result code in its own onActivityResult. onCreate either finishes at once with the
 * granted code or asks the system. onRequestPermissionsResult turns the system's answer into that
 * code. Every finish goes through done, so setResult always comes before finish.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.wq.cycling.R;

/**
 * Asks the user for runtime permissions and hands back the answer: result 0 when all are
 * granted, 1 when any is refused.
 */
public class PermissionsActivity extends Activity {
    private static final int PERMISSIONS_GRANTED = 0;
    private static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * The varargs array travels as a String[] extra. requestCode belongs to the caller and is
     * unrelated to PERMISSION_REQUEST_CODE, which is used only toward the system.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Nothing to ask counts as granted: no list, an empty list, a device below Android M, or
        // every permission already held.
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !new PermissionsChecker(this).lacksPermissions(permissions)) {
            done(PERMISSIONS_GRANTED);
        } else if (savedInstanceState == null) {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first refused permission ends the method with the denied code, so one refusal among
        // three requests still gives result 1.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_refused, Toast.LENGTH_LONG).show();
                done(PERMISSIONS_DENIED);
                return;
            }
        }
        // an empty answer means the request was broken off: not granted
        done(grantResults.length > 0 ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
    }

    private void done(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
