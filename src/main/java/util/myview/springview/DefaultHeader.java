/*
 * Shows SpringView's header text for the current pull-down state. The constructor pads it 16dp top
 * and bottom, centers and colors it, and starts with the PULL text.
 */
package util.myview.springview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.wq.cycling.R;

/**
 * SpringView's header: a line of text telling the pull's state.
 */
public class DefaultHeader extends TextView implements SpringView.Indicator {

    public DefaultHeader(Context context) {
        super(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.list_hint));
        onState(PULL);
    }

    @Override
    public void onState(int state) {
        // BUSY and READY each map to their own text, while PULL and any other value fall back to
        // the pull-down hint.
        setText(state == BUSY ? R.string.spring_refreshing : state == READY ? R.string.spring_release_refresh : R.string.spring_pull_down);
    }
}
