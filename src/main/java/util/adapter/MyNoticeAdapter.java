package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import java.util.ArrayList;

/**
 * The user's own loss reports: photo, car, place and time of the loss, state.
 */
public class MyNoticeAdapter extends RowAdapter<EntityForSimple> {

    public MyNoticeAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.showImage(data.getImg1());
        row.name.setText(text(data.getName()));
        row.show(row.content, data.getAddress());
        row.show(row.time, time(data.getLostTime(), 1));
        row.show(row.state, data.getStateMsg());
    }
}
