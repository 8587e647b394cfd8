/*
 * Lists cars by device name in the shared item_row layout and tints a name with the accent colour
 * when its deviceid equals the app's current device id.
 */
package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * The home page's car picker: one row per car, the current car highlighted.
 */
public class CarListAdapter extends RowAdapter<EntityForSimple> {

    public CarListAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.name.setText(text(data.getDevicename()));
        // No else branch is needed, because RowAdapter resets the name colour before every bind; a
        // recycled row that was highlighted loses the tint.
        if (DemoApplication.getNowDeviceid().equals(data.getDeviceid())) {
            row.name.setTextColor(context.getResources().getColor(R.color.accent));
        }
    }
}
