/*
 * Shows the user's nickname and avatar read from the server, and opens the screens that change
 * them. A new avatar comes from the camera or the gallery; both go through the system crop to a
 * 200 by 200 picture. The cropped bitmap is saved as a JPEG and uploaded, and it is shown only
 * once the server accepts it. The request codes tie each activity result to its step, and imageUri
 * and photoUri carry the camera and crop files from the start of a step to its result.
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
import android.widget.TextView;
import android.widget.Toast;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.dialog.DialogForPhoto;
import util.myview.CircleImageView;

/**
 * 个人信息: the avatar (taken or picked, cropped and uploaded), the nickname (edited in EditInfo),
 * and the ways to the password and about screens.
 */
public class UserInfo extends BackHandledFragment {
    private View rootView;
    private CircleImageView iv_head;
    private TextView tv_nick;

    /**
     * The three request codes must stay different and below 0x10000, as the support fragment only
     * allows the lower 16 bits; 0xff01 is 65281.
     */
    private int SYS_INTENT_REQUEST = 0xff01;//从相册获取
    private int CAMERA_INTENT_REQUEST = 0xff02;//从相机获取
    private int IMAGE_CUT = 0xff03;//裁剪
    /**
     * Set by cameraPhoto and read when the camera returns, since the camera writes to this file
     * and need not return any data.
     */
    private Uri imageUri;
    /**
     * The crop's output file, read when the crop returns without a bitmap.
     */
    private Uri photoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_userinfo, null);
        initView();
        // The view is built again when EditInfo goes back, so the new nickname is read here.
        initData();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("个人信息");
        iv_head = (CircleImageView) rootView.findViewById(R.id.iv_head);
        tv_nick = (TextView) rootView.findViewById(R.id.tv_nick);
        rootView.findViewById(R.id.ll_head).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_nick).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_password).setOnClickListener(listener);
        rootView.findViewById(R.id.ll_about).setOnClickListener(listener);
    }

    private void initData() {
        // Only a response with code "10008" fills the views; any other code shows the server's
        // message, and a network failure shows nothing.
        ApiUtil.getApiService().getUserinfo(DemoApplication.getToken()).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        tv_nick.setText(entity.getData().getUsername());
                        // The default head icon is shown while loading, on error and when the URL
                        // is null; dontAnimate sets the image without a fade.
                        Glide.with(getActivity()).load(entity.getData().getHeadimg())
                                .error(R.mipmap.icon_me_head).placeholder(R.mipmap.icon_me_head)
                                .fallback(R.mipmap.icon_me_head).dontAnimate().into(iv_head);
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.ll_head:
                    showDialog();
                    break;
                case R.id.ll_nick:
                    ((SonActivity) getActivity()).addFragment(EditInfo.newInstance(tv_nick.getText().toString()));
                    break;
                case R.id.ll_password:
                    // Password and about open in a new SonActivity chosen by the code extra, not
                    // as fragments of this one.
                    intent = new Intent(getActivity(), SonActivity.class);
                    intent.putExtra("code", Constant.ChangePassword);
                    startActivity(intent);
                    break;
                case R.id.ll_about:
                    intent = new Intent(getActivity(), SonActivity.class);
                    intent.putExtra("code", Constant.AboutUs);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void showDialog() {
        DialogForPhoto dialog = new DialogForPhoto(getActivity());
        dialog.setSureListener(new DialogForPhoto.Sure() {
            @Override
            public void onSure(int item) {
                // 1 takes a photo, 2 picks one from the gallery.
                switch (item) {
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

    private void systemPhoto() {
        Intent photo = new Intent(Intent.ACTION_PICK);
        photo.setType("image/*");
        // The gallery answers with the picked picture's URI in the result's data.
        startActivityForResult(photo, SYS_INTENT_REQUEST);
    }

    private void cameraPhoto() {
        // The photo is written to external storage, so without a mounted card there is nowhere to
        // put it.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "SD卡不可用", Toast.LENGTH_LONG).show();
            return;
        }
        File file = newFile("head.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.wq.cycling.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to the file instead of returning
        // it.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(camera, CAMERA_INTENT_REQUEST);
    }

    /**
     * An empty file of that name in DCIM, where the photos of the other screens go too.
     */
    private File newFile(String name) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        try {
            // An old file of the same name is replaced, so each step starts from an empty file. An
            // IOException is only printed, and the file is returned anyway.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 裁剪: a 200 by 200 square written to photoUri.
     */
    private void cut(Uri uri) {
        // A fresh empty file each time: if the crop writes nothing, decoding it gives null and
        // nothing is uploaded.
        photoUri = Uri.fromFile(newFile("head_cut.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP", null);
        intent.setDataAndType(uri, "image/*");
        // The grants let the crop app read a camera content URI and write its result.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // false asks for the result in the file rather than in the intent.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, IMAGE_CUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and unknown request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // The gallery must return data carrying the picture's URI; the camera's result is
            // taken from imageUri instead.
            if (requestCode == SYS_INTENT_REQUEST && data != null) {
                cut(data.getData());
            } else if (requestCode == CAMERA_INTENT_REQUEST) {
                cut(imageUri);
            } else if (requestCode == IMAGE_CUT) {
                // The crop hands the picture back as "data" or in photoUri.
                Bitmap bmp = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                if (bmp == null && photoUri != null) {
                    try {
                        bmp = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(photoUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (bmp != null) {
                    upload(bmp);
                }
            }
        }
        // Called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the picture to a file, sends it as the new avatar and shows it once the server took it.
     */
    private void upload(final Bitmap bmp) {
        File file = newFile("head_upload.jpg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 keeps the cropped picture as it is. A failed write is only printed, and
            // the upload still goes ahead with the file.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ApiUtil.getApiService().saveHeadImg(DemoApplication.getToken(), ApiUtil.upload(file.getAbsolutePath())).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    // The shown avatar changes only when the server answers "10008", and it is set
                    // from the bitmap just cropped, so nothing is reloaded.
                    if (entity.getCode().equals("10008")) {
                        iv_head.setImageBitmap(bmp);
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                // The failure may arrive after the screen has left, when there is no activity for
                // the toast.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static UserInfo newInstance() {
        UserInfo fragment = new UserInfo();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // false lets the host go back.
        return false;
    }
}
