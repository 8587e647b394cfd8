/*
 * Shows a purchase form for a GPS device plus a yearly plan and keeps the displayed total in step
 * with a single selection toggle. The string tag "true" or "false" on the device icon holds the
 * selection state. Tapping the icon flips the tag and image of both the device and the plan
 * together and rewrites the total. Three rows each open a DeviceProperty picker with its own type
 * code, and the picker's callback stores the chosen id in a field and shows the chosen text in
 * that row. The next button hands off to Pay.
 */
package elmevan;

import activity.SonActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

public class AddGpsDevice extends BackHandledFragment {
    private View rootView;
    private ImageView iv_gpsdevice;
    private TextView tv_comboprice;
    private TextView tv_gpsprice;
    private TextView tv_allprice;

    /**
     * Prices in whole units: the plan costs comboprice per year and the device costs gpsprice
     * once. The starting total is their sum, 10 + 120 = 130.
     */
    private int comboprice=10;
    private int gpsprice=120;
    private ImageView iv_combo;
    private View ll_linear5;
    private View ll_linear6;
    private View ll_linear7;
    private TextView tv_textview5;
    private TextView tv_textview6;
    private TextView tv_textview7;

    /**
     * Ids chosen in the three pickers. Each stays empty until its matching callback runs.
     */
    private String propertyid="";
    private String policeid="";
    private String producerid="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.fragment_addgpsdevice, null);
        initView();
        return rootView;
    }

    /**
     * 定义View初始化
     */
    private void initView() {
        ((TextView)rootView.findViewById(R.id.tv_title)).setText(R.string.device_buy);
        rootView.findViewById(R.id.tv_next).setOnClickListener(listener);
        iv_gpsdevice =(ImageView)rootView.findViewById(R.id.iv_gpsdevice);
        iv_gpsdevice.setOnClickListener(listener);
        iv_combo =(ImageView)rootView.findViewById(R.id.iv_combo);
        tv_comboprice =(TextView) rootView.findViewById(R.id.tv_comboprice);
        tv_gpsprice =(TextView) rootView.findViewById(R.id.tv_gpsprice);
        tv_allprice =(TextView) rootView.findViewById(R.id.tv_allprice);
        // The price labels are written only here. Because the prices are fields, changing them
        // also changes the starting total shown on the next line.
        tv_comboprice.setText(comboprice+"元/年");
        tv_allprice.setText((comboprice+gpsprice)+"元");
        ll_linear5=rootView.findViewById(R.id.ll_linear5);
        ll_linear6=rootView.findViewById(R.id.ll_linear6);
        ll_linear7=rootView.findViewById(R.id.ll_linear7);
        ll_linear5.setOnClickListener(listener);
        ll_linear6.setOnClickListener(listener);
        ll_linear7.setOnClickListener(listener);
        tv_textview5 =(TextView) rootView.findViewById(R.id.tv_textview5);
        tv_textview6 =(TextView) rootView.findViewById(R.id.tv_textview6);
        tv_textview7 =(TextView) rootView.findViewById(R.id.tv_textview7);
    }

    public static AddGpsDevice newInstance() {
        AddGpsDevice fragment = new AddGpsDevice();
        return fragment;
    }

    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_gpsdevice:
                    // The tag is cast to String and compared, so the icon must carry a string tag
                    // before the first tap. Its value picks which branch runs.
                    if(((String)iv_gpsdevice.getTag()).equals("true")){
                        // Deselect: both icons switch to the unselected image and the total drops
                        // to "0元".
                        iv_gpsdevice.setTag("false");
                        iv_gpsdevice.setImageResource(R.mipmap.icon_device_unselect);
                        iv_combo.setTag("false");
                        iv_combo.setImageResource(R.mipmap.icon_device_unselect);
                        tv_allprice.setText("0元");
                    }else{
                        // Select: both icons switch back to the selected image and the total
                        // returns to 10 + 120, shown as "130元". The plan icon never toggles on its
                        // own.
                        iv_gpsdevice.setTag("true");
                        iv_gpsdevice.setImageResource(R.mipmap.icon_device_select);
                        iv_combo.setTag("true");
                        iv_combo.setImageResource(R.mipmap.icon_device_select);
                        tv_allprice.setText((comboprice+gpsprice)+"元");
                    }
                    break;
                // Opens Pay with the fixed values "buy", "298" and an empty string, whatever the
                // selection is.
                case R.id.tv_next:
                    ((SonActivity)getActivity()).addFragment(Pay.newInstance("buy","298",""));
                    break;
                // Each row opens the picker with a type code matching the row ("5", "6" or "7")
                // and an empty second value. The callback runs later, once the user picks, and
                // writes this fragment's id field and row text.
                case R.id.ll_linear5:
                    ((SonActivity)getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener() {
                        @Override
                        public void listener(String item,String id) {
                            propertyid=id;
                            tv_textview5.setText(item);
                        }
                    },"5",""), true);
                    break;
                case R.id.ll_linear6:
                    ((SonActivity)getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener() {
                        @Override
                        public void listener(String item,String id) {
                            policeid=id;
                            tv_textview6.setText(item);
                        }
                    },"6",""), true);
                    break;
                case R.id.ll_linear7:
                    ((SonActivity)getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener() {
                        @Override
                        public void listener(String item,String id) {
                            producerid=id;
                            tv_textview7.setText(item);
                        }
                    },"7",""), true);
                    break;
            }
        }
    };

    /**
     * Returns false in every case.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
