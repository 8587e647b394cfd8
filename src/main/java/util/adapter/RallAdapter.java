/*
 * Each fence row shows its name, a formatted radius, the switches for entering and leaving alarms,
 * and a delete button. Tapping delete passes the row position to the MyItemDelete listener set at
 * that moment.
 */
package util.adapter;

import android.content.Context;
import android.view.View;

import bean.EntityForSimple;

import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * Safe regions (fences): name, radius, which alarms are on, and a delete button that asks the
 * MyItemDelete listener.
 */
public class RallAdapter extends RowAdapter<EntityForSimple> {
    /**
     * Read when the button is tapped, not when the row is bound, so it can be set before or after
     * the list appears; while it is null, delete taps do nothing.
     */
    private MyItemDelete deleteListener;

    public RallAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    public void setDeleteListener(MyItemDelete deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    void bind(Row row, EntityForSimple data, final int position) {
        row.name.setText(text(data.getName()));
        if (!text(data.getRadius()).isEmpty()) {
            row.show(row.content, context.getString(R.string.rall_radius, data.getRadius()));
        }
        // The arguments fill rall_alarms in order: the entering alarm first and the leaving alarm
        // second, each as the rall_on or rall_off text.
        row.show(row.time, context.getString(R.string.rall_alarms,
                context.getString(data.isInalarm() ? R.string.rall_on : R.string.rall_off),
                context.getString(data.isOutalarm() ? R.string.rall_on : R.string.rall_off)));
        row.show(row.button, context.getString(R.string.rall_delete));
        row.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.listener(position);
                }
            }
        });
    }

    public interface MyItemDelete {
        void listener(int position);
    }
}
