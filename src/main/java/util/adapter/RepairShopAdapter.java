/*
 * Fills one row per shop: the photo from img1 loaded through Glide, the name, the address in the
 * content line and the telephone in the time line; an empty address or phone stays hidden.
 */
package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import java.util.ArrayList;

/**
 * Shops: photo, name, address and phone.
 */
public class RepairShopAdapter extends RowAdapter<EntityForSimple> {

    public RepairShopAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.showImage(data.getImg1());
        row.name.setText(text(data.getName()));
        row.show(row.content, data.getAddress());
        row.show(row.time, data.getTelephone());
    }
}
