package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import java.util.ArrayList;

/**
 * Alarm rows: car, alarm type (as the alarm settings name it), time.
 */
public class MessageAdapter extends RowAdapter<EntityForSimple> {

    public MessageAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.name.setText(text(data.getDevicename()));
        row.show(row.content, type(data.getAlarmType()));
        row.show(row.time, data.getAlarmTime());
    }

    /* alarm type "1".."9" is named by the string switch1..switch9 of the alarm settings */
    private String type(String alarmType) {
        int id = context.getResources().getIdentifier("switch" + text(alarmType), "string", context.getPackageName());
        return id == 0 ? text(alarmType) : context.getString(id);
    }
}
