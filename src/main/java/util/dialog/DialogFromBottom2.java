/*
 * Builds a bottom-anchored, full-width list of visit times on top of ListDialog. The first row is
 * the localized "now" text, followed by one row for each of the twelve following whole hours. A
 * tapped row's text is passed unchanged to the Sure listener, if one is set.
 */
package util.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.wq.cycling.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks when a repairer is to come: "现在" (now) or one of the next whole hours as
 * "yyyy-MM-dd HH:mm".
 */
public class DialogFromBottom2 extends ListDialog {
    private static final int HOURS = 12;
    private final List<String> items = new ArrayList<>();
    private Sure sureListener;

    public DialogFromBottom2(Context context) {
        super(context, R.string.time_title);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        items.add(context.getString(R.string.time_now));
        Calendar calendar = Calendar.getInstance();
        // Minutes and seconds are zeroed first so that each added hour lands on the hour; at 14:37
        // the rows read 15:00 through 02:00, with the second half on the next day because Calendar
        // rolls the date.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < HOURS; i++) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            items.add(format.format(calendar.getTime()));
        }
        lvList.setAdapter(new ArrayAdapter<>(context, R.layout.item_row, R.id.tv_name, items));
    }

    public void setSureListener(Sure sureListener) {
        this.sureListener = sureListener;
    }

    @Override
    void onPick(int position) {
        if (sureListener != null) {
            sureListener.onSure(items.get(position));
        }
    }

    public interface Sure {
        void onSure(String item);
    }
}
