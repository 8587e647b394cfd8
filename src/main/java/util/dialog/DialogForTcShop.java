/*
 * A ListDialog of towing shops, shown with RepairShopAdapter over the dialog's datas list. It
 * loads trailershops when created, loads again with the trimmed search text when search is tapped,
 * and passes the picked shop's id and name to Sure.
 */
package util.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import service.ApiUtil;

import util.adapter.RepairShopAdapter;

/**
 * Picks a towing shop (trailershops, searchable by keyword): Sure gets its id and name.
 */
public class DialogForTcShop extends ListDialog {
    private Sure sureListener;

    public DialogForTcShop(Context context) {
        super(context, R.string.tcshop_title);
        // The adapter shares the dialog's datas list, so the position in onPick points into the
        // same list the rows show.
        lvList.setAdapter(new RepairShopAdapter(context, datas));
        final EditText etSearch = (EditText) findViewById(R.id.et_search);
        // Made visible here because this picker takes a keyword.
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(ApiUtil.getApiService().trailershops(DemoApplication.getToken(), etSearch.getText().toString().trim()));
            }
        });
        // The first load sends an empty keyword.
        load(ApiUtil.getApiService().trailershops(DemoApplication.getToken(), ""));
    }

    public void setSureListener(Sure sureListener) {
        this.sureListener = sureListener;
    }

    @Override
    void onPick(int position) {
        if (sureListener != null) {
            sureListener.onSure(datas.get(position).getId(), datas.get(position).getName());
        }
    }

    public interface Sure {
        void onSure(String shopId, String shopName);
    }
}
