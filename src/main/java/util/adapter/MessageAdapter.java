package util.adapter;

import android.content.Context;

import bean.EntityForSimple;

import com.wq.cycling.R;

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

    /* alarm type "1".."9" is named as its alarm setting switch1..switch9; any other as it is */
    private String type(String alarmType) {
        int[] names = {R.string.switch1, R.string.switch2, R.string.switch3, R.string.switch4, R.string.switch5,
                R.string.switch6, R.string.switch7, R.string.switch8, R.string.switch9};
        try {
            return context.getString(names[Integer.parseInt(alarmType) - 1]);
        } catch (Exception e) {
            return text(alarmType);
        }
    }
}
