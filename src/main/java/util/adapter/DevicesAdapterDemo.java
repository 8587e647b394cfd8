/*
 * Fills the shared row with a device's name, its plate number in the content line and its IMEI in
 * the time line; an empty plate or IMEI leaves that line hidden.
 */
package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import java.util.ArrayList;

/**
 * The device picker's rows: name, plate and IMEI.
 */
public class DevicesAdapterDemo extends RowAdapter<EntityForSimple> {

    public DevicesAdapterDemo(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.name.setText(text(data.getDevicename()));
        row.show(row.content, data.getPlatenumber());
        row.show(row.time, data.getImei());
    }
}
