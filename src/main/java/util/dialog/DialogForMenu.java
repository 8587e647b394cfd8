/*
 * A full-width bottom sheet with six menu entries and cancel. A loop wires the entries so that
 * each one's index in MENUS, plus one, becomes the mode passed to Sure; the dialog is dismissed
 * before the callback runs.
 */
package util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.wq.cycling.R;

/**
 * The car functions menu: Sure gets the mode of the entry tapped, 1 arming, 2 live position,
 * 3 track replay, 4 fences, 5 find car, 6 alarm settings.
 */
public class DialogForMenu extends Dialog {
    /**
     * The order is the contract: moving an id here changes the mode its entry reports.
     */
    private static final int[] MENUS = {R.id.tv_menu1, R.id.tv_menu2, R.id.tv_menu3, R.id.tv_menu4, R.id.tv_menu5, R.id.tv_menu6};
    private Sure sureListener;

    public DialogForMenu(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_menu);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < MENUS.length; i++) {
            // A new final copy on each pass, so each listener keeps its own mode: tv_menu3 at
            // index 2 reports 3.
            final int mode = i + 1;
            findViewById(MENUS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (sureListener != null) {
                        sureListener.onSure(mode);
                    }
                }
            });
        }
        // Cancel only dismisses; Sure is not called.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setSureListener(Sure sureListener) {
        this.sureListener = sureListener;
    }

    public interface Sure {
        void onSure(int mode);
    }
}
