/*
 * Lets the user pick a date and a 24-hour time in one dialog and, on sure, passes them to the Sure
 * listener as one zero-padded "yyyy-MM-dd HH:mm" string. Cancel only closes the dialog.
 */
package util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.wq.cycling.R;

import java.util.Locale;

/**
 * Picks a day and a time of day: Sure gets "yyyy-MM-dd HH:mm".
 */
public class DialogMyDatePicker extends Dialog {
    private Sure sureListener;

    public DialogMyDatePicker(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_date);
        final DatePicker dpDate = (DatePicker) findViewById(R.id.dp_date);
        final TimePicker tpTime = (TimePicker) findViewById(R.id.tp_time);
        // The 24-hour view matches the HH field of the result, so the picker shows the same hour
        // that is sent.
        tpTime.setIs24HourView(true);
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sureListener != null) {
                    // DatePicker months count from 0, hence the +1, and Locale.US keeps the digits
                    // ASCII whatever the device language; month 2, day 5 and 9:05 become "-03-05
                    // 09:05".
                    sureListener.onSure(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", dpDate.getYear(), dpDate.getMonth() + 1,
                            dpDate.getDayOfMonth(), tpTime.getCurrentHour(), tpTime.getCurrentMinute()));
                }
            }
        });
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
        void onSure(String item);
    }
}
