/*
 * A ListDialog of appointment shops, shown with RepairShopAdapter over the dialog's datas. It
 * loads appointmentshops once when created with the user's token, has no search, and passes only
 * the picked shop's id to Sure.
 */
package util.dialog;

import android.content.Context;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import service.ApiUtil;

import util.adapter.RepairShopAdapter;

/**
 * Picks a shop to book an appointment with (appointmentshops): Sure gets its id.
 */
public class DialogForYueShop extends ListDialog {
    private Sure sureListener;

    public DialogForYueShop(Context context) {
        super(context, R.string.yueshop_title);
        lvList.setAdapter(new RepairShopAdapter(context, datas));
        load(ApiUtil.getApiService().appointmentshops(DemoApplication.getToken()));
    }

    public void setSureListener(Sure sureListener) {
        this.sureListener = sureListener;
    }

    @Override
    void onPick(int position) {
        // The position indexes datas, the same list the adapter shows.
        if (sureListener != null) {
            sureListener.onSure(datas.get(position).getId());
        }
    }

    public interface Sure {
        void onSure(String shopId);
    }
}
