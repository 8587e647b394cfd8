package util.dialog;

import android.app.Dialog;
import android.content.Context;

import com.wq.cycling.R;

/**
 * A spinner shown while a request runs.
 */
public class DialogForLoading extends Dialog {

    public DialogForLoading(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
    }
}
