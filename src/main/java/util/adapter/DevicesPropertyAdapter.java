package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import java.util.ArrayList;

/**
 * The rows of a car property list (shops, brands, models, colours, police stations, makers):
 * tv_name holds the name picked, a shop's userTitle or else the name.
 */
public class DevicesPropertyAdapter extends RowAdapter<EntityForSimple> {

    public DevicesPropertyAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        String title = text(data.getUserTitle());
        row.name.setText(title.isEmpty() ? text(data.getName()) : title);
    }
}
