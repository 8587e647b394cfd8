/*
 * Edits one text value, shown under the userinfo_nice title, and saves it through the API.
 * newInstance puts the current value into the arguments, and onCreateView copies it into the edit
 * box. Tapping tv_next sends the box's text with the app token. A code of "10008" hides the
 * keyboard and returns through SonActivity, and any other code shows the server's message.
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
import android.widget.Toast;

import bean.MessageForSimple;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

public class EditInfo extends BackHandledFragment {

    private View rootView;
    private EditText et_nice;
    private String nice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_editinfo, null);
        // The arguments come from newInstance. Without them getArguments() is null and this line
        // throws.
        nice = getArguments().getString("nice");
        initView();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.userinfo_nice);
        rootView.findViewById(R.id.tv_next).setOnClickListener(listener);
        et_nice = (EditText) rootView.findViewById(R.id.et_nice);
        et_nice.setText(nice);
    }

    /**
     * The listener reacts only to tv_next, which is the one view it is attached to.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_next:
                    // Sends the box's current text as typed, with no trimming or empty check, so
                    // an empty box is sent as an empty string.
                    ApiUtil.getApiService().save(DemoApplication.getToken(), et_nice.getText().toString()).enqueue(new Callback<MessageForSimple>() {
                        @Override
                        public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                            try {
                                final MessageForSimple entity = response.body();
                                // The keyboard is hidden before going back so it does not stay
                                // open over the previous screen.
                                if (entity.getCode().equals("10008")) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(et_nice.getWindowToken(), 0); //强制隐藏键盘
                                    ((SonActivity) getActivity()).backTask();
                                } else{
                                    Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A null body or code lands here and is only logged, so the user
                                // stays on this screen with no message.
                                e.printStackTrace();
                            }
                        }

                        // Network failures are ignored, and the screen stays as it is.
                        @Override
                        public void onFailure(Call<MessageForSimple> call, Throwable t) {

                        }
                    });
                    break;
            }
        }
    };


    public static EditInfo newInstance(String nice) {
        final EditInfo fragment = new EditInfo();
        final Bundle args = new Bundle();
        args.putString("nice", nice);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Always returns false, adding no back-press handling of its own.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
