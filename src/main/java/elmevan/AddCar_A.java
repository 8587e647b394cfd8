/*
 * A fragment for the first step of adding a vehicle. It collects a name, a plate number and three
 * optional text fields, plus brand, model and colour labels chosen through DeviceProperty pickers
 * that open on top of it via SonActivity.addFragment. The chosen brand id is kept in shared state:
 * model and colour pickers are filtered by it and refused until it is set, and changing it clears
 * both. The next button checks the required fields in order and, once all are filled, hands every
 * value to AddCar_B.
 */
package elmevan;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

@SuppressLint("all")
public class AddCar_A extends BackHandledFragment {

    private View      rootView;
    private EditText  et_edittext1,et_edittext2, et_edittext3, et_edittext4, et_edittext5;
    private TextView tv_textview2,tv_textview3,tv_textview4;
    private String shopid ="";
    /**
     * Empty until the brand picker returns an id. The model and colour pickers are blocked while
     * it is empty, and it is passed on to AddCar_B.
     */
    private String brandid ="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container; initView needs rootView set first.
        rootView = inflater.inflate(R.layout.fragment_addcar_a, null);
        initView();
        return rootView;
    }



    private void initView() {

        ((TextView)rootView.findViewById(R.id.tv_title)).setText(R.string.add_car);

        et_edittext1 = (EditText) rootView.findViewById(R.id.et_edittext1);
        et_edittext2 = (EditText) rootView.findViewById(R.id.et_edittext2);
        et_edittext3 = (EditText) rootView.findViewById(R.id.et_edittext3);
        et_edittext4 = (EditText) rootView.findViewById(R.id.et_edittext4);
        et_edittext5 = (EditText) rootView.findViewById(R.id.et_edittext5);
        tv_textview2 = (TextView)rootView.findViewById(R.id.tv_textview2);
        tv_textview3 = (TextView)rootView.findViewById(R.id.tv_textview3);
        tv_textview4 = (TextView)rootView.findViewById(R.id.tv_textview4);

        rootView.findViewById(R.id.ll_linear2).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_linear3).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_linear4).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_next).setOnClickListener(listener);

        // Caps the name at a width of 10, where characters 32..122 count 1 and any other character
        // counts 2.
        et_edittext1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

                int textWidth = 0;
                Editable editable = et_edittext1.getText();
                // The trimmed text is what gets measured and, on overflow, written back, so
                // leading and trailing spaces are dropped whenever a cut happens.
                String str = editable.toString().trim();
                // The caret end is read before setText replaces the content, so it can be restored
                // afterwards.
                int selEndIndex = Selection.getSelectionEnd(editable);
                for (int i = 0; i < str.length(); i++) {
                    char charAt = str.charAt(i);
                    if (charAt >= 32 && charAt <= 122) {
                        textWidth++;
                    } else {
                        textWidth = textWidth + 2;
                    }
                    // Example: "ab" followed by five two-wide characters gives widths 1, 2, 4, 6,
                    // 8, 10, 12; the seventh character (i = 6) passes 10, so the text becomes the
                    // first six characters.
                    if (textWidth > 10) {

                        String newStr = str.substring(0, i);
                        // setText fires this watcher again, but the shortened text is at most
                        // width 10, so the second pass cuts nothing.
                        et_edittext1.setText(newStr);
                        editable = et_edittext1.getText();
                        int newLen = editable.length();
                        // Keeps the old caret position unless it now lies beyond the end, in which
                        // case it moves to the end.
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                        // Everything from i on is cut off, so the count stops here.
                        break;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * One listener serves the next button and all three picker rows, dispatching on the clicked
     * view's id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                // Required fields are checked in this order: name, plate, brand, model, colour.
                // Only the first empty one is reported. Only an exactly empty string fails, so
                // whitespace passes, and the last three edit texts may stay empty.
                case R.id.tv_next:
                    if(et_edittext1.getText().toString().equals("")){
                        Toast.makeText(getContext(),"电动车名称不能为空",Toast.LENGTH_LONG).show();
                    }
                    else if(et_edittext2.getText().toString().equals("")){
                        Toast.makeText(getContext(),"车牌号不能为空",Toast.LENGTH_LONG).show();
                    }
                    else if(tv_textview2.getText().toString().equals("")){
                        Toast.makeText(getContext(),"品牌不能为空",Toast.LENGTH_LONG).show();
                    }
                    else if(tv_textview3.getText().toString().equals("")){
                        Toast.makeText(getContext(),"型号不能为空",Toast.LENGTH_LONG).show();
                    }
                    else if(tv_textview4.getText().toString().equals("")){
                        Toast.makeText(getContext(),"颜色不能为空",Toast.LENGTH_LONG).show();
                    }else{
                        ((SonActivity)getActivity()).addFragment(AddCar_B.newInstance(et_edittext1.getText().toString(),
                                et_edittext2.getText().toString(),shopid,brandid,""+tv_textview3.getText().toString(),""+tv_textview4.getText().toString(),et_edittext3.getText().toString(),
                                et_edittext4.getText().toString(),et_edittext5.getText().toString()),true);
                    }
                    break;
                // Opens the brand list (type "2") with no filter; the callback gets the display
                // text and its id.
                case R.id.ll_linear2:
                    ((SonActivity)getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener() {
                        @Override
                        public void listener(String item,String id) {
                            // Only the brand picker sets brandid, and the model and colour pickers
                            // are filtered by it, so another brand clears the model and colour
                            // picked for the old one.
                            if (!brandid.equals(id)) {
                                tv_textview3.setText("");
                                tv_textview4.setText("");
                            }
                            // Set after the comparison, so picking the same brand again keeps the
                            // model and colour.
                            brandid = id;
                            tv_textview2.setText(item);

                        }
                    }, "2",""),true);
                    break;
                case R.id.ll_linear3:
                    // Model type "3" is listed only for the current brand, so a brand must be
                    // chosen first.
                    if(brandid.isEmpty()){
                        Toast.makeText(getActivity(),"请先选择品牌",Toast.LENGTH_LONG).show();
                    }else{
                        ((SonActivity)getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener() {
                            @Override
                            public void listener(String item,String id) {
                                tv_textview3.setText(item);

                            }
                        }, "3",brandid),true);
                    }
                    break;
                case R.id.ll_linear4:
                    // Colour type "4" follows the same brand rule as the model picker.
                    if(brandid.isEmpty()){
                        Toast.makeText(getActivity(),"请先选择品牌",Toast.LENGTH_LONG).show();
                    }
                    else{
                        ((SonActivity)getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener() {
                            @Override
                            public void listener(String item,String id) {
                                tv_textview4.setText(item);

                            }
                        }, "4",brandid),true);
                    }
                    break;

            }
        }
    };

    /**
     * Takes no arguments; all state starts empty, and the view is built in onCreateView.
     */
    public static AddCar_A newInstance() {
        AddCar_A fragment = new AddCar_A();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, whatever the form state.
        return false;
    }

}
