/*
 * A message dialog that can't be cancelled: show(title, content) fills both texts and opens it,
 * and the sure button dismisses it and then calls Sure if one is set.
 */
package util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wq.cycling.R;

/**
 * Tells that something succeeded; its one button calls Sure.
 */
public class DialogForSuccess extends Dialog {
    private Sure sureListener;

    public DialogForSuccess(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_success);
        // Back presses and outside taps don't close it, so only the sure button does.
        setCancelable(false);
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sureListener != null) {
                    sureListener.onSure();
                }
            }
        });
    }

    public void setSureListener(Sure sureListener) {
        this.sureListener = sureListener;
    }

    /**
     * Sets both texts on every call, so one instance can be reused for different messages.
     */
    public void show(String title, String content) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        show();
    }

    public interface Sure {
        void onSure();
    }
}
