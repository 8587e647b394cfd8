/*
 * Base for single-choice list dialogs. The constructor builds a 300dp-wide titled window with a
 * list whose empty view doubles as a status line, plus a cancel button. Subclasses attach an
 * adapter and implement onPick; a row tap dismisses the dialog and then calls onPick with the
 * row's position. load fills the shared datas list from an asynchronous Retrofit call and
 * refreshes the adapter, so a subclass using it needs an adapter backed by datas, set before the
 * reply arrives.
 */
package util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimpleList;

import com.wq.cycling.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the pick-one-row dialogs share: a titled list (rows loaded from the server into datas);
 * a tap on a row closes the dialog and picks it.
 */
abstract class ListDialog extends Dialog {
    protected final ArrayList<EntityForSimple> datas = new ArrayList<>();
    protected final ListView lvList;
    private final TextView tvEmpty;

    ListDialog(Context context, int title) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_list);
        // Multiplying 300 by the density converts 300dp to pixels; at density 2.0 the window is
        // 600px wide.
        getWindow().setLayout((int) (300 * context.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        lvList = (ListView) findViewById(R.id.lv_list);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        // The empty view shows whenever the adapter has no rows, which is why load writes its
        // loading, empty and error texts into it.
        lvList.setEmptyView(tvEmpty);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                onPick(position);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** the row at position was tapped */
    abstract void onPick(int position);

    /** fills datas with the rows of a list reply; code "10008" is success, else its msg shows */
    void load(Call<MessageForSimpleList> call) {
        // This is set before enqueue so the empty view reads as loading until the reply;
        // onResponse then switches it to the empty text whatever the outcome.
        tvEmpty.setText(R.string.loading);
        call.enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                tvEmpty.setText(R.string.list_empty);
                try {
                    MessageForSimpleList entity = response.body();
                    // Retrofit gives a null body on an HTTP error status, so getCode() then throws
                    // and the catch only prints the trace; a success code with null data leaves
                    // datas empty.
                    if (entity.getCode().equals("10008")) {
                        // The list is cleared before adding so a second load replaces the rows
                        // rather than appending to them.
                        datas.clear();
                        if (entity.getData() != null) {
                            datas.addAll(entity.getData());
                        }
                        ((BaseAdapter) lvList.getAdapter()).notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                // Network or conversion failures leave the previous rows in place and report the
                // error both in the empty view and as a toast.
                tvEmpty.setText(R.string.error);
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
