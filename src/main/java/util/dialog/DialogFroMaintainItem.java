/*
 * A ListDialog of faults, shown with RepairParticulatsAdapter and loaded once from faults with the
 * user's token. Picking a row passes its suggested price, id and name to Sure, in that order.
 */
package util.dialog;

import android.content.Context;

import bean.EntityForSimple;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import service.ApiUtil;

import util.adapter.RepairParticulatsAdapter;

/**
 * Picks what is to be repaired (faults): Sure gets its suggested price, id and name.
 */
public class DialogFroMaintainItem extends ListDialog {
    private Sure sureListener;

    public DialogFroMaintainItem(Context context) {
        super(context, R.string.maintain_title);
        lvList.setAdapter(new RepairParticulatsAdapter(context, datas));
        load(ApiUtil.getApiService().faults(DemoApplication.getToken()));
    }

    public void setSureListener(Sure sureListener) {
        this.sureListener = sureListener;
    }

    @Override
    void onPick(int position) {
        if (sureListener != null) {
            EntityForSimple fault = datas.get(position);
            // The three strings are passed as the entry holds them, so a missing price reaches
            // Sure as null.
            sureListener.onSure(fault.getSuggestPrice(), fault.getId(), fault.getName());
        }
    }

    public interface Sure {
        void onSure(String price, String faultId, String faultName);
    }
}
