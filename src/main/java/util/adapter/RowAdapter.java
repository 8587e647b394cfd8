/*
 * Base for the list adapters. It holds the caller's list by reference, inflates item_row only when
 * no view can be reused, and keeps that view's children in a Row stored as its tag. Each getView
 * resets the Row, hiding the optional views and restoring the title colour, and then calls the
 * subclass bind, so nothing from an earlier item stays in a reused view. The static text and time
 * helpers turn null values and epoch counts into display strings.
 */
package util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wq.cycling.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * What the list adapters share: the caller's own list (changed by the caller, then
 * notifyDataSetChanged) shown in item_row rows; each adapter fills a row from its item.
 */
abstract class RowAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> datas;

    RowAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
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
        Row row;
        // A null convertView means there is nothing to reuse: inflate once, find the child views
        // once and keep them in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);
            row = new Row(convertView);
            convertView.setTag(row);
        } else {
            row = (Row) convertView.getTag();
        }
        // Must run before bind, because bind only turns views on and relies on this call to hide
        // whatever the previous item showed.
        row.reset();
        bind(row, datas.get(position), position);
        return convertView;
    }

    /** Fills the row of the item at position; the row's optional views start hidden. */
    abstract void bind(Row row, T data, int position);

    /** null as "" */
    static String text(String s) {
        return s == null ? "" : s;
    }

    /** a count of units (1 for milliseconds, 1000 for seconds) since 1970 as "yyyy-MM-dd HH:mm"; any other text as it is */
    static String time(String value, long unit) {
        try {
            // With unit 1000, "1500000000" becomes 1500000000000 ms and is formatted in the
            // device's time zone; a null or non-numeric value throws NumberFormatException and is
            // returned through text.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(value) * unit));
        } catch (Exception e) {
            return text(value);
        }
    }

    static class Row {
        final ImageView logo;
        final TextView name;
        final TextView content;
        final TextView time;
        final TextView state;
        final TextView check;
        final TextView button;

        Row(View view) {
            logo = (ImageView) view.findViewById(R.id.iv_logo);
            name = (TextView) view.findViewById(R.id.tv_name);
            content = (TextView) view.findViewById(R.id.tv_content);
            time = (TextView) view.findViewById(R.id.tv_time);
            state = (TextView) view.findViewById(R.id.tv_state);
            check = (TextView) view.findViewById(R.id.tv_check);
            button = (TextView) view.findViewById(R.id.tv_button);
        }

        void reset() {
            name.setTextColor(name.getResources().getColor(R.color.list_title));
            logo.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            state.setVisibility(View.GONE);
            check.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            // Clears the handler and clickability, so a recycled button never calls back with
            // another item's position.
            button.setOnClickListener(null);
            button.setClickable(false);
        }

        /** shows text in view, unless it is empty */
        void show(TextView view, String text) {
            view.setText(text(text));
            // A null text is set as "", and the view is hidden whenever the text is null or empty.
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }

        void showImage(String url) {
            logo.setVisibility(View.VISIBLE);
            // The list_line colour is shown while the image loads, when it fails and when the url
            // is null.
            Glide.with(logo.getContext()).load(url).placeholder(R.color.list_line).error(R.color.list_line).fallback(R.color.list_line).into(logo);
        }
    }
}
