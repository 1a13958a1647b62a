/*
 * Shows and edits the logged-in user's profile: name, phone, sex, user type and avatar. Initial
 * values come from a UserInfoBean passed in the launching intent, and each onResume fetches the
 * profile again and repaints the same views. An avatar change runs as a chain of activity results:
 * camera shot or gallery pick, then a crop returning under REQ_ZOOM, then a multipart upload
 * through Retrofit and Rx, then a Volley POST that saves the returned path. The fields imgPath and
 * outputUri carry file locations from one step of that chain to the next, so each must be set
 * before the step that reads it. A sex change posts the chosen list index, and name editing is
 * handed to EditNameActivity.
 */
package com.rennovia.collectscrap.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.obsessive.library.utils.ToastUtils;
import com.github.obsessive.library.widgets.dialog.BottomMenuDialog;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.ShareprefenceUtil;
import com.rennovia.collectscrap.bean.HttpResult;
import com.rennovia.collectscrap.bean.UserInfoBean;
import com.rennovia.collectscrap.listener.PermissionListener;
import com.rennovia.collectscrap.retrofit.net.RetrofitHelper;
import com.rennovia.collectscrap.retrofit.rx.RxManager;
import com.rennovia.collectscrap.retrofit.rx.RxSubscriber;
import com.rennovia.collectscrap.util.FileUtils;
import com.rennovia.collectscrap.util.UIUtils;
import com.rennovia.collectscrap.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscription;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, Constants {

    /**
     * Held so onDestroy can cancel an avatar upload still in flight; each new upload overwrites
     * it, so only the latest one is tracked.
     */
    private Subscription subscription;

    /**
     * Request codes routed by onActivityResult; REQ_ZOOM is handed to FileUtils.startPhotoZoom so
     * the crop result comes back to this activity.
     */
    public static final int REQ_TAKE_PHOTO = 100;
    public static final int REQ_ALBUM = 101;
    public static final int REQ_ZOOM = 102;

    private TextView et_mine_name;
    private TextView mine_tel;
    private TextView sex;
    private TextView userType;

    private CircleImageView mine_headimg;
    private BottomMenuDialog mBottomMenuDialog;
    /**
     * Path of the camera's target file, or of the picked gallery image; set in takePhoto or under
     * REQ_ALBUM and read when REQ_TAKE_PHOTO returns, so it must still hold the same value when
     * that result arrives.
     */
    private String imgPath;
    /**
     * File Uri of the crop output; set just before the crop is launched and read under REQ_ZOOM to
     * find the file to upload.
     */
    private Uri outputUri;

    /**
     * The position in this array is what updateSex sends: picking index 0 posts "0" and index 1
     * posts "1".
     */
    private String[] sexArry = new String[]{"女", "男"};
    private LinearLayout ll_name;
    private LinearLayout ll_head;
    private LinearLayout ll_sex;

    /**
     * Profile snapshot: first from the intent, then replaced by getUserInfo after each successful
     * fetch.
     */
    private UserInfoBean bean;

    @Override
    protected void initViewsAndEvents() {
        // The translucent status flag only exists from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true, true, false, false, false, R.drawable.left_arrow, "个人信息", -1, "", "");


        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        ll_name.setOnClickListener(this);
        // The caller must put a UserInfoBean under the "data" extra; the setText calls below
        // dereference it without a null check.
        bean = (UserInfoBean) getIntent().getSerializableExtra("data");

        et_mine_name = (TextView) findViewById(R.id.et_mine_name);
        et_mine_name.setText(bean.getTrueName());
        mine_tel = (TextView) findViewById(R.id.mine_tel);
        mine_tel.setText(bean.getMobile());

        sex = (TextView) findViewById(R.id.sex);
        sex.setText(bean.getSexDesc());

        userType = (TextView) findViewById(R.id.userType);
        userType.setText(bean.getUserTypeDesc());

        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        ll_head.setOnClickListener(this);

        mine_headimg = (CircleImageView) findViewById(R.id.mine_headimg);
        // Glide shows the placeholder drawable while the avatar loads.
        Glide.with(this).load(bean.getHeadimg()).asBitmap().placeholder(R.drawable.moren).into(mine_headimg);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);


        ll_sex.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_name:
                // The new name appears on return because onResume fetches the profile again.
                readGo(EditNameActivity.class);
                break;
            case R.id.ll_head:
                showPhotoDialog();
                break;
            case R.id.ll_sex:
                showSexChooseDialog();
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_info;
    }

    private void showPhotoDialog() {
        // A new dialog is built on every tap; the confirm button leads to the camera path and the
        // middle button to the gallery path.
        mBottomMenuDialog = new BottomMenuDialog(this, "拍照", "相册", "取消");
        mBottomMenuDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mBottomMenuDialog != null && mBottomMenuDialog.isShowing()) {
                    mBottomMenuDialog.dismiss();
                }
                mBottomMenuDialog.dismiss();
                takePhoto();
            }
        });

        mBottomMenuDialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomMenuDialog != null && mBottomMenuDialog.isShowing()) {
                    mBottomMenuDialog.dismiss();
                }
                openAlbum();
            }
        });

        mBottomMenuDialog.show();
    }

    public void takePhoto() {
        // The target path is fixed before any permission prompt, so the grant callback and the
        // later REQ_TAKE_PHOTO result both use the same file through imgPath.
        imgPath = FileUtils.generateImgePathInStoragePath(this);
        // Runtime permissions exist only from Marshmallow on; older versions open the camera at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestRuntimePermission(permissions, new PermissionListener() {
                @Override
                public void onGranted() {
                    openCamera(imgPath);
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    Toast.makeText(UserInfoActivity.this, "所需权限被拒绝",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            openCamera(imgPath);
        }
    }

    public void openAlbum() {
        // From Marshmallow on, the picker is opened only from the grant callback; on denial a
        // toast is shown and nothing opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestRuntimePermission(permissions, new PermissionListener() {
                @Override
                public void onGranted() {
                    // ACTION_PICK on the external images collection returns a content Uri, which
                    // REQ_ALBUM resolves to a file path.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQ_ALBUM);
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    Toast.makeText(UserInfoActivity.this, "所需权限被拒绝",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQ_ALBUM);
        }
    }

    private void openCamera(String imgPath) {
        File imgFile = new File(imgPath);
        Uri imgUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(this, UIUtils.getPackageName(this) + ".fileprovider", imgFile);
        } else {
            imgUri = Uri.fromFile(imgFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image into imgFile, which is why
        // REQ_TAKE_PHOTO reads imgPath instead of the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall through, and the avatar stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_TAKE_PHOTO:
                    File imageFile = new File(imgPath);
                    // The crop writes to a freshly generated path, leaving the source file
                    // untouched; outputUri records that path for REQ_ZOOM.
                    File cropFile = new File(FileUtils.generateImgePathInStoragePath(this));
                    outputUri = Uri.fromFile(cropFile);
                    FileUtils.startPhotoZoom(this, imageFile, cropFile, REQ_ZOOM);
                    break;
                case REQ_ALBUM:
                    if (data != null) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Resolves the picked content Uri to a file path through the DATA column;
                        // managedQuery ties the cursor to this activity's lifecycle.
                        Cursor cursor = managedQuery(data.getData(), filePathColumn, null, null, null);
                        // Short-circuit order matters: a null cursor, an empty result or a null
                        // path each stop here with a toast before the path is used.
                        if (cursor == null || !cursor.moveToFirst()
                                || cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) == null) {
                            Toast.makeText(this, "选择图片发生错误，图片可能已经移位或删除", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        imgPath = cursor.getString(columnIndex);//获取照片路径
                        imageFile = new File(imgPath);
                        cropFile = new File(FileUtils.generateImgePathInStoragePath(this));
                        outputUri = Uri.fromFile(cropFile);
                        FileUtils.startPhotoZoom(this, imageFile, cropFile, REQ_ZOOM);
                    }
                    break;
                case REQ_ZOOM:
                    // The crop's result intent is only checked for presence; the image itself is
                    // read from outputUri.
                    if (data == null) {
                        Toast.makeText(this, "选择图片发生错误，图片可能已经移位或删除", Toast.LENGTH_SHORT).show();
                    } else {
                        if (outputUri != null) {
                            decodeUriAsBitmap(outputUri);
                            // outputUri is a file Uri, so getPath yields the filesystem path of
                            // the cropped image.
                            uploadImg(new File(outputUri.getPath()));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the Uri through the ContentResolver and decodes the whole stream; returns null on
     * IOException, and decodeStream also returns null for data it cannot decode.
     * try-with-resources closes the stream.
     */
    public Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    //上传图片
    private void uploadImg(File uploadfile) {

        // The dialog stays up until _onNext or _onError dismisses it.
        progressDialog.show();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The imgBelong field tags this upload as a user head image; the file part carries the
        // bytes under the local file name.
        builder.addFormDataPart("imgBelong", "uHeadImg");
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), uploadfile);
        builder.addFormDataPart("file", uploadfile.getName(), requestBody);

        subscription = RxManager.getInstance().doSubscribe1(RetrofitHelper.getInstance().createJunApis1().uploadFile(builder.build()), new RxSubscriber<String>(this) {
            @Override
            protected void _onNext(String o) {
                // The server replies with a path that is appended to the upload host, so the new
                // avatar shows before update has saved it.
                Glide.with(UserInfoActivity.this).load("http://203.0.113.1:8081" + o).asBitmap().placeholder(R.drawable.moren).into(mine_headimg);
                progressDialog.dismiss();
                // The same bare path, not the full URL, is what update stores as headimg.
                update(o);
            }

            @Override
            protected void _onError(String message) {
                progressDialog.dismiss();
                ToastUtils.toast(UserInfoActivity.this, "网络异常");
            }
        });
    }


    /**
     * POSTs the form fields userId and headimg to the profile-update endpoint. A non-ok HttpResult
     * shows its message; success only closes the dialog, and the next onResume fetch reflects the
     * change.
     */
    private void update(final String headImg) {

        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1:8030/api/rpUserInfo/updateUserInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("Jun", s.toString());
                            progressDialog.dismiss();

                            // Any parse failure, including a null body, ends in the catch and only
                            // prints a stack trace.
                            HttpResult httpResult = mGson.fromJson(s, HttpResult.class);
                            if (!httpResult.isOk()) {
                                ToastUtils.toast(mContext, httpResult.getMessage());
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Jun", String.valueOf(volleyError.getMessage()));
                progressDialog.dismiss();
                // Only errors whose message contains the connect-failure text get a toast; any
                // other error just closes the dialog.
                if (String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                    ToastUtils.toast(mContext, "请检查网络");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("userId", ShareprefenceUtil.getLoginUID(UserInfoActivity.this));
                map.put("headimg", headImg);
                return map;
            }
        };
        progressDialog.show();
        mQueue.add(request);
    }

    /**
     * Same request as update but with the sex field; the label was already set by the dialog, so
     * it shows the new value whatever the server replies until the next fetch repaints it.
     */
    private void updateSex(final String sex) {

        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1:8030/api/rpUserInfo/updateUserInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("Jun", s.toString());
                            progressDialog.dismiss();

                            HttpResult httpResult = mGson.fromJson(s, HttpResult.class);
                            if (!httpResult.isOk()) {
                                ToastUtils.toast(mContext, httpResult.getMessage());
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Jun", String.valueOf(volleyError.getMessage()));
                progressDialog.dismiss();
                if (String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                    ToastUtils.toast(mContext, "请检查网络");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("userId", ShareprefenceUtil.getLoginUID(UserInfoActivity.this));
                map.put("sex", sex);
                return map;
            }
        };
        progressDialog.show();
        mQueue.add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first included, so edits made in EditNameActivity appear after
        // returning.
        getUserInfo();
    }

    private void getUserInfo() {

        // The user id replaces the @@@ marker in the query string as plain text.
        StringRequest request = new StringRequest(Request.Method.GET, "http://203.0.113.1:8030/api/rpUserInfo/queryUserInfoById?userId=@@@".replace("@@@", getLoginInfo().getUserId()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("WG", s.toString());
                            HttpResult result = mGson.fromJson(s, HttpResult.class);
                            if (!result.isOk()) {
                                ToastUtils.toast(mContext, result.getMessage());
                                return;
                            }

                            // The res payload is parsed again as a UserInfoBean; bean is replaced
                            // so later reads see server values.
                            bean = mGson.fromJson(result.getRes(),UserInfoBean.class);
                            et_mine_name.setText(bean.getTrueName());
                            mine_tel.setText(bean.getMobile());
                            sex.setText(bean.getSexDesc());
                            userType.setText(bean.getUserTypeDesc());

                            Glide.with(UserInfoActivity.this).load(bean.getHeadimg()).asBitmap().placeholder(R.drawable.moren).into(mine_headimg);

                            hideDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Jun", String.valueOf(volleyError.getMessage()));
                hideDialog();
                if (String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")) {
                    tip("请检查网络");
                }
            }
        }) {
        };

        request(request);
    }

    private void showSexChooseDialog() {

        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        // Item 0 is pre-checked each time the dialog opens.
        listDialog.setSingleChoiceItems(sexArry, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sex.setText(sexArry[which]);
                dialog.dismiss();
                // which is 0 or 1 and is sent as its decimal string.
                updateSex(which + "");
            }
        });
        listDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops _onNext from touching the views of a destroyed activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
