/*
 * Shows each fault's name and a suggested price when one is present. The check mark follows each
 * entry's ischecked flag at bind time, so flags changed in the list appear after
 * notifyDataSetChanged.
 */
package util.adapter;

import android.content.Context;
import android.view.View;

import bean.EntityForSimple;

import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * Faults to pick for a repair: name, suggested price, a check on the picked one.
 */
public class RepairParticulatsAdapter extends RowAdapter<EntityForSimple> {

    public RepairParticulatsAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.name.setText(text(data.getName()));
        if (!text(data.getSuggestPrice()).isEmpty()) {
            row.show(row.state, context.getString(R.string.price_yuan, data.getSuggestPrice()));
        }
        row.check.setVisibility(data.isIschecked() ? View.VISIBLE : View.GONE);
    }
}
