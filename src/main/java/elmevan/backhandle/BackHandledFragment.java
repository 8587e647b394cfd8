package elmevan.backhandle;

import android.support.v4.app.Fragment;

/**
 * Base of every screen hosted by SonActivity: the host asks the selected screen first when Back is
 * pressed.
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * @return true when this screen has handled Back itself, false to let the host go back
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        // The screen that starts last is the one shown, so it becomes the host's selected screen.
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
