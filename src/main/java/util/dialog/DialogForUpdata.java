/*
 * A progress dialog that can't be cancelled; setProgress moves the bar and the percent label
 * together.
 */
package util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wq.cycling.R;

/**
 * The progress of the new version's download.
 */
public class DialogForUpdata extends Dialog {
    private ProgressBar pbProgress;
    private TextView tvProgress;

    public DialogForUpdata(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_updata);
        setCancelable(false);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
    }

    /** percent from 0 to 100 */
    public void setProgress(int percent) {
        pbProgress.setProgress(percent);
        // For 42 the bar moves to 42 and the label reads "42%".
        tvProgress.setText(percent + "%");
    }
}
