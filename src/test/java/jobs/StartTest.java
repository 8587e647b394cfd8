/*
 * Checks the first-run path from start to finish. The launcher finishes at once and opens the
 * login screen, the phone and password of an account added to the backend sign in, and the main
 * screen then shows a different page for each bottom tab. Each step runs the activity the step
 * before it started, so the test also fixes which screen follows which.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import activity.ParentActivity;
import activity.SonActivity;
import activity.StartActivity;

import com.wq.cycling.R;

import fragmentparent.Fragment_A;
import fragmentparent.Fragment_B;
import fragmentparent.Fragment_CC;
import fragmentparent.Fragment_D;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends JobTest {

    /**
     * Returns the one fragment that sits in the page container and is not hidden, or null if there
     * is none. The assert inside the loop fails the test as soon as a second visible fragment
     * shares the container.
     */
    private Fragment shown(ParentActivity parent) {
        Fragment shown = null;
        for (Fragment page : parent.getSupportFragmentManager().getFragments()) {
            if (page.getId() == R.id.fl_page && !page.isHidden()) {
                assertEquals(null, shown);
                shown = page;
            }
        }
        return shown;
    }

    @Test
    public void theAppStartsAtTheLoginScreenSignsInAndShowsTheFourPages() {
        backend.addAccount(PHONE, PASSWORD);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Right after setup the launcher must already be finishing, having started the login
        // screen.
        assertTrue(start.isFinishing());
        SonActivity login = run(SonActivity.class, started(SonActivity.class));
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        // If sign-in does not finish the login screen, the latest toast becomes the failure
        // message, which usually says why.
        assertTrue(toast(), login.isFinishing());

        ParentActivity parent = run(ParentActivity.class, started(ParentActivity.class));
        // The first page shows before any tab is tapped, and each tab tap must swap the visible
        // fragment for that tab's class.
        assertTrue(shown(parent) instanceof Fragment_A);
        click(parent, R.id.tv_page2);
        assertTrue(shown(parent) instanceof Fragment_B);
        click(parent, R.id.tv_page3);
        assertTrue(shown(parent) instanceof Fragment_CC);
        click(parent, R.id.tv_page4);
        assertTrue(shown(parent) instanceof Fragment_D);
    }
}
