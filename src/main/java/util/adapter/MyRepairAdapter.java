package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * Repair orders: fault, address, time and state ("0" waiting, "1" taken, "4" cancelled, "6" done,
 * unpaid while payState is null or "0").
 */
public class MyRepairAdapter extends RowAdapter<EntityForSimple> {

    public MyRepairAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        String name = text(data.getName());
        row.name.setText(name.isEmpty() ? context.getString(R.string.repair_order) : name);
        row.show(row.content, data.getAddress());
        row.show(row.time, time(data.getCreateTime()));
        String state = text(data.getState());
        int text;
        if (state.equals("0")) {
            text = R.string.repair_state0;
        } else if (state.equals("1")) {
            text = R.string.repair_state1;
        } else if (state.equals("4")) {
            text = R.string.repair_state4;
        } else if (state.equals("6")) {
            text = data.getPayState() == null || data.getPayState().equals("0") ? R.string.repair_unpaid : R.string.repair_state6;
        } else {
            text = R.string.repair_going;
        }
        row.show(row.state, context.getString(text));
    }
}
