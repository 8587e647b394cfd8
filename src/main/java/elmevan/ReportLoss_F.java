/*
 * Price entry screen opened from ReportLoss_D. It pre-fills the box from the "price" argument.
 * Tapping next passes the raw text to the callback, hides the keyboard and pops back.
 */
package elmevan;

import activity.SonActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

/**
 * 提交挂失信息
 */
public class ReportLoss_F extends BackHandledFragment {
    private String price;
    private View rootView;
    private EditText et_price;
    /**
     * Static, so it is shared by every instance. The listener from the most recent newInstance
     * call receives the value, whichever instance is tapped.
     */
    private static CallBackListener mcall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_reportloss_f, null);
        price = getArguments().getString("price");
        initView();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("金额");
        rootView.findViewById(R.id.tv_next).setOnClickListener(listener);
        et_price = (EditText) rootView.findViewById(R.id.et_price);
        // Shows the value that ReportLoss_D passed in, so re-opening keeps the previous entry.
        et_price.setText(price);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_next:
                    // The text is passed unvalidated. An empty box gives an empty price, which
                    // ReportLoss_D's submit check then rejects.
                    mcall.listener(et_price.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before backTask, while the EditText still has a window
                    // token.
                    imm.hideSoftInputFromWindow(et_price.getWindowToken(), 0);
                    ((SonActivity) getActivity()).backTask();
                    break;
            }
        }
    };

    /**
     * Overwrites the static callback on every call, before the fragment is shown.
     */
    public static ReportLoss_F newInstance(String price, CallBackListener call) {
        ReportLoss_F fragment = new ReportLoss_F();
        Bundle bundle = new Bundle();
        bundle.putString("price", price);
        fragment.setArguments(bundle);
        mcall = call;
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public interface CallBackListener {
        void listener(String item);
    }
}
