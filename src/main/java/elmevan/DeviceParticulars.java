/*
 * Shows one vehicle's details in a fragment and lets the user edit them. initData fetches the
 * record for the app's current device id and fills the text fields, the picker labels and nine
 * photo tiles, while the shared map holds each tile's image URL under the keys "1" to "9". The
 * text of tv_modify acts as the mode flag: tapping it switches between read-only and edit mode,
 * and in edit mode it submits the form through modify. In edit mode rows open DeviceProperty
 * pickers and tiles open a camera or gallery choice; the picture is cropped, saved, uploaded, and
 * its returned URL stored under nowPhotoIndex. Unbinding and deleting first ask for confirmation
 * in a dialog and then call the server.
 */
package elmevan;

import activity.PhotoActivity;
import activity.SonActivity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;

import com.bumptech.glide.Glide;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.dialog.DialogForPhoto;
import util.dialog.DialogFromMiddle;
import util.event.RefreshCarlist;

/**
 * 车辆详情
 */

@SuppressLint("all")
public class DeviceParticulars extends BackHandledFragment{

    /**
     * Inflated once in onCreateView. Every findViewById in this class, including those inside
     * network callbacks, goes through it, so it must be set before initView runs.
     */
    private View rootView;
    /**
     * The text of tv_modify is the mode flag for the whole fragment: device_particulars26 means
     * view mode and any other text means edit mode. Both the modify click and the tile clicks
     * compare against that string. tv_unbing is visible only in edit mode.
     */
    private TextView tv_modify, tv_unbing;

    //拍照
    private int SYS_INTENT_REQUEST = 0XFF01;
    /**
     * Each request code must differ from the others, because onActivityResult uses them to tell a
     * gallery pick, a camera shot and a crop result apart.
     */
    private int CAMERA_INTENT_REQUEST = 0XFF02;
    private int IMAGE_CUT = 0x001;
    /**
     * A fourteen-digit stamp from yyyyMMddHHmmss, set by cameraPhoto, that names the DCIM file the
     * camera writes into.
     */
    public String filename = "";

    /**
     * Where the camera writes its picture. cameraPhoto sets it and cropCameraPhoto uses it as the
     * crop source.
     */
    private Uri imageUri;
    /**
     * The crop output file, always DCIM/1.jpg. getImageClipIntent sets it, and onActivityResult
     * reads the bitmap back from it when the crop returns no "data" extra.
     */
    private Uri photoUri;
    /**
     * The latest cropped bitmap. Each crop result replaces it, and the upload callback works on
     * its own final copy.
     */
    private Bitmap bmp;

    /**
     * The scroll container that scrollToPosition animates.
     */
    private NestedScrollView scrollview;

    /**
     * The first five edit texts hold the name, plate, VIN, motor number and dis value that come
     * from the server and are sent back by modify. Fields 6 and 7 are only enabled and disabled
     * together with the others here.
     */
    private EditText et_edittext1,
            et_edittext2,
            et_edittext3,
            et_edittext4,
            et_edittext5,
            et_edittext6,
            et_edittext7;

    /**
     * These views show shop, brand, model, colour, property, police, producer, IMEI and end time.
     * The pickers fill them with names, while the matching ids are kept in the id fields below.
     */
    private TextView tv_textview1,
            tv_textview2,
            tv_textview3,
            tv_textview4,
            tv_textview5,
            tv_textview6,
            tv_textview7,
            tv_textview8,
            tv_textview9;

    /**
     * Rows 1 to 7 take taps only in edit mode, and each opens a DeviceProperty picker of type "1"
     * to "7". The has-IMEI and no-IMEI rows are switched by whether the device has an IMEI, and
     * again after an unbind.
     */
    private View ll_linear1,
            ll_linear2,
            ll_linear3,
            ll_linear4,
            ll_linear5,
            ll_linear6,
            ll_linear7,
            ll_unhasimei,
            ll_hasimei1,
            ll_hasimei2;
    /**
     * Tile N and delete button N belong to map key "N", for N from 1 to 9. A delete button is
     * visible only while its slot holds a URL in edit mode.
     */
    private ImageView iv_add_photo1,
            iv_add_photo2,
            iv_add_photo3,
            iv_add_photo4,
            iv_add_photo5,
            iv_add_photo6,
            iv_add_photo7,
            iv_add_photo8,
            iv_add_photo9,
            iv_delete_photo1,
            iv_delete_photo2,
            iv_delete_photo3,
            iv_delete_photo4,
            iv_delete_photo5,
            iv_delete_photo6,
            iv_delete_photo7,
            iv_delete_photo8,
            iv_delete_photo9;

    /**
     * The photo slot (1 to 9) the user last tapped in edit mode, or 0 before any tap. The upload
     * of a cropped picture takes it when the request is sent, and setPhoto ignores 0.
     */
    private int nowPhotoIndex = 0;
    /**
     * Ids sent by modify, filled from the server record and replaced by picker callbacks. brandid
     * must not be empty before the model and colour pickers can open. deviceid is passed on to
     * AddDevice.
     */
    private String shopid = "", brandid = "", propertyid = "", policeid = "", producerid = "", deviceid = "";

    /**
     * The order matters. initMap runs first so that all nine keys exist before anything reads
     * them. initView binds the views and calls closeModify, so the form starts read-only. initData
     * runs last, because its response writes into those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent so the view is not attached here; the returned view becomes
        // the fragment's content.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_deviceparticulars, null);

        initMap();
        initView();
        initData();

        return rootView;
    }

    /**
     * 初始化图片集合
     */
    private void initMap()
    {
        // Seeds keys "1" to "9" with "" so that the lookups in openModify, the click handler and
        // modify find a value from the start, even when the server load fails.
        for (int i = 1; i < 10; i++)
        {
            map.put("" + i, "");
        }
    }

    /**
     * 拉取数据
     */
    private void initData()
    {
        // Loads the device with the token and device id held by DemoApplication. On Android,
        // Retrofit runs these callbacks on the main thread, so they can touch views directly.
        ApiUtil.getApiService().getDevice(DemoApplication.getToken(), DemoApplication.getDeviceid()).enqueue(new Callback<MessageForSimple>()
        {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response)
            {
                try
                {
                    // body() is null for a non-2xx HTTP reply. The exception that follows is
                    // caught below and only printed, so the form stays empty.
                    MessageForSimple entity = response.body();
                    EntityForSimple data = entity.getData();
                    // Only a "10008" code fills the form. Any other code shows the server's msg in
                    // a toast and changes nothing else.
                    if (entity.getCode().equals("10008"))
                    {
                        if (entity.getCode().equals("10008"))
                        {
                            // Status "1", "2" or "3" puts the review-pending, review-failed or
                            // review-passed text on the iv_help label. Any other status leaves
                            // that label's text unchanged.
                            if (entity.getData().getStatus().equals("1"))
                            {
                                ((TextView) rootView.findViewById(R.id.iv_help)).setText("审核中");
                            } else if (entity.getData().getStatus().equals("2"))
                            {
                                ((TextView) rootView.findViewById(R.id.iv_help)).setText("审核失败");
                            } else if (entity.getData().getStatus().equals("3"))
                            {
                                ((TextView) rootView.findViewById(R.id.iv_help)).setText("审核通过");
                            }
                        }

                        // A non-empty IMEI shows the two has-IMEI rows and hides the no-IMEI row.
                        // A null or empty IMEI does the reverse, which is the same state that a
                        // successful unbind produces.
                        if (data.getImei() != null && !data.getImei().isEmpty())
                        {
                            ll_unhasimei.setVisibility(View.GONE);
                            ll_hasimei1.setVisibility(View.VISIBLE);
                            ll_hasimei2.setVisibility(View.VISIBLE);
                        } else
                        {
                            ll_unhasimei.setVisibility(View.VISIBLE);
                            ll_hasimei1.setVisibility(View.GONE);
                            ll_hasimei2.setVisibility(View.GONE);
                        }

                        // The edit texts are disabled in view mode, but they still show the text
                        // set here.
                        et_edittext1.setText(data.getDevicename());
                        et_edittext2.setText(data.getPlatenumber());

                        tv_textview1.setText(data.getShopname());
                        tv_textview2.setText(data.getBrandname());
                        tv_textview3.setText(data.getModel());
                        tv_textview4.setText(data.getColor());
                        et_edittext3.setText(data.getVinnumber());
                        et_edittext4.setText(data.getMotornumber());
                        et_edittext5.setText(data.getDis());
                        tv_textview5.setText(data.getPropertyname());
                        tv_textview6.setText(data.getPolicename());
                        tv_textview7.setText(data.getProducername());
                        tv_textview8.setText(data.getImei());
                        tv_textview9.setText(data.getEndtime());

                        // The ids are kept apart from the shown names because modify sends ids for
                        // shop, brand, property, police and producer, but sends model and colour
                        // as their shown text.
                        shopid = data.getShopid();
                        brandid = data.getBrandid();
                        propertyid = data.getPropertyid();
                        policeid = data.getPoliceid();
                        producerid = data.getProducerid();
                        deviceid = data.getDeviceid();
                        // Server values replace the "" placeholders. A URL the server leaves out
                        // (null) is kept as "", an empty slot.
                        map.put("1", data.getImg1() == null ? "" : data.getImg1());
                        map.put("2", data.getImg2() == null ? "" : data.getImg2());
                        map.put("3", data.getImg3() == null ? "" : data.getImg3());
                        map.put("4", data.getImg4() == null ? "" : data.getImg4());
                        map.put("5", data.getImg5() == null ? "" : data.getImg5());
                        map.put("6", data.getImg6() == null ? "" : data.getImg6());
                        map.put("7", data.getImg7() == null ? "" : data.getImg7());
                        map.put("8", data.getImg8() == null ? "" : data.getImg8());
                        map.put("9", data.getImg9() == null ? "" : data.getImg9());

                        // icon_add_photo is set as the placeholder, error and fallback image, so a
                        // slot with no loadable image looks like an add button.
                        Glide.with(getActivity()).load(map.get("1")).error(R.mipmap.icon_add_photo).placeholder(R.mipmap.icon_add_photo).fallback(R.mipmap.icon_add_photo).into(iv_add_photo1);
                        Glide.with(getActivity()).load(map.get("2")).error(R.mipmap.icon_add_photo).placeholder(R.mipmap.icon_add_photo).fallback(R.mipmap.icon_add_photo).into(iv_add_photo2);
                        Glide.with(getActivity()).load(map.get("3")).error(R.mipmap.icon_add_photo).placeholder(R.mipmap.icon_add_photo).fallback(R.mipmap.icon_add_photo).into(iv_add_photo3);
                        Glide.with(getActivity()).load(map.get("4")).error(R.mipmap.icon_add_photo).placeholder(R.mipmap.icon_add_photo).fallback(R.mipmap.icon_add_photo).into(iv_add_photo4);
                        Glide.with(getActivity()).load(map.get("5")).error(R.mipmap.icon_add_photo).placeholder(R.mipmap.icon_add_photo).fallback(R.mipmap.icon_add_photo).into(iv_add_photo5);
                        Glide.with(getActivity()).load(map.get("6")).error(R.mipmap.icon_add_photo).placeholder(R.mipmap.icon_add_photo).fallback(R.mipmap.icon_add_photo).into(iv_add_photo6);
                        Glide.with(getActivity()).load(map.get("7")).error(R.mipmap.icon_add_photo).placeholder(R.mipmap.icon_add_photo).fallback(R.mipmap.icon_add_photo).into(iv_add_photo7);
                        Glide.with(getActivity()).load(map.get("8")).error(R.mipmap.icon_add_photo).placeholder(R.mipmap.icon_add_photo).fallback(R.mipmap.icon_add_photo).into(iv_add_photo8);
                        Glide.with(getActivity()).load(map.get("9")).error(R.mipmap.icon_add_photo).placeholder(R.mipmap.icon_add_photo).fallback(R.mipmap.icon_add_photo).into(iv_add_photo9);
                    } else
                    {
                        // Any code other than "10008" leaves the form and the map as they are.
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e)
                {
                    // An exception part way through, such as null data, skips the rest of the
                    // fill, so the form can be left partly filled.
                    e.printStackTrace();
                }
            }

            // A network failure does nothing: no toast, and the form keeps its empty starting
            // state.
            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t)
            {
            }
        });

    }

    /**
     * 修改信息
     */
    private void modify()
    {
        // Joins the nine slot URLs in key order with commas, keeping empty slots as empty fields.
        // With only slots 1 and 3 set to a and b this gives "a,,b,,,,,,": always nine fields and
        // eight commas.
        String sign = "";
        for (int i = 1; i < 10; i++)
        {
            if (i != 9)
            {
                sign = sign + map.get("" + i) + ",";
            } else
            {
                sign = sign + map.get("" + i);
            }
        }

        // Checks run in this order: name, plate, brand, model, colour. The first empty field shows
        // its toast and nothing is sent. Shop, VIN, motor number, dis and the other picker fields
        // may be empty.
        if (et_edittext1.getText().toString().equals(""))
        {
            Toast.makeText(getContext(), "电动车名称不能为空", Toast.LENGTH_LONG).show();
        } else if (et_edittext2.getText().toString().equals(""))
        {
            Toast.makeText(getContext(), "车牌号不能为空", Toast.LENGTH_LONG).show();
        } else if (tv_textview2.getText().toString().equals(""))
        {
            Toast.makeText(getContext(), "品牌不能为空", Toast.LENGTH_LONG).show();
        } else if (tv_textview3.getText().toString().equals(""))
        {
            Toast.makeText(getContext(), "型号不能为空", Toast.LENGTH_LONG).show();
        } else if (tv_textview4.getText().toString().equals(""))
        {
            Toast.makeText(getContext(), "颜色不能为空", Toast.LENGTH_LONG).show();
        } else
        {
            // The arguments must keep deviceSet's order: token, device id, name, plate, shop id,
            // brand id, model text, colour text, VIN, motor number, the et_edittext5 text, the
            // joined photo URLs, then the property, police and producer ids.
            ApiUtil.getApiService().deviceSet(
                    DemoApplication.getToken(),
                    DemoApplication.getDeviceid(),
                    et_edittext1.getText().toString(),
                    et_edittext2.getText().toString(),
                    shopid, brandid,
                    tv_textview3.getText().toString(),
                    tv_textview4.getText().toString(),
                    et_edittext3.getText().toString(),
                    et_edittext4.getText().toString(),
                    et_edittext5.getText().toString(),
                    sign,
                    propertyid, policeid, producerid).enqueue(new Callback<MessageForSimple>()
            {
                // The form goes back to view mode only on a "10008" reply. Any other reply keeps
                // edit mode open, so the user can correct the fields and tap again.
                @Override
                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response)
                {
                    try
                    {
                        MessageForSimple entity = response.body();

                        if (entity.getCode().equals("10008"))
                        {
                            // The car list is told to refresh through EventBus before this screen
                            // is left through SonActivity.backTask.
                            EventBus.getDefault().post(new RefreshCarlist());
                            Toast.makeText(getActivity(), "车辆信息保存成功", Toast.LENGTH_LONG).show();
                            ((SonActivity) getActivity()).backTask();
                            // Restoring the device_particulars26 text puts the mode flag back to
                            // view mode; closeModify then locks the fields and hides the delete
                            // buttons.
                            tv_modify.setText(getResources().getString(R.string.device_particulars26));
                            closeModify();
                        } else
                        {
                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // A network failure is silent, and the form stays in edit mode with its entries
                // intact.
                @Override
                public void onFailure(Call<MessageForSimple> call, Throwable t)
                {
                }
            });
        }
    }

    /**
     * 初始化控件
     */
    private void initView()
    {

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.title_car_more);

        // One listener serves every clickable view and chooses its action by view id.
        tv_modify = (TextView) rootView.findViewById(R.id.tv_modify);
        tv_modify.setOnClickListener(listener);
        scrollview = (NestedScrollView) rootView.findViewById(R.id.scrollview);

        et_edittext1 = (EditText) rootView.findViewById(R.id.et_edittext1);
        et_edittext2 = (EditText) rootView.findViewById(R.id.et_edittext2);
        et_edittext3 = (EditText) rootView.findViewById(R.id.et_edittext3);
        et_edittext4 = (EditText) rootView.findViewById(R.id.et_edittext4);
        et_edittext5 = (EditText) rootView.findViewById(R.id.et_edittext5);
        et_edittext6 = (EditText) rootView.findViewById(R.id.et_edittext6);
        et_edittext7 = (EditText) rootView.findViewById(R.id.et_edittext7);

        tv_textview1 = (TextView) rootView.findViewById(R.id.tv_textview1);
        tv_textview2 = (TextView) rootView.findViewById(R.id.tv_textview2);
        tv_textview3 = (TextView) rootView.findViewById(R.id.tv_textview3);
        tv_textview4 = (TextView) rootView.findViewById(R.id.tv_textview4);
        tv_textview5 = (TextView) rootView.findViewById(R.id.tv_textview5);
        tv_textview6 = (TextView) rootView.findViewById(R.id.tv_textview6);
        tv_textview7 = (TextView) rootView.findViewById(R.id.tv_textview7);
        tv_textview8 = (TextView) rootView.findViewById(R.id.tv_textview8);
        tv_textview9 = (TextView) rootView.findViewById(R.id.tv_textview9);

        ll_linear1 = rootView.findViewById(R.id.ll_linear1);
        ll_linear2 = rootView.findViewById(R.id.ll_linear2);
        ll_linear3 = rootView.findViewById(R.id.ll_linear3);
        ll_linear4 = rootView.findViewById(R.id.ll_linear4);
        ll_linear5 = rootView.findViewById(R.id.ll_linear5);
        ll_linear6 = rootView.findViewById(R.id.ll_linear6);
        ll_linear7 = rootView.findViewById(R.id.ll_linear7);

        // These three rows are switched between the has-IMEI and no-IMEI states by initData and by
        // a successful unbind.
        ll_unhasimei = rootView.findViewById(R.id.ll_unhasimei);
        ll_hasimei1 = rootView.findViewById(R.id.ll_hasimei1);
        ll_hasimei2 = rootView.findViewById(R.id.ll_hasimei2);

        iv_add_photo1 = (ImageView) rootView.findViewById(R.id.iv_add_photo1);
        iv_add_photo2 = (ImageView) rootView.findViewById(R.id.iv_add_photo2);
        iv_add_photo3 = (ImageView) rootView.findViewById(R.id.iv_add_photo3);
        iv_add_photo4 = (ImageView) rootView.findViewById(R.id.iv_add_photo4);
        iv_add_photo5 = (ImageView) rootView.findViewById(R.id.iv_add_photo5);
        iv_add_photo6 = (ImageView) rootView.findViewById(R.id.iv_add_photo6);
        iv_add_photo7 = (ImageView) rootView.findViewById(R.id.iv_add_photo7);
        iv_add_photo8 = (ImageView) rootView.findViewById(R.id.iv_add_photo8);
        iv_add_photo9 = (ImageView) rootView.findViewById(R.id.iv_add_photo9);

        iv_delete_photo1 = (ImageView) rootView.findViewById(R.id.iv_delete_photo1);
        iv_delete_photo2 = (ImageView) rootView.findViewById(R.id.iv_delete_photo2);
        iv_delete_photo3 = (ImageView) rootView.findViewById(R.id.iv_delete_photo3);
        iv_delete_photo4 = (ImageView) rootView.findViewById(R.id.iv_delete_photo4);
        iv_delete_photo5 = (ImageView) rootView.findViewById(R.id.iv_delete_photo5);
        iv_delete_photo6 = (ImageView) rootView.findViewById(R.id.iv_delete_photo6);
        iv_delete_photo7 = (ImageView) rootView.findViewById(R.id.iv_delete_photo7);
        iv_delete_photo8 = (ImageView) rootView.findViewById(R.id.iv_delete_photo8);
        iv_delete_photo9 = (ImageView) rootView.findViewById(R.id.iv_delete_photo9);

        // The switch in the listener has no case for iv_help, so taps on that label have no
        // effect.
        rootView.findViewById(R.id.tv_adddevice).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_delete).setOnClickListener(listener);
        rootView.findViewById(R.id.iv_help).setOnClickListener(listener);

        // The field is kept so that closeModify and openModify can hide and show the unbind
        // button.
        tv_unbing = (TextView) rootView.findViewById(R.id.tv_unbing);
        rootView.findViewById(R.id.tv_unbing).setOnClickListener(listener);

        // Tiles take clicks in both modes. The handler reads the modify label to decide whether a
        // tap previews the photo or starts choosing a new one.
        iv_add_photo1.setOnClickListener(listener);
        iv_add_photo2.setOnClickListener(listener);
        iv_add_photo3.setOnClickListener(listener);
        iv_add_photo4.setOnClickListener(listener);
        iv_add_photo5.setOnClickListener(listener);
        iv_add_photo6.setOnClickListener(listener);
        iv_add_photo7.setOnClickListener(listener);
        iv_add_photo8.setOnClickListener(listener);
        iv_add_photo9.setOnClickListener(listener);

        // Puts the form in view mode at start. The delete buttons get their listeners only later,
        // in openModify.
        closeModify();

        // Limits the name to a width of 10. Characters from 32 to 122 count as 1 and all others
        // count as 2, so five Chinese characters fill the whole width.
        et_edittext1.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after)
            {
                // The count restarts from zero on every change and works on the trimmed text.
                int textWidth = 0;
                Editable editable = et_edittext1.getText();
                String str = editable.toString().trim();
                // Keeps the cursor position so that it can be put back after the text is
                // shortened.
                int selEndIndex = Selection.getSelectionEnd(editable);
                for (int i = 0; i < str.length(); i++)
                {
                    char charAt = str.charAt(i);
                    // The range 32 to 122 runs from space to 'z', which covers digits, Latin
                    // letters and most punctuation. '{', '|', '}', '~' and all non-ASCII
                    // characters count as 2.
                    if (charAt >= 32 && charAt <= 122)
                    {
                        textWidth += 1;
                    } else
                    {
                        textWidth += 2;
                    }
                    // Example: for "ab" followed by five Chinese characters, the width is 2 after
                    // "ab" and 10 after four Chinese characters at i 5. At i 6 it reaches 12, so
                    // the text is cut to substring(0, 6), which is "ab" and four Chinese
                    // characters.
                    if (textWidth > 10)
                    {
                        String newStr = str.substring(0, i);
                        // setText calls onTextChanged again with the shorter text. That text is
                        // within the limit, so the second pass cuts nothing.
                        et_edittext1.setText(newStr);
                        editable = et_edittext1.getText();
                        int newLen = editable.length();
                        // If the old cursor lay beyond the cut, it is moved to the new end so that
                        // setSelection gets a valid index.
                        if (selEndIndex > newLen)
                        {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                        // Everything from i on is cut off, so the count stops here.
                        break;
                    }
                }
            }

            // Nothing is needed before a change; all the work happens in onTextChanged.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            // Nothing is needed after a change either.
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * 关闭编辑模式
     */
    private void closeModify()
    {
        // Disabled edit texts keep showing their text but cannot be edited or focused.
        et_edittext1.setEnabled(false);
        et_edittext2.setEnabled(false);
        et_edittext3.setEnabled(false);
        et_edittext4.setEnabled(false);
        et_edittext5.setEnabled(false);
        et_edittext6.setEnabled(false);
        et_edittext7.setEnabled(false);

        // Removing the row listeners makes taps on the picker rows do nothing in view mode.
        ll_linear1.setOnClickListener(null);
        ll_linear2.setOnClickListener(null);
        ll_linear3.setOnClickListener(null);
        ll_linear4.setOnClickListener(null);
        ll_linear5.setOnClickListener(null);
        ll_linear6.setOnClickListener(null);
        ll_linear7.setOnClickListener(null);

        ((ImageView) rootView.findViewById(R.id.iv_imageright1)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright2)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright3)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright4)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright5)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright6)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright7)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright9)).setVisibility(View.GONE);

        // Delete buttons keep their listeners from openModify. Hiding them with GONE is what stops
        // them from taking clicks.
        iv_delete_photo1.setVisibility(View.GONE);
        iv_delete_photo2.setVisibility(View.GONE);
        iv_delete_photo3.setVisibility(View.GONE);
        iv_delete_photo4.setVisibility(View.GONE);
        iv_delete_photo5.setVisibility(View.GONE);
        iv_delete_photo6.setVisibility(View.GONE);
        iv_delete_photo7.setVisibility(View.GONE);
        iv_delete_photo8.setVisibility(View.GONE);
        iv_delete_photo9.setVisibility(View.GONE);
        // The unbind button is shown only in edit mode.
        tv_unbing.setVisibility(View.GONE);
    }

    /**
     * 开启编辑模式
     */
    private void openModify()
    {
        // Unlocks the fields that modify reads.
        et_edittext1.setEnabled(true);
        et_edittext2.setEnabled(true);
        et_edittext3.setEnabled(true);
        et_edittext4.setEnabled(true);
        et_edittext5.setEnabled(true);
        et_edittext6.setEnabled(true);
        et_edittext7.setEnabled(true);

        // Row taps open the pickers only in edit mode. closeModify sets these listeners back to
        // null.
        ll_linear1.setOnClickListener(listener);
        ll_linear2.setOnClickListener(listener);
        ll_linear3.setOnClickListener(listener);
        ll_linear4.setOnClickListener(listener);
        ll_linear5.setOnClickListener(listener);
        ll_linear6.setOnClickListener(listener);
        ll_linear7.setOnClickListener(listener);

        ((ImageView) rootView.findViewById(R.id.iv_imageright1)).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright2)).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright3)).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright4)).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright5)).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright6)).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright7)).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.iv_imageright9)).setVisibility(View.INVISIBLE);

        // The unbind button is reachable only in edit mode.
        tv_unbing.setVisibility(View.VISIBLE);

        // The delete listeners are set each time edit mode opens and are never removed. In view
        // mode the hidden buttons cannot be tapped.
        iv_delete_photo1.setOnClickListener(listener);
        iv_delete_photo2.setOnClickListener(listener);
        iv_delete_photo3.setOnClickListener(listener);
        iv_delete_photo4.setOnClickListener(listener);
        iv_delete_photo5.setOnClickListener(listener);
        iv_delete_photo6.setOnClickListener(listener);
        iv_delete_photo7.setOnClickListener(listener);
        iv_delete_photo8.setOnClickListener(listener);
        iv_delete_photo9.setOnClickListener(listener);

        // Delete buttons appear only for slots that hold a URL.
        try
        {
            // Example: if the server filled only img1 and img4, only delete buttons 1 and 4
            // appear. An exception here silently skips the remaining slots.
            if (!map.get("1").equals(""))
            {
                iv_delete_photo1.setVisibility(View.VISIBLE);
            }
            if (!map.get("2").equals(""))
            {
                iv_delete_photo2.setVisibility(View.VISIBLE);
            }
            if (!map.get("3").equals(""))
            {
                iv_delete_photo3.setVisibility(View.VISIBLE);
            }
            if (!map.get("4").equals(""))
            {
                iv_delete_photo4.setVisibility(View.VISIBLE);
            }
            if (!map.get("5").equals(""))
            {
                iv_delete_photo5.setVisibility(View.VISIBLE);
            }
            if (!map.get("6").equals(""))
            {
                iv_delete_photo6.setVisibility(View.VISIBLE);
            }
            if (!map.get("7").equals(""))
            {
                iv_delete_photo7.setVisibility(View.VISIBLE);
            }
            if (!map.get("8").equals(""))
            {
                iv_delete_photo8.setVisibility(View.VISIBLE);
            }
            if (!map.get("9").equals(""))
            {
                iv_delete_photo9.setVisibility(View.VISIBLE);
            }
        } catch (Exception e)
        {

        }

    }

    /**
     * Takes no arguments, because the fragment reads the token and device id from DemoApplication.
     */
    public static DeviceParticulars newInstance()
    {
        DeviceParticulars fragment = new DeviceParticulars();
        return fragment;
    }

    /**
     * 获取系统图库图片
     */
    private void systemPhoto()
    {
        // ACTION_PICK returns the chosen image's URI in the result intent's data. onActivityResult
        // hands it to cropGalleryPhoto.
        Intent photo = new Intent(Intent.ACTION_PICK);
        photo.setType("image/*");
        startActivityForResult(photo, SYS_INTENT_REQUEST);
    }

    /**
     * 调用照相机拍照
     */
    private void cameraPhoto()
    {
        // The camera needs mounted external storage for its DCIM output file. Otherwise a toast is
        // shown and no camera is started.
        String sdcardState = Environment.getExternalStorageState();
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED))
        {
            Toast.makeText(getActivity(), "SD卡不可用", Toast.LENGTH_LONG).show();
        } else
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());
            // The stamp has a resolution of one second, so two shots in the same second get the
            // same name. The existing file is then deleted and made again.
            filename = sdf.format(date);

            File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File outputImage = new File(parentDir, filename + ".jpg");
            try
            {
                if (outputImage.exists())
                {
                    outputImage.delete();
                }
                // If the file cannot be created, the error is only printed and the camera is
                // started anyway.
                outputImage.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The URI given as EXTRA_OUTPUT tells the camera app where to write the full-size
            // picture.
            imageUri = getUriForFile(outputImage);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            try
            {
                // If no app can take the intent, the exception is swallowed and nothing happens.
                startActivityForResult(camera, CAMERA_INTENT_REQUEST);
            } catch (Exception e)
            {
            }
        }
    }

    private Uri getUriForFile(File file)
    {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            imageUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.wq.cycling.fileprovider", file);
        } else
        {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * The flow is gallery or camera, then crop, then upload. Each handled branch calls super and
     * returns; cancelled results and unknown codes reach the final super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == SYS_INTENT_REQUEST)
        {
            // The gallery result must carry an intent, because the picked image's URI comes from
            // it.
            if (resultCode == getActivity().RESULT_OK && data != null)
            {
                cropGalleryPhoto(data);
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        if (requestCode == CAMERA_INTENT_REQUEST)
        {
            // With EXTRA_OUTPUT set, the camera may return no intent, so only the result code is
            // checked. The picture is already at imageUri.
            if (resultCode == getActivity().RESULT_OK)
            {
                cropCameraPhoto();
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        // A cancelled crop skips the upload and leaves every tile and the map unchanged.
        if (requestCode == IMAGE_CUT)
        {
            if (resultCode == getActivity().RESULT_OK)
            {
                // With return-data false the crop normally writes to photoUri instead of returning
                // a "data" extra (or any intent), so the bitmap is read back from that file when the
                // extra is missing.
                bmp = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
                if (bmp == null && photoUri != null)
                {
                    try
                    {
                        // The stream is opened through the content resolver. A missing file is
                        // only printed, which leaves bmp null for the check below.
                        bmp = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(photoUri));
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                // A crop that left no readable picture uploads nothing.
                if (bmp == null)
                {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                // The cropped bitmap is written to a fixed file, uploaded, and only on a "10008"
                // reply stored under the slot tapped for it and shown.
                photoPath = saveBitmapFile(bmp);
                // The slot and bitmap are copied into finals when the upload starts. If the user
                // taps another tile before the reply arrives, the reply still goes to the slot
                // that was chosen first.
                final int index = nowPhotoIndex;
                final Bitmap photo = bmp;
                // The cropped file is sent by its path through ApiUtil.upload.
                ApiUtil.getApiService().saveImg(DemoApplication.getToken(), ApiUtil.upload(photoPath)).enqueue(new Callback<MessageForSimple>()
                {
                    @Override
                    public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response)
                    {
                        try
                        {
                            MessageForSimple entity = response.body();
                            if (entity.getCode().equals("10008"))
                            {
                                // The map stores the server's picurl, not the local file, so
                                // modify sends the server URL. The tile shows the local bitmap
                                // without loading it again.
                                map.put("" + index, entity.getData().getPicurl());
                                setPhoto(index, photo);
                            } else
                            {
                                Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // A failed upload is silent: the slot keeps its old URL and its old picture.
                    @Override
                    public void onFailure(Call<MessageForSimple> call, Throwable t)
                    {

                    }
                });
            }
        }

        // Reached for cancelled results, unknown codes and after the crop upload has been sent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 拍照完成后裁剪照片
     */
    private void cropCameraPhoto()
    {
        // If imageUri is null, the crop intent gets a null source URI.
        Uri uri = null;
        if (imageUri != null)
        {
            uri = imageUri;
        }
        Intent intent = getImageClipIntent(uri);

        // The scan broadcast asks the media scanner to index the new DCIM file so that it appears
        // in gallery apps.
        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentBc.setData(imageUri);
        getActivity().sendBroadcast(intentBc);
        // The crop result comes back under IMAGE_CUT and is uploaded there.
        startActivityForResult(intent, IMAGE_CUT);
    }

    /**
     * 裁剪图库选取的图片
     */
    private void cropGalleryPhoto(Intent data)
    {
        // The picked image's URI goes straight to the crop; the gallery file itself is never
        // copied.
        Uri uri = data.getData();
        Intent intent = getImageClipIntent(uri);
        startActivityForResult(intent, IMAGE_CUT);
    }

    /**
     * 裁剪图片
     */
    public Intent getImageClipIntent(Uri uri)
    {
        // Every crop writes to the same DCIM/1.jpg, which is deleted and made again first, so each
        // crop overwrites the one before. Calling this method also resets photoUri, which
        // onActivityResult reads later.
        File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File outputImage = new File(parentDir, "1.jpg");
        try
        {
            if (outputImage.exists())
            {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        photoUri = Uri.fromFile(outputImage);

        // The intent carries a null URI at first; setDataAndType fills in the source image below.
        Intent intent = new Intent("com.android.camera.action.CROP", null);
        intent.setDataAndType(uri, "image/*");
        // The grant flags let the cropping app read the source URI, such as the camera's
        // FileProvider URI, and write its output.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 按真实的比例进行切割
        intent.putExtra("scale", true);
        intent.putExtra("crop", true);
        // A 1:1 aspect ratio with output scaled to 200 by 200 pixels gives square tiles.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // With return-data false the result comes as a file rather than a bitmap in the intent.
        // onActivityResult handles both cases.
        intent.putExtra("return-data", false);

        return intent;
    }

    /**
     * 平滑的滑动
     */
    public void scrollToPosition(int x, int y)
    {
        // ObjectAnimator drives the scrollX and scrollY properties through their setters, and both
        // run together for 500 ms. Opening edit mode uses (0, 0) to return to the top of the form.
        ObjectAnimator scrollX = ObjectAnimator.ofInt(scrollview, "scrollX", x);
        ObjectAnimator scrollY = ObjectAnimator.ofInt(scrollview, "scrollY", y);
        AnimatorSet animators = new AnimatorSet();
        animators.setDuration(500);
        animators.playTogether(scrollX, scrollY);
        // All four callbacks are empty; the animation has no follow-up work.
        animators.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {

            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });

        animators.start();
    }

    /**
     * Maps the photo slot keys "1" to "9" to image URLs, with "" marking an empty slot. initMap
     * fills all nine before any lookup, and server data keeps "" for a URL it leaves out, so
     * map.get(...).equals(...) always has a value to call on.
     */
    private HashMap<String, String> map = new HashMap<>();

    /**
     * Puts the local cropped bitmap into the tile for index and shows its delete button.
     * Index 0 or any value outside 1 to 9 changes nothing.
     */
    private void setPhoto(int index, Bitmap bmp)
    {
        // The map is not touched here. The upload callback stores the URL under the same index
        // before calling this method.
        switch (index)
        {
            case 1:
                iv_add_photo1.setImageBitmap(bmp);
                iv_delete_photo1.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_add_photo2.setImageBitmap(bmp);
                iv_delete_photo2.setVisibility(View.VISIBLE);
                break;
            case 3:
                iv_add_photo3.setImageBitmap(bmp);
                iv_delete_photo3.setVisibility(View.VISIBLE);
                break;
            case 4:
                iv_add_photo4.setImageBitmap(bmp);
                iv_delete_photo4.setVisibility(View.VISIBLE);
                break;
            case 5:
                iv_add_photo5.setImageBitmap(bmp);
                iv_delete_photo5.setVisibility(View.VISIBLE);
                break;
            case 6:
                iv_add_photo6.setImageBitmap(bmp);
                iv_delete_photo6.setVisibility(View.VISIBLE);
                break;
            case 7:
                iv_add_photo7.setImageBitmap(bmp);
                iv_delete_photo7.setVisibility(View.VISIBLE);
                break;
            case 8:
                iv_add_photo8.setImageBitmap(bmp);
                iv_delete_photo8.setVisibility(View.VISIBLE);
                break;
            case 9:
                iv_add_photo9.setImageBitmap(bmp);
                iv_delete_photo9.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Choice 1 starts the camera and choice 2 starts the gallery. Any other value does nothing.
     */
    private void showDialog()
    {
        DialogForPhoto dialog = new DialogForPhoto(getActivity());
        dialog.setSureListener(new DialogForPhoto.Sure()
        {
            @Override
            public void onSure(int item)
            {
                switch (item)
                {
                    case 1:
                        cameraPhoto();
                        break;

                    case 2:
                        systemPhoto();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Path of the last saved crop, set in onActivityResult just before the upload.
     */
    public String photoPath;

    /**
     * 保存到本地并返回路径
     */
    public String saveBitmapFile(Bitmap bitmap)
    {
        // Always writes DCIM/2.jpg, so each save replaces the one before. The JPEG is saved at
        // quality 100.
        File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(parentDir, "2.jpg");
        try
        {
            // FileOutputStream truncates any existing 2.jpg before the new bytes are written.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // The path is returned even when writing failed, so the upload reads whatever file is
        // there.
        return file.getAbsolutePath();
    }

    /**
     * Dispatches on view id. Rows, tiles and delete buttons use parallel cases, one for each
     * number.
     */
    private View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // Unbinding first asks for confirmation. The server call runs only from the
                // dialog's onSure.
                case R.id.tv_unbing:
                    DialogFromMiddle dialog = new DialogFromMiddle(getActivity());
                    dialog.setSureListener(new DialogFromMiddle.Sure()
                    {
                        @Override
                        public void onSure()
                        {
                            // A "10008" reply switches to the no-IMEI rows. tv_textview8 keeps the
                            // old IMEI text, but its row is hidden.
                            ApiUtil.getApiService().unbind(DemoApplication.getToken(), DemoApplication.getDeviceid()).enqueue(new Callback<MessageForSimple>()
                            {
                                @Override
                                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response)
                                {
                                    try
                                    {
                                        MessageForSimple entity = response.body();
                                        if (entity.getCode().equals("10008"))
                                        {
                                            ll_hasimei1.setVisibility(View.GONE);
                                            ll_unhasimei.setVisibility(View.VISIBLE);
                                            ll_hasimei2.setVisibility(View.GONE);
                                        } else
                                        {
                                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<MessageForSimple> call, Throwable t)
                                {
                                }
                            });

                        }
                    });
                    dialog.show(getString(R.string.dialog_title1), getString(R.string.dialog_content1), "", "", getString(R.string.dialog_yes1), getString(R.string.dialog_no1), true);
                    break;
                // Deleting also asks for confirmation first.
                case R.id.tv_delete:
                    DialogFromMiddle dialog1 = new DialogFromMiddle(getActivity());
                    dialog1.setSureListener(new DialogFromMiddle.Sure()
                    {
                        @Override
                        public void onSure()
                        {
                            ApiUtil.getApiService().deviceDel(DemoApplication.getToken(), DemoApplication.getDeviceid()).enqueue(new Callback<MessageForSimple>()
                            {
                                @Override
                                public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response)
                                {
                                    try
                                    {
                                        MessageForSimple entity = response.body();
                                        // On "10008" the fragment is left through backTask, and
                                        // the car list is asked to refresh.
                                        if (entity.getCode().equals("10008"))
                                        {
                                            ((SonActivity) getActivity()).backTask();
                                            EventBus.getDefault().post(new RefreshCarlist());
                                        } else
                                        {
                                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<MessageForSimple> call, Throwable t)
                                {
                                }
                            });

                        }
                    });
                    dialog1.show(getResources().getString(R.string.dialog_title6), getResources().getString(R.string.dialog_content6), "", "", getResources().getString(R.string.dialog_yes6), getResources().getString(R.string.dialog_no6), true);
                    break;
                // Passes the deviceid from the loaded record, which is still "" if the load has
                // not finished or has failed.
                case R.id.tv_adddevice:
                    ((SonActivity) getActivity()).addFragment(AddDevice.newInstance("", deviceid));
                    break;
                // In view mode the label switches to the edit text, the form opens and scrolls to
                // the top. In edit mode the tap submits. Only a successful modify restores the
                // view label, so failed checks keep edit mode open.
                case R.id.tv_modify:
                    if (((TextView) v).getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        tv_modify.setText(getResources().getString(R.string.device_particulars27));
                        openModify();
                        scrollToPosition(0, 0);
                    } else
                    {
                        modify();
                    }
                    break;
                // In view mode a slot with a URL opens PhotoActivity with ID 0 and that URL, and
                // an empty slot does nothing. In edit mode the slot number is recorded and the
                // photo dialog opens. Cases 2 to 9 repeat this with their own key.
                case R.id.iv_add_photo1:
                    if (tv_modify.getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        if (!map.get("1").equals(""))
                        {
                            Intent intent = new Intent(getActivity(), PhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("URL", map.get("1"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else
                    {
                        // This must be set before the dialog opens, because the crop upload later
                        // reads nowPhotoIndex to decide which slot receives the picture.
                        nowPhotoIndex = 1;
                        showDialog();
                    }
                    break;
                case R.id.iv_add_photo2:
                    if (tv_modify.getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        if (!map.get("2").equals(""))
                        {
                            Intent intent = new Intent(getActivity(), PhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("URL", map.get("2"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else
                    {
                        nowPhotoIndex = 2;
                        showDialog();
                    }
                    break;
                case R.id.iv_add_photo3:
                    if (tv_modify.getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        if (!map.get("3").equals(""))
                        {
                            Intent intent = new Intent(getActivity(), PhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("URL", map.get("3"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else
                    {
                        nowPhotoIndex = 3;
                        showDialog();
                    }
                    break;
                case R.id.iv_add_photo4:
                    if (tv_modify.getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        if (!map.get("4").equals(""))
                        {
                            Intent intent = new Intent(getActivity(), PhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("URL", map.get("4"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else
                    {
                        nowPhotoIndex = 4;
                        showDialog();
                    }
                    break;
                case R.id.iv_add_photo5:
                    if (tv_modify.getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        if (!map.get("5").equals(""))
                        {
                            Intent intent = new Intent(getActivity(), PhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("URL", map.get("5"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else
                    {
                        nowPhotoIndex = 5;
                        showDialog();
                    }
                    break;
                case R.id.iv_add_photo6:
                    if (tv_modify.getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        if (!map.get("6").equals(""))
                        {
                            Intent intent = new Intent(getActivity(), PhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("URL", map.get("6"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else
                    {
                        nowPhotoIndex = 6;
                        showDialog();
                    }
                    break;
                case R.id.iv_add_photo7:
                    if (tv_modify.getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        if (!map.get("7").equals(""))
                        {
                            Intent intent = new Intent(getActivity(), PhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("URL", map.get("7"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else
                    {
                        nowPhotoIndex = 7;
                        showDialog();
                    }
                    break;
                case R.id.iv_add_photo8:
                    if (tv_modify.getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        if (!map.get("8").equals(""))
                        {
                            Intent intent = new Intent(getActivity(), PhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("URL", map.get("8"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else
                    {
                        nowPhotoIndex = 8;
                        showDialog();
                    }
                    break;
                case R.id.iv_add_photo9:

                    if (tv_modify.getText().equals(getResources().getString(R.string.device_particulars26)))
                    {
                        if (!map.get("9").equals(""))
                        {
                            Intent intent = new Intent(getActivity(), PhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("URL", map.get("9"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else
                    {
                        nowPhotoIndex = 9;
                        showDialog();
                    }
                    break;
                // Deleting only clears the slot on this device: the map gets "", the tile shows
                // the add icon and the button hides. The server learns of it only when modify
                // sends the joined list. For example, clearing slot 2 of a, b, c gives
                // "a,,c,,,,,,".
                case R.id.iv_delete_photo1:
                    map.put("1", "");
                    iv_add_photo1.setImageResource(R.mipmap.icon_add_photo);
                    v.setVisibility(View.GONE);
                    break;
                case R.id.iv_delete_photo2:
                    map.put("2", "");
                    iv_add_photo2.setImageResource(R.mipmap.icon_add_photo);
                    v.setVisibility(View.GONE);
                    break;
                case R.id.iv_delete_photo3:
                    map.put("3", "");
                    iv_add_photo3.setImageResource(R.mipmap.icon_add_photo);
                    v.setVisibility(View.GONE);
                    break;
                case R.id.iv_delete_photo4:
                    map.put("4", "");
                    iv_add_photo4.setImageResource(R.mipmap.icon_add_photo);
                    v.setVisibility(View.GONE);
                    break;
                case R.id.iv_delete_photo5:
                    map.put("5", "");
                    iv_add_photo5.setImageResource(R.mipmap.icon_add_photo);
                    v.setVisibility(View.GONE);
                    break;
                case R.id.iv_delete_photo6:
                    map.put("6", "");
                    iv_add_photo6.setImageResource(R.mipmap.icon_add_photo);
                    v.setVisibility(View.GONE);
                    break;
                case R.id.iv_delete_photo7:
                    map.put("7", "");
                    iv_add_photo7.setImageResource(R.mipmap.icon_add_photo);
                    v.setVisibility(View.GONE);
                    break;
                case R.id.iv_delete_photo8:
                    map.put("8", "");
                    iv_add_photo8.setImageResource(R.mipmap.icon_add_photo);
                    v.setVisibility(View.GONE);
                    break;
                case R.id.iv_delete_photo9:
                    map.put("9", "");
                    iv_add_photo9.setImageResource(R.mipmap.icon_add_photo);
                    v.setVisibility(View.GONE);
                    break;
                // Each picker is a DeviceProperty of a numbered type. Its callback passes back the
                // chosen name and id, and the name goes into the row's text view.
                case R.id.ll_linear1:
                    ((SonActivity) getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener()
                    {
                        @Override
                        public void listener(String item, String id)
                        {
                            // shopid is what modify sends; the shown name is only for display.
                            shopid = id;
                            tv_textview1.setText(item);
                        }
                    }, "1", ""), true);
                    break;
                case R.id.ll_linear2:
                    ((SonActivity) getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener()
                    {
                        @Override
                        public void listener(String item, String id)
                        {
                            // Another brand clears the model and colour picked for the old one.
                            if (!id.equals(brandid))
                            {
                                tv_textview3.setText("");
                                tv_textview4.setText("");
                            }
                            // brandid is updated after the comparison so that the clear above
                            // detects a real change of brand.
                            brandid = id;
                            tv_textview2.setText(item);
                        }
                    }, "2", ""), true);
                    break;
                // The model picker needs a brand. It gets brandid as a second argument, and its
                // callback keeps only the text, because modify sends the model as text.
                case R.id.ll_linear3:
                    if (brandid.isEmpty())
                    {
                        Toast.makeText(getActivity(), "请先选择品牌", Toast.LENGTH_LONG).show();
                    } else
                    {
                        ((SonActivity) getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener()
                        {
                            @Override
                            public void listener(String item, String id)
                            {
                                tv_textview3.setText(item);
                            }
                        }, "3", brandid), true);
                    }
                    break;
                // The colour picker follows the same rule: it needs a brand and keeps only the
                // text.
                case R.id.ll_linear4:
                    if (brandid.isEmpty())
                    {
                        Toast.makeText(getActivity(), "请先选择品牌", Toast.LENGTH_LONG).show();
                    } else
                    {
                        ((SonActivity) getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener()
                        {
                            @Override
                            public void listener(String item, String id)
                            {
                                tv_textview4.setText(item);
                            }
                        }, "4", brandid), true);
                    }
                    break;
                // The property picker stores its id for modify and shows the chosen name.
                case R.id.ll_linear5:
                    ((SonActivity) getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener()
                    {
                        @Override
                        public void listener(String item, String id)
                        {
                            propertyid = id;
                            tv_textview5.setText(item);
                        }
                    }, "5", ""), true);
                    break;
                // The police picker stores its id in policeid.
                case R.id.ll_linear6:
                    ((SonActivity) getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener()
                    {
                        @Override
                        public void listener(String item, String id)
                        {
                            policeid = id;
                            tv_textview6.setText(item);
                        }
                    }, "6", ""), true);
                    break;
                // The producer picker stores its id in producerid.
                case R.id.ll_linear7:
                    ((SonActivity) getActivity()).addFragment(DeviceProperty.newInstance(new DeviceProperty.CallBackListener()
                    {
                        @Override
                        public void listener(String item, String id)
                        {
                            producerid = id;
                            tv_textview7.setText(item);
                        }
                    }, "7", ""), true);
                    break;
            }
        }
    };

    /**
     * This method always returns false and does no work of its own on a back press.
     */
    @Override
    public boolean onBackPressed()
    {
        return false;
    }
}
