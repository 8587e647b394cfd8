package util.adapter;

import android.content.Context;

import com.amap.api.services.help.Tip;

import java.util.List;

/**
 * Place suggestions of an address search: name, then district and address.
 */
public class SearchAdapter extends RowAdapter<Tip> {

    public SearchAdapter(Context context, List<Tip> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, Tip data, int position) {
        row.name.setText(text(data.getName()));
        row.show(row.content, text(data.getDistrict()) + text(data.getAddress()));
    }
}
