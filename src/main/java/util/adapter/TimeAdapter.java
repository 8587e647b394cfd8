/*
 * A grid adapter of its own, not built on RowAdapter. Each cell inflates item_time, writes the
 * slot name and takes one of three states, each with its own text and background. A slot whose
 * content is "0" is full whatever its check flag; otherwise ischecked chooses between picked and
 * free.
 */
package util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.EntityForSimple;

import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * The time slots of a shop's day in a grid: the slot (name), full when its content is "0", and the
 * picked one marked.
 */
public class TimeAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<EntityForSimple> datas;

    public TimeAdapter(Context context, ArrayList<EntityForSimple> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no holder here: only the inflated view is reused, and the child views are
        // looked up on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_time, parent, false);
        }
        EntityForSimple data = datas.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView state = (TextView) convertView.findViewById(R.id.tv_state);
        name.setText(data.getName());
        // Putting the constant first makes a null content count as not full. Full is tested before
        // checked, so a full slot never shows as picked.
        if ("0".equals(data.getContent())) {
            state.setText(R.string.time_full);
            convertView.setBackgroundResource(R.drawable.bg_cell_full);
        } else if (data.isIschecked()) {
            state.setText(R.string.time_checked);
            convertView.setBackgroundResource(R.drawable.bg_cell_checked);
        } else {
            state.setText(R.string.time_free);
            convertView.setBackgroundResource(R.drawable.bg_cell_free);
        }
        return convertView;
    }
}
