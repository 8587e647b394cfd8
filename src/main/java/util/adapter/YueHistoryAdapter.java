/*
 * Shows each appointment with the shop name (or the plain name when the shop name is empty),
 * address, booked time and state. A cancel button is added unless the state already reads as
 * cancelled; tapping it passes the row position to the Close listener set at tap time.
 */
package util.adapter;

import android.content.Context;
import android.view.View;

import bean.EntityForSimple;

import com.wq.cycling.R;

import java.util.ArrayList;

/**
 * The user's shop appointments: shop, address, booked time (content), state, and a cancel button (hidden once
 * cancelled) that asks the Close listener.
 */
public class YueHistoryAdapter extends RowAdapter<EntityForSimple> {
    private Close closeListener;

    public YueHistoryAdapter(Context context, ArrayList<EntityForSimple> datas) {
        super(context, datas);
    }

    public void setCloseListener(Close closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    void bind(Row row, EntityForSimple data, final int position) {
        String shop = text(data.getShopname());
        row.name.setText(shop.isEmpty() ? text(data.getName()) : shop);
        row.show(row.content, data.getAddress());
        row.show(row.time, data.getContent());
        row.show(row.state, data.getState());
        String cancelled = context.getString(R.string.yue_cancelled);
        // Compares with the localised yue_cancelled text, so the button is hidden only when the
        // state arrives in that exact wording; a null state shows it. Rows skipped here keep the
        // button hidden and without a listener from the row reset.
        if (!cancelled.equals(data.getState())) {
            row.show(row.button, context.getString(R.string.yue_cancel));
            row.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.listener(position);
                    }
                }
            });
        }
    }

    public interface Close {
        void listener(int position);
    }
}
