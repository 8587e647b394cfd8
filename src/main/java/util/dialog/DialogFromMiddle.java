/*
 * Shows a centered confirm dialog. The constructor inflates the layout and wires both buttons
 * once, and show(...) refills every text and visibility on each call, so one instance can be
 * reused with different wording. Either button dismisses the dialog first and then calls its
 * listener; both listeners are set separately and may stay null.
 */
package util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wq.cycling.R;

/**
 * A question in the middle of the screen with a sure and a cancel button.
 */
public class DialogFromMiddle extends Dialog {
    private Sure sureListener;
    private MCancel cancelListener;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvContent3;
    private TextView tvContent4;
    private TextView tvSure;
    private TextView tvCancel;

    public DialogFromMiddle(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_middle);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent3 = (TextView) findViewById(R.id.tv_content3);
        tvContent4 = (TextView) findViewById(R.id.tv_content4);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means a listener that opens another dialog or
                // leaves the screen does so with this one already closed.
                dismiss();
                if (sureListener != null) {
                    sureListener.onSure();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setSureListener(Sure sureListener) {
        this.sureListener = sureListener;
    }

    public void setCancelListener(MCancel cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Shows title and content (and the lines s3 and s4 below it when they are not empty). An empty
     * button text shows 确定 / 取消; cancelable false hides the cancel button and keeps the dialog
     * up until sure is tapped.
     */
    public void show(String title, String content, String s3, String s4, String sureText, String cancelText, boolean cancelable) {
        tvTitle.setText(title);
        tvContent.setText(content);
        tvContent3.setText(s3);
        // Empty or null extra lines are set to GONE rather than INVISIBLE so they take no space,
        // and this is re-evaluated on each call for a reused dialog.
        tvContent3.setVisibility(s3 == null || s3.isEmpty() ? View.GONE : View.VISIBLE);
        tvContent4.setText(s4);
        tvContent4.setVisibility(s4 == null || s4.isEmpty() ? View.GONE : View.VISIBLE);
        // The fallback is applied on every call because a custom text from an earlier show would
        // otherwise remain on the reused button.
        if (sureText == null || sureText.isEmpty()) {
            tvSure.setText(R.string.button_sure);
        } else {
            tvSure.setText(sureText);
        }
        if (cancelText == null || cancelText.isEmpty()) {
            tvCancel.setText(R.string.button_cancel);
        } else {
            tvCancel.setText(cancelText);
        }
        // Hiding cancel and calling setCancelable(false) go together: back presses and outside
        // taps no longer close the dialog, so the sure button is the only way out; with true, all
        // of these paths return.
        tvCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        setCancelable(cancelable);
        show();
    }

    public interface Sure {
        void onSure();
    }

    public interface MCancel {
        void onCancel();
    }
}
