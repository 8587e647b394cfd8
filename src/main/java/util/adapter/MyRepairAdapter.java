package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import java.util.ArrayList;

/**
 * Repair orders: order number, address, time of the order and its state in words (stateMsg).
 */
public class MyRepairAdapter extends RowAdapter<EntityForSimple> {

    public MyRepairAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.name.setText(text(data.getOrderNo()));
        row.show(row.content, data.getAddress());
        row.show(row.time, time(data.getCreateTime(), 1000));
        row.show(row.state, data.getStateMsg());
    }
}
