/*
 * A full-width bottom sheet offering camera, gallery or cancel. One shared click listener
 * dismisses the dialog and maps the tapped view's id to a source code for Sure.
 */
package util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.wq.cycling.R;

/**
 * Where a photo comes from: Sure gets 1 for the camera, 2 for the gallery.
 */
public class DialogForPhoto extends Dialog {
    private Sure sureListener;

    public DialogForPhoto(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_photo);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses on every tap, cancel included, before any callback; with no listener
                // set it only closes.
                dismiss();
                if (sureListener == null) {
                    return;
                }
                // The cancel view matches neither id, so it closes without calling Sure.
                if (v.getId() == R.id.tv_camera) {
                    sureListener.onSure(1);
                } else if (v.getId() == R.id.tv_gallery) {
                    sureListener.onSure(2);
                }
            }
        };
        findViewById(R.id.tv_camera).setOnClickListener(listener);
        findViewById(R.id.tv_gallery).setOnClickListener(listener);
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }

    public void setSureListener(Sure sureListener) {
        this.sureListener = sureListener;
    }

    public interface Sure {
        void onSure(int source);
    }
}
