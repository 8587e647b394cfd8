package util.adapter;

import android.content.Context;
import android.view.View;

import bean.EntityForSimple;

import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * The user's cars: photo, name, brand-model-plate, review state (or the loss-report mark, status
 * "4") and a check on the picked one.
 */
public class DevicesAdapter extends RowAdapter<EntityForSimple> {
    /** the list shown last, read by the screen that picks a row */
    public static ArrayList<EntityForSimple> mDatas;

    public DevicesAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
        mDatas = datas;
    }

    @Override
    void bind(Row row, EntityForSimple data, int position) {
        row.showImage(data.getImg1());
        row.name.setText(text(data.getDevicename()));
        String model = text(data.getBrandname());
        if (!text(data.getModel()).isEmpty()) {
            model += "-" + data.getModel();
        }
        row.show(row.content, model);
        row.show(row.time, data.getPlatenumber());
        String status = text(data.getStatus());
        if (status.equals("1")) {
            row.show(row.state, context.getString(R.string.device_state1));
        } else if (status.equals("2")) {
            row.show(row.state, context.getString(R.string.device_state2));
        } else if (status.equals("3")) {
            row.show(row.state, context.getString(R.string.device_state3));
        } else if (status.equals("4")) {
            row.show(row.state, context.getString(R.string.device_state4));
        }
        row.check.setVisibility(data.isIschecked() ? View.VISIBLE : View.GONE);
    }
}
