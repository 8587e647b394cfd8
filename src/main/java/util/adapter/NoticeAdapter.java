/*
 * Fills a shared row for each notice, formats the loss time from milliseconds and shows the bounty
 * text only when a totalMoney is present.
 */
package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * Find-car notices of all users: photo, car, place and time of the loss, bounty.
 */
public class NoticeAdapter extends RowAdapter<EntityForSimple> {

    public NoticeAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.showImage(data.getImg1());
        row.name.setText(text(data.getName()));
        row.show(row.content, data.getAddress());
        // Unit 1 reads lostTime as milliseconds since 1970; a value that is not a number is shown
        // as it is.
        row.show(row.time, time(data.getLostTime(), 1));
        // Without a totalMoney the state line stays hidden from the row reset, so a recycled row
        // shows no old bounty.
        if (!text(data.getTotalMoney()).isEmpty()) {
            row.show(row.state, context.getString(R.string.notice_bounty, data.getTotalMoney()));
        }
    }
}
