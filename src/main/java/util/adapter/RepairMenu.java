/*
 * Shows each repair item's name, and its suggested price through price_yuan in the state line only
 * when a price is present.
 */
package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * The items of a repair order: name and price.
 */
public class RepairMenu extends RowAdapter<EntityForSimple> {

    public RepairMenu(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.name.setText(text(data.getName()));
        // A null or empty price leaves the state line hidden from the row reset.
        if (!text(data.getSuggestPrice()).isEmpty()) {
            row.show(row.state, context.getString(R.string.price_yuan, data.getSuggestPrice()));
        }
    }
}
