/*
 * Collects up to nine photos for a new vehicle and then submits the vehicle to the server with the
 * details passed in from the previous step. Each slot is filled in stages through
 * onActivityResult: a dialog offers camera or gallery, the picked picture goes to a crop screen,
 * and the cropped bitmap is saved and uploaded. The server's url for each upload is kept in map
 * under the slot number, and on submit the nine urls are joined into sign. A successful submit
 * opens the device-binding screen with the new device id and posts a list-refresh event.
 */
package elmevan;

import activity.SonActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.MessageForSimple;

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
import util.event.RefreshCarlist;

/**
 * Rows ll_linear1, 5, 6 and 7 each open a DeviceProperty picker whose callback writes an id field
 * and a label; the tv_next button submits.
 */
public class AddCar_B extends BackHandledFragment {
    private View rootView;

    private ImageView iv_add_photo1;
    private ImageView iv_add_photo2;
    private ImageView iv_add_photo3;
    private ImageView iv_add_photo4;
    private ImageView iv_add_photo5;
    private ImageView iv_add_photo6;
    private ImageView iv_add_photo7;
    private ImageView iv_add_photo8;
    private ImageView iv_add_photo9;

    private ImageView iv_delete_photo1;
    private ImageView iv_delete_photo2;
    private ImageView iv_delete_photo3;
    private ImageView iv_delete_photo4;
    private ImageView iv_delete_photo5;
    private ImageView iv_delete_photo6;
    private ImageView iv_delete_photo7;
    private ImageView iv_delete_photo8;
    private ImageView iv_delete_photo9;

    private View ll_linear1;
    private View ll_linear5;
    private View ll_linear6;
    private View ll_linear7;

    private TextView tv_textview5;
    private TextView tv_textview6;
    private TextView tv_textview7;
    private TextView tv_textview4;

    /**
     * Request codes that route results in onActivityResult: gallery pick, camera capture, then
     * crop. The gallery and camera values fit in the low 16 bits, which a fragment's
     * startActivityForResult requires.
     */
    private int SYS_INTENT_REQUEST = 0xff01;//从相册获取
    private int CAMERA_INTENT_REQUEST = 0xff02;//从相机获取
    private int IMAGE_CUT = 1;//裁剪
    /**
     * Set by cameraPhoto to the capture time at one-second resolution; the captured file is named
     * with this plus ".jpg".
     */
    public String filename = "";//图片名,时间命名
    public String photoPath;//图片路径
    /**
     * Uri of the camera's output file, built in cameraPhoto and read again in cropCameraPhoto
     * after the camera returns.
     */
    private Uri imageUri;
    private Uri photoUri;
    /**
     * Slot (1 to 9) the next picked picture goes to; 0 until a slot is tapped.
     */
    private int nowPhotoIndex = 0;

    private String name;//车辆名称
    private String platenumber;//车牌号
    private String shopid;//店面id
    private String brandid;//品牌id
    private String model;//型号
    private String color;//颜色
    private String vinnumber;//车架号
    private String motornumber;//电机号
    private String dis;//车辆描述
    /**
     * Filled from a successful submit's response and handed to AddDevice.
     */
    private String deviceid="";//设备编号

    /**
     * Always holds keys "1" to "9" once initMap has run; "" marks an empty slot, so the joined
     * sign keeps slot positions.
     */
    private HashMap<String, String> map = new HashMap<>();//key为索引，value为图片地址

    /**
     * Ids chosen in the pickers; they stay "" and are sent as "" if the user never opens a picker.
     */
    private String propertyid = "";//车辆类型
    private String policeid = "";//车型
    private String producerid = "";//供应商
    /**
     * Rebuilt from map on every submit, so deletions made since the last attempt are reflected.
     */
    private String sign;//图片地址组成的字符串
    /**
     * Most recent cropped bitmap; it is copied into a final local before the upload so the
     * callback shows the right picture.
     */
    private Bitmap bmp;

    public AddCar_B () {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance, which writes the nine keys read below.
        rootView = getLayoutInflater (savedInstanceState).inflate (R.layout.fragment_addcar_b, null);
        // Keys "attribute1" to "attribute9" match newInstance's order; a missing key leaves the
        // field null.
        name = getArguments ().getString ("attribute1");
        platenumber = getArguments ().getString ("attribute2");
        shopid = getArguments ().getString ("attribute3");
        brandid = getArguments ().getString ("attribute4");
        model = getArguments ().getString ("attribute5");
        color = getArguments ().getString ("attribute6");
        vinnumber = getArguments ().getString ("attribute7");
        motornumber = getArguments ().getString ("attribute8");
        dis = getArguments ().getString ("attribute9");
        initView ();
        // Runs after initView but before any click can arrive, so every slot key exists before
        // tv_next or a delete reads it.
        initMap ();
        return rootView;
    }

    //初始化图片的map
    private void initMap () {
        // Keys are the strings "1" to "9", the same form the click handler and the upload callback
        // build with index + "".
        for (int i = 1; i < 10; i++) {
            map.put (i + "", "");
        }
    }

    private void initView () {
        TextView title = rootView.findViewById (R.id.tv_title);
        title.setText (R.string.add_car);

        // One shared listener handles every click; the view id selects the case.
        rootView.findViewById (R.id.tv_next).setOnClickListener (listener);

        iv_add_photo1 = rootView.findViewById (R.id.iv_add_photo1);
        iv_add_photo2 = rootView.findViewById (R.id.iv_add_photo2);
        iv_add_photo3 = rootView.findViewById (R.id.iv_add_photo3);
        iv_add_photo4 = rootView.findViewById (R.id.iv_add_photo4);
        iv_add_photo5 = rootView.findViewById (R.id.iv_add_photo5);
        iv_add_photo6 = rootView.findViewById (R.id.iv_add_photo6);
        iv_add_photo7 = rootView.findViewById (R.id.iv_add_photo7);
        iv_add_photo8 = rootView.findViewById (R.id.iv_add_photo8);
        iv_add_photo9 = rootView.findViewById (R.id.iv_add_photo9);

        iv_delete_photo1 = rootView.findViewById (R.id.iv_delete_photo1);
        iv_delete_photo2 = rootView.findViewById (R.id.iv_delete_photo2);
        iv_delete_photo3 = rootView.findViewById (R.id.iv_delete_photo3);
        iv_delete_photo4 = rootView.findViewById (R.id.iv_delete_photo4);
        iv_delete_photo5 = rootView.findViewById (R.id.iv_delete_photo5);
        iv_delete_photo6 = rootView.findViewById (R.id.iv_delete_photo6);
        iv_delete_photo7 = rootView.findViewById (R.id.iv_delete_photo7);
        iv_delete_photo8 = rootView.findViewById (R.id.iv_delete_photo8);
        iv_delete_photo9 = rootView.findViewById (R.id.iv_delete_photo9);

        iv_add_photo1.setOnClickListener (listener);
        iv_add_photo2.setOnClickListener (listener);
        iv_add_photo3.setOnClickListener (listener);
        iv_add_photo4.setOnClickListener (listener);
        iv_add_photo5.setOnClickListener (listener);
        iv_add_photo6.setOnClickListener (listener);
        iv_add_photo7.setOnClickListener (listener);
        iv_add_photo8.setOnClickListener (listener);
        iv_add_photo9.setOnClickListener (listener);

        iv_delete_photo1.setOnClickListener (listener);
        iv_delete_photo2.setOnClickListener (listener);
        iv_delete_photo3.setOnClickListener (listener);
        iv_delete_photo4.setOnClickListener (listener);
        iv_delete_photo5.setOnClickListener (listener);
        iv_delete_photo6.setOnClickListener (listener);
        iv_delete_photo7.setOnClickListener (listener);
        iv_delete_photo8.setOnClickListener (listener);
        iv_delete_photo9.setOnClickListener (listener);

        // These four rows open pickers; the matching text views below show the chosen item's
        // label.
        ll_linear1 = rootView.findViewById (R.id.ll_linear1);
        ll_linear5 = rootView.findViewById (R.id.ll_linear5);
        ll_linear6 = rootView.findViewById (R.id.ll_linear6);
        ll_linear7 = rootView.findViewById (R.id.ll_linear7);

        ll_linear1.setOnClickListener (listener);
        ll_linear5.setOnClickListener (listener);
        ll_linear6.setOnClickListener (listener);
        ll_linear7.setOnClickListener (listener);

        tv_textview5 = rootView.findViewById (R.id.tv_textview5);
        tv_textview6 = rootView.findViewById (R.id.tv_textview6);
        tv_textview7 = rootView.findViewById (R.id.tv_textview7);
        tv_textview4 = rootView.findViewById (R.id.tv_textview4);

    }

    //点击事件回调函数
    private View.OnClickListener listener = new View.OnClickListener () {
        @Override
        public void onClick (View view) {
            // Add buttons pick a slot and open the source dialog; delete buttons clear a slot;
            // rows open pickers; tv_next submits.
            switch (view.getId ()) {
                case R.id.tv_next:
                    // Reset first so repeated submits do not append to the previous string.
                    sign = "";
                    // Joins the nine slot values in order with a comma between each, eight commas
                    // in all. With urls only in slots 1 and 3 the result is "u1,,u3,,,,,,"; with
                    // every slot empty it is ",,,,,,,,".
                    for (int i = 1; i < 10; i++) {
                        if (i != 9) {
                            sign += map.get ("" + i) + ",";
                        } else {
                            sign += map.get ("" + i);
                        }
                    }
                    // Sends whatever is set now; the pickers and photos are not checked before the
                    // call.
                    add();//添加车辆接口
                    break;
                case R.id.iv_add_photo1:
                    // Remembers which of the nine slots the next picture belongs to. It is read
                    // again when the cropped picture is uploaded.
                    nowPhotoIndex = 1;
                    showDialog ();//拍照方式选择
                    break;
                case R.id.iv_add_photo2:
                    nowPhotoIndex = 2;
                    showDialog ();//拍照方式选择
                    break;
                case R.id.iv_add_photo3:
                    nowPhotoIndex = 3;
                    showDialog ();//拍照方式选择
                    break;
                case R.id.iv_add_photo4:
                    nowPhotoIndex = 4;
                    showDialog ();//拍照方式选择
                    break;
                case R.id.iv_add_photo5:
                    nowPhotoIndex = 5;
                    showDialog ();//拍照方式选择
                    break;
                case R.id.iv_add_photo6:
                    nowPhotoIndex = 6;
                    showDialog ();//拍照方式选择
                    break;
                case R.id.iv_add_photo7:
                    nowPhotoIndex = 7;
                    showDialog ();//拍照方式选择
                    break;
                case R.id.iv_add_photo8:
                    nowPhotoIndex = 8;
                    showDialog ();//拍照方式选择
                    break;
                case R.id.iv_add_photo9:
                    nowPhotoIndex = 9;
                    showDialog ();//拍照方式选择
                    break;
                // Deleting clears the stored url, restores the placeholder image and hides the
                // delete button itself; setPhoto shows the button again when the slot is refilled.
                case R.id.iv_delete_photo1:
                    map.put ("1", "");
                    iv_add_photo1.setImageResource (R.mipmap.icon_add_photo);
                    view.setVisibility (View.GONE);
                    break;
                case R.id.iv_delete_photo2:
                    map.put ("2", "");
                    iv_add_photo2.setImageResource (R.mipmap.icon_add_photo);
                    view.setVisibility (View.GONE);
                    break;
                case R.id.iv_delete_photo3:
                    map.put ("3", "");
                    iv_add_photo3.setImageResource (R.mipmap.icon_add_photo);
                    view.setVisibility (View.GONE);
                    break;
                case R.id.iv_delete_photo4:
                    map.put ("4", "");
                    iv_add_photo4.setImageResource (R.mipmap.icon_add_photo);
                    view.setVisibility (View.GONE);
                    break;
                case R.id.iv_delete_photo5:
                    map.put ("5", "");
                    iv_add_photo5.setImageResource (R.mipmap.icon_add_photo);
                    view.setVisibility (View.GONE);
                    break;
                case R.id.iv_delete_photo6:
                    map.put ("6", "");
                    iv_add_photo6.setImageResource (R.mipmap.icon_add_photo);
                    view.setVisibility (View.GONE);
                    break;
                case R.id.iv_delete_photo7:
                    map.put ("7", "");
                    iv_add_photo7.setImageResource (R.mipmap.icon_add_photo);
                    view.setVisibility (View.GONE);
                    break;
                case R.id.iv_delete_photo8:
                    map.put ("8", "");
                    iv_add_photo8.setImageResource (R.mipmap.icon_add_photo);
                    view.setVisibility (View.GONE);
                    break;
                case R.id.iv_delete_photo9:
                    map.put ("9", "");
                    iv_add_photo9.setImageResource (R.mipmap.icon_add_photo);
                    view.setVisibility (View.GONE);
                    break;
                // The picker receives "1" and ""; its callback replaces the shopid that came in
                // through the arguments and shows the chosen label in tv_textview4.
                case R.id.ll_linear1:
                    ((SonActivity) getActivity ()).addFragment (DeviceProperty.newInstance (new DeviceProperty.CallBackListener () {
                        @Override
                        public void listener (String item, String id) {
                            shopid = id;
                            tv_textview4.setText (item);
                        }
                    }, "1", ""), true);
                    break;

                // Same pattern with "5": the chosen id goes to propertyid and the label to
                // tv_textview5.
                case R.id.ll_linear5:
                    ((SonActivity) getActivity ()).addFragment (DeviceProperty.newInstance (new DeviceProperty.CallBackListener () {
                        @Override
                        public void listener (String item, String id) {
                            propertyid = id;
                            tv_textview5.setText (item);
                        }
                    }, "5", ""), true);
                    break;

                // With "6" the picker fills policeid and tv_textview6.
                case R.id.ll_linear6:
                    ((SonActivity) getActivity ()).addFragment (DeviceProperty.newInstance (new DeviceProperty.CallBackListener () {
                        @Override
                        public void listener (String item, String id) {
                            policeid = id;
                            tv_textview6.setText (item);
                        }
                    }, "6", ""), true);
                    break;

                // With "7" the picker fills producerid and tv_textview7.
                case R.id.ll_linear7:
                    ((SonActivity) getActivity ()).addFragment (DeviceProperty.newInstance (new DeviceProperty.CallBackListener () {
                        @Override
                        public void listener (String item, String id) {
                            producerid = id;
                            tv_textview7.setText (item);
                        }
                    }, "7", ""), true);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stores the nine first-step values under "attribute1" to "attribute9"; onCreateView reads
     * them back by the same keys.
     */
    public static AddCar_B newInstance (String name, String platenumber, String shopid, String brandid, String model, String color, String vinnumber, String motornumber, String dis) {
        AddCar_B fragment = new AddCar_B ();
        Bundle bundle = new Bundle ();
        bundle.putString ("attribute1", name);
        bundle.putString ("attribute2", platenumber);
        bundle.putString ("attribute3", shopid);
        bundle.putString ("attribute4", brandid);
        bundle.putString ("attribute5", model);
        bundle.putString ("attribute6", color);
        bundle.putString ("attribute7", vinnumber);
        bundle.putString ("attribute8", motornumber);
        bundle.putString ("attribute9", dis);
        fragment.setArguments (bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed () {
        // Reports false for every back press; the fragment does no back-press handling of its own.
        return false;
    }

    //调用系统相册
    private void systemPhoto () {
        // ACTION_PICK with an image type lets the user choose from an installed gallery app; the
        // chosen Uri comes back in the result intent's data.
        Intent intent = new Intent (Intent.ACTION_PICK);//相册
        intent.setType ("image/*");
        startActivityForResult (intent, SYS_INTENT_REQUEST);
    }

    //调用相机
    private void cameraPhoto () {//拍照
        // The camera output goes to public external storage, so capture is refused with a toast
        // when that storage is not mounted.
        if (! Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED)) {
            Toast.makeText (getActivity (), "SD卡不可用", Toast.LENGTH_LONG).show ();
        } else {

            // The pattern gives a 14-digit name: four-digit year, then two digits each for month,
            // day, hour, minute and second.
            SimpleDateFormat format = new SimpleDateFormat ("yyyyMMddHHmmss");
            Date date = new Date (System.currentTimeMillis ());
            filename = format.format (date);
            File path = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM);
            File outputImage = new File (path, filename + ".jpg");

            try {
                // Two shots in the same second map to one name, so an existing file is removed
                // before a fresh one is created; an IOException here is only printed and the
                // capture still starts.
                if (outputImage.exists ()) {
                    outputImage.delete ();
                }
                outputImage.createNewFile ();
            } catch (IOException e) {
                e.printStackTrace ();
            }

            // The camera app writes the full picture to this Uri through EXTRA_OUTPUT; the result
            // intent may then carry no data.
            imageUri = getUriForFile (outputImage);
            Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra (MediaStore.EXTRA_OUTPUT, imageUri);
            // If no app can handle the capture intent, the exception is swallowed and nothing
            // further happens.
            try {
                startActivityForResult (intent, CAMERA_INTENT_REQUEST);
            } catch (Exception e) {

            }

        }
    }

    //适配7.0获取Uri
    private Uri getUriForFile (File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider only resolves this if the authority matches a provider declared for the
            // app and the DCIM directory is among its configured paths.
            uri = FileProvider.getUriForFile (getActivity ().getApplicationContext (), "com.wq.cycling.fileprovider", file);//通过FileProvider创建一个content类型的Uri
        } else {
            uri = Uri.fromFile (file);
        }
        return uri;
    }

    //回调函数
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        //相册
        if (requestCode == SYS_INTENT_REQUEST && resultCode == Activity.RESULT_OK && null != data) {
            // Gallery result: the picked Uri goes straight to the crop screen. A null data intent
            // skips this branch and falls through to the final super call.
            cropGalleryPhoto (data);//通过相册获取照片uri并直接调用裁剪界面
            super.onActivityResult (requestCode, resultCode, data);
            return;
            //相机
        } else if (requestCode == CAMERA_INTENT_REQUEST && resultCode == Activity.RESULT_OK) {
            // Camera result: data is not required because the picture is already in the file
            // behind imageUri.
            cropCameraPhoto ();//通过相机获取照片uri并直接调用裁剪界面
            super.onActivityResult (requestCode, resultCode, data);
            return;
            //裁剪返回
        } else if (requestCode == IMAGE_CUT && resultCode == Activity.RESULT_OK) {
            //获取裁剪后的照片
            // A crop app that writes to EXTRA_OUTPUT may answer with no intent.
            bmp = data != null ? (Bitmap) data.getParcelableExtra ("data") : null;
            //没有从bundle取出值
            if (bmp == null) {
                //拿原Uri为参数，内容解析器提供一个数据流，然后用BitmapFactory.decodeStream()方法解析出Bitmap
                if (photoUri != null) {
                    // Because the crop intent asks for return-data false, the bitmap normally
                    // comes from here, by decoding the file the crop app wrote to photoUri.
                    try {
                        bmp = BitmapFactory.decodeStream (getActivity ().getContentResolver ().openInputStream (photoUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace ();
                    }
                }
            }
            // A crop that left no readable picture uploads nothing.
            if (bmp == null) {
                // Each branch calls super exactly once, either before an early return or at the
                // end of the method.
                super.onActivityResult (requestCode, resultCode, data);
                return;
            }
            // The bitmap is written to a fixed file and that path is what gets uploaded.
            photoPath = saveBitmapFile (bmp);
            // The slot is filled only after the server accepts the upload. The local bitmap is
            // shown, and the map keeps the server url. Slot and bitmap are those of this upload,
            // even when another picture is picked before its response arrives.
            final int index = nowPhotoIndex;
            // index and photo capture this upload's slot and bitmap for the callback, since
            // nowPhotoIndex and bmp change when another picture is picked.
            final Bitmap photo = bmp;
            // The request carries the token from DemoApplication and the saved file wrapped by
            // ApiUtil.upload.
            Call<MessageForSimple> call = ApiUtil.getApiService ().saveImg (DemoApplication.getToken (), ApiUtil.upload (photoPath));
            call.enqueue (new Callback<MessageForSimple> () {
                @Override
                public void onResponse (Call<MessageForSimple> call, Response<MessageForSimple> response) {

                    try {// record the result sent by the server

                        // A null body or missing data throws inside the try; the exception is
                        // printed and the slot stays empty.
                        MessageForSimple entity = response.body ();

                        // Only code "10008" stores the returned picture url and shows the bitmap;
                        // any other code shows the server's message.
                        if (entity.getCode ().equals ("10008")) {
                            map.put (index + "", entity.getData ().getPicurl ());
                            setPhoto (index, photo);//设置图片到控件
                        } else {
                            Toast.makeText (getActivity (), entity.getMsg (), Toast.LENGTH_LONG).show ();
                        }

                    } catch (Exception e) {
                        e.printStackTrace ();
                    }
                }

                // A network failure leaves the slot empty and shows nothing to the user.
                @Override
                public void onFailure (Call<MessageForSimple> call, Throwable t) {
                }
            });
        }

        // Reached by the crop branch after queueing the upload and by any other request or result
        // code.
        super.onActivityResult (requestCode, resultCode, data);
    }

    //相机，通过Uri直接启动裁剪界面
    private void cropCameraPhoto () {
        // uri stays null when no capture file was prepared, and the crop intent is then built with
        // a null data Uri.
        Uri uri = null;
        if (imageUri != null) {
            uri = imageUri;
        }
        Intent intent = getImageClipIntent (uri);
        //更新图片到相册的方法！
        Intent intentBc = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The media scanner broadcast adds the captured picture to the device gallery; it is sent
        // before the crop starts, independent of the crop's outcome.
        intentBc.setData (imageUri);
        getActivity ().sendBroadcast (intentBc);
        // The crop result comes back under IMAGE_CUT and is handled in onActivityResult.
        startActivityForResult (intent, IMAGE_CUT);
    }

    //相册，通过Intent的getData获取Uri
    private void cropGalleryPhoto (Intent data) {
        // The gallery's Uri is passed to the crop app as is; the read/write grant flags on the
        // crop intent give it access.
        Uri uri = data.getData ();
        Intent intent = getImageClipIntent (uri);
        startActivityForResult (intent, IMAGE_CUT);
    }

    //生成裁剪图片的Intent
    public Intent getImageClipIntent (Uri uri) {
        // Every crop writes to the same DCIM/1.jpg, deleted and recreated here, so only the latest
        // crop is kept on disk.
        File path = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM);
        File outputImage = new File (path, "1.jpg");
        try {
            if (outputImage.exists ()) {
                outputImage.delete ();
            }
            outputImage.createNewFile ();
        } catch (IOException e) {
            e.printStackTrace ();
        }

        photoUri = Uri.fromFile (outputImage);

        // A crop action that a crop-capable app on the device must handle; the extras below are
        // that action's keys.
        Intent intent = new Intent ("com.android.camera.action.CROP", null);
        intent.setDataAndType (uri, "image/*");
        // Grants let the crop app open a content Uri such as the FileProvider one from
        // cameraPhoto.
        intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags (Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra ("scale", true);
        intent.putExtra ("crop", true);
        // A 1:1 aspect with 200 by 200 output yields a square thumbnail-sized picture.
        intent.putExtra ("aspectX", 1);
        intent.putExtra ("aspectY", 1);
        intent.putExtra ("outputX", 200);
        intent.putExtra ("outputY", 200);
        intent.putExtra (MediaStore.EXTRA_OUTPUT, photoUri);
        // With return-data false the crop app writes to EXTRA_OUTPUT rather than putting the
        // bitmap in the result, which is why onActivityResult decodes photoUri.
        intent.putExtra ("return-data", false);

        return intent;
    }

    //设置图片
    private void setPhoto (int index, Bitmap bmp) {
        // An index outside 1 to 9, such as the initial 0, changes no view.
        switch (index) {//设置图片
            case 1:
                iv_add_photo1.setImageBitmap (bmp);
                iv_delete_photo1.setVisibility (View.VISIBLE);
                break;
            case 2:
                iv_add_photo2.setImageBitmap (bmp);
                iv_delete_photo2.setVisibility (View.VISIBLE);
                break;
            case 3:
                iv_add_photo3.setImageBitmap (bmp);
                iv_delete_photo3.setVisibility (View.VISIBLE);
                break;
            case 4:
                iv_add_photo4.setImageBitmap (bmp);
                iv_delete_photo4.setVisibility (View.VISIBLE);
                break;
            case 5:
                iv_add_photo5.setImageBitmap (bmp);
                iv_delete_photo5.setVisibility (View.VISIBLE);
                break;
            case 6:
                iv_add_photo6.setImageBitmap (bmp);
                iv_delete_photo6.setVisibility (View.VISIBLE);
                break;
            case 7:
                iv_add_photo7.setImageBitmap (bmp);
                iv_delete_photo7.setVisibility (View.VISIBLE);
                break;
            case 8:
                iv_add_photo8.setImageBitmap (bmp);
                iv_delete_photo8.setVisibility (View.VISIBLE);
                break;
            case 9:
                iv_add_photo9.setImageBitmap (bmp);
                iv_delete_photo9.setVisibility (View.VISIBLE);
                break;
        }

    }

    //弹出dialog，选择拍照或者系统相册
    private void showDialog () {
        // The dialog reports the user's choice through the Sure callback set below.
        DialogForPhoto dialogForPhoto = new DialogForPhoto (getActivity ());
        dialogForPhoto.setSureListener (new DialogForPhoto.Sure () {
            @Override
            public void onSure (int position) {
                // Position 1 starts the camera and 2 the gallery; any other position does nothing.
                switch (position) {
                    case 1:
                        cameraPhoto ();
                        break;
                    case 2:
                        systemPhoto ();
                        break;
                }
            }
        });
        dialogForPhoto.show ();
    }

    //添加车辆接口
    private void add () {

        // Sends the nine first-step values, the joined photo urls in sign, then the three picker
        // ids, in the order devicePut declares.
        Call<MessageForSimple> call = ApiUtil.getApiService ().devicePut (DemoApplication.getToken (),
                name, platenumber, shopid, brandid,
                model, color, vinnumber, motornumber, dis,sign,propertyid,policeid,producerid);
        call.enqueue (new Callback<MessageForSimple> () {
            @Override
            public void onResponse (Call<MessageForSimple> call, Response<MessageForSimple> response) {
                // The response can arrive after the fragment is detached, when getActivity() and
                // getResources() are no longer usable, so the callback returns early.
                if (!isAdded ()) return;

                try {// record the result sent by the server


                    MessageForSimple entity = response.body ();
                    // Code "10008" stores the device id, pushes the AddDevice screen with "shouye"
                    // and that id, and posts RefreshCarlist; other codes show the server message.
                    if (entity.getCode ().equals ("10008")) {
                        deviceid=entity.getData ().getDeviceid ();
                        ((SonActivity) getActivity ()).addFragment (AddDevice.newInstance ("shouye", deviceid));
                        // Posted after the navigation so any subscriber on the default EventBus
                        // reloads its vehicle list.
                        EventBus.getDefault ().post (new RefreshCarlist());//刷新车辆列表

                    } else {

                        Toast.makeText (getActivity (), entity.getMsg (), Toast.LENGTH_LONG).show ();
                    }

                } catch (Exception e) {
                    e.printStackTrace ();
                    // Any exception, including a null body, ends in the generic error toast.
                    Toast.makeText (getActivity (), getResources ().getString (R.string.error), Toast.LENGTH_LONG).show ();
                }
            }

            @Override
            public void onFailure (Call<MessageForSimple> call, Throwable t) {
                // Same detach check as onResponse before touching resources.
                if (!isAdded ()) return;
                Toast.makeText (getActivity (), getResources ().getString (R.string.error), Toast.LENGTH_LONG).show ();
            }
        });
    }

    //bitmap转file的过程
    public String saveBitmapFile (Bitmap bitmap) {
        // Every upload overwrites the same DCIM/2.jpg.
        File path = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM);
        File file = new File (path, "2.jpg");
        try {
            // JPEG at quality 100. On an IOException the stream is left as is and the error is
            // only printed.
            BufferedOutputStream bos = new BufferedOutputStream (new FileOutputStream (file));
            bitmap.compress (Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush ();
            bos.close ();
        } catch (IOException e) {
            e.printStackTrace ();
        }
        // The path is returned even when writing failed, so the upload may read an empty or older
        // file.
        return file.getAbsolutePath ();
    }


}
