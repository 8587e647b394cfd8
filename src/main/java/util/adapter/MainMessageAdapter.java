package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * Short message rows of the home and notice pages: title (or "no message") and text.
 */
public class MainMessageAdapter extends RowAdapter<EntityForSimple> {

    public MainMessageAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        String name = text(data.getName());
        row.name.setText(name.isEmpty() ? context.getString(R.string.message_none) : name);
        row.show(row.content, data.getContent());
    }
}
