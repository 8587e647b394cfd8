/*
 * Each comment row shows the nickname, the comment text, the creation time read as seconds since
 * 1970, and the score in the state line; empty fields stay hidden.
 */
package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import java.util.ArrayList;

/**
 * Comments under a shop's details: who, what, when and the score.
 */
public class ShopParticularsAdapter extends RowAdapter<EntityForSimple> {

    public ShopParticularsAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.name.setText(text(data.getNickname()));
        row.show(row.content, data.getContent());
        row.show(row.time, time(data.getCreateTime(), 1000));
        row.show(row.state, data.getScore());
    }
}
