/*
 * Hosts the bidding web page and serves its two native requests: choosing an address and supplying
 * a photo. Initialization reads the optional recoveryType and goodsId extras and installs a client
 * that ends the activity with RESULT_OK when navigation reaches a URL containing "userId". It then
 * loads the page and registers the "getAddress" and "getPic" handlers. The chosen address comes
 * back under request code 259 and goes to the page's returnResult. A photo takes one of two paths,
 * camera → crop → upload or album → upload, and the server's reply reaches the page's returnPic
 * after a delay. onDestroy cancels the last upload subscription.
 */
package com.rennovia.collectscrap.issue;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.github.obsessive.library.utils.ToastUtils;
import com.github.obsessive.library.widgets.dialog.BottomMenuDialog;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.bean.AddressBean;
import com.rennovia.collectscrap.listener.PermissionListener;
import com.rennovia.collectscrap.mine.AddressManager;
import com.rennovia.collectscrap.retrofit.net.RetrofitHelper;
import com.rennovia.collectscrap.retrofit.rx.RxManager;
import com.rennovia.collectscrap.retrofit.rx.RxSubscriber;
import com.rennovia.collectscrap.util.FileUtils;
import com.rennovia.collectscrap.util.UIUtils;
import com.tamic.jswebview.browse.CallBackFunction;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.browse.JsWeb.JsHandler;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscription;

/**
 * Des : 立即竞价
 *
 */
public class IssueActivity extends BaseActivity {

    private ProgressBarWebView mProgressBarWebView;
    private ArrayList<String> mHandlerNames = new ArrayList<>();
    /**
     * Holds only the latest upload, because each uploadImg call overwrites it. onDestroy can
     * therefore cancel only that one.
     */
    private Subscription subscription;
    /**
     * Set together with goodsId, and only when the launching intent has a recoveryType extra.
     * Otherwise both stay null and the shorter page URL is used.
     */
    private String recoveryType;
    private String goodsId;
    /**
     * A new dialog is built on every showPhotoDialog call. The click listeners use this field to
     * dismiss it.
     */
    private BottomMenuDialog mBottomMenuDialog;
    /**
     * takePhoto writes the camera's target path here and the REQ_TAKE_PHOTO branch reads it back.
     * The album branch overwrites it with the path of the picked file.
     */
    private String imgPath;
    /**
     * Crop destination. It is set before cropping starts and decoded in the REQ_ZOOM branch.
     */
    private Uri outputUri;
    /**
     * These request codes are distinct from 259, so each branch of onActivityResult matches a
     * single source.
     */
    public static final int REQ_TAKE_PHOTO = 100;
    public static final int REQ_ALBUM = 101;
    public static final int REQ_ZOOM = 102;
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 200;  // 权限请求返回码
    private ValueCallback<Uri> mUploadMessage;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fast;
    }

    @Override
    protected void initViewsAndEvents() {
        if (getIntent().hasExtra("recoveryType")){
            recoveryType = getIntent().getStringExtra("recoveryType");
            goodsId = getIntent().getStringExtra("goodsId");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initTitle(true,true,false,false,false,R.drawable.left_arrow,"回收",-1,"","");

        mProgressBarWebView = (ProgressBarWebView) findViewById(R.id.login_progress_webview);

        mProgressBarWebView.setWebViewClient(new CustomWebViewClient(mProgressBarWebView.getWebView()){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Success closes the activity with extra "data" = "1" and RESULT_OK, so the
                // launching activity can detect a finished bid.
                if (null != url && url.contains("userId")) {
                    ToastUtils.toast(IssueActivity.this, "发布成功");
                    Intent intent = new Intent();
                    intent.putExtra("data","1");
                    setResult(RESULT_OK,intent);
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The other two overloads route into this one. It keeps the first callback it receives
            // and ignores later calls while that callback is held.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s) {
                if (mUploadMessage!=null) return;
                mUploadMessage = valueCallback;
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                openFileChooser(uploadFile, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileChooser(uploadFile, acceptType);
            }

            @Override
            public String onPageError(String url) {
                return "";
            }

            @Override
            public Map<String, String> onPageHeaders(String url) {
                return null;
            }
        });

        // Example: recoveryType "2" and goodsId "7" produce a query of
        // recoveryType=2&goodsId=7&userId=<id>. Without the extra, only userId is sent.
        if (getIntent().hasExtra("recoveryType")) {
            mProgressBarWebView.loadUrl("http://203.0.113.1:8030/recovery/toRevoceryBidding?recoveryType=" + recoveryType + "&goodsId=" + goodsId + "&userId=" + getLoginInfo().getUserId());
        }else {
            mProgressBarWebView.loadUrl("http://203.0.113.1:8030/recovery/toRevoceryBidding?userId=" + getLoginInfo().getUserId());
        }

        mHandlerNames.add("getAddress");
        mHandlerNames.add("getPic");
        mProgressBarWebView.registerHandlers(mHandlerNames, new JsHandler() {
            @Override
            public void OnHandler(String handlerName, String data, CallBackFunction function) {
                // The two names are checked independently, and data and function are ignored.
                // Results reach the page through onActivityResult and returnPic instead of the
                // callback.
                if (handlerName.equals("getAddress")){
                    Intent intent = new Intent();
                    intent.setClass(IssueActivity.this,AddressManager.class);
                    startActivityForResult(intent,259);
                }
                if (handlerName.equals("getPic")){
                    showPhotoDialog();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same address hand-off as the quick recycling page, except that it sends the short
        // address description.
        if (requestCode==259&&data!=null){
            AddressBean addressBean = (AddressBean) data.getSerializableExtra("data");
            String addressId = addressBean.getAddressId();
            String addressDesc = addressBean.getAddressShortDesc();
            String contactsName = addressBean.getContactsName();
            String contactsTel = addressBean.getContactsTel();
            String s = addressId+","+addressDesc+","+contactsName+","+contactsTel;
            // 转义，防止地址内容破坏js字符串
            s = s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");

            mProgressBarWebView.loadUrl("javascript:returnResult('"+s+"')");
        }
        // The camera wrote the full image to imgPath. A fresh temp file becomes the crop output,
        // and cropping is started under REQ_ZOOM so its result arrives in the branch below.
        if (requestCode == REQ_TAKE_PHOTO && resultCode == RESULT_OK) {
            // 调用相机拍照时调用系统裁剪！
            File srcFile = new File(imgPath);
            File cropTempFile = new File(FileUtils.generateImgePathInStoragePath(IssueActivity.this));
            outputUri = Uri.fromFile(cropTempFile);
            FileUtils.startPhotoZoom(this, srcFile, cropTempFile, REQ_ZOOM);
        }

        // resultCode is not checked here; a cancelled pick gives null data and is skipped. The
        // DATA column is queried to turn the content URI into a file path for the upload.
        if (requestCode == REQ_ALBUM&&data != null){
            // 获取她选中的图片
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor c = managedQuery(selectedImage, filePathColumn, null, null, null);
            // A missing cursor, an empty cursor and a null path all lead to the same toast. The
            // return also skips the REQ_ZOOM branch.
            if (c == null || !c.moveToFirst() || c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) == null) {
                Toast.makeText(this, "选择图片发生错误，图片可能已经移位或删除", Toast.LENGTH_SHORT).show();
                return;
            }
            int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // 这就是你要的图片路径
            imgPath = c.getString(columnIndex);
            uploadImg(imgPath);
        }

        // Null data means the crop produced nothing, so a toast is shown. Otherwise the bitmap at
        // outputUri is decoded, saved again at quality 100, and that saved path is uploaded. A
        // null outputUri does nothing.
        if (requestCode == REQ_ZOOM) {
            if (data != null) {
                if (outputUri != null) {
                    Bitmap bitmap = decodeUriAsBitmap(outputUri);
                    if (bitmap != null) {
                        uploadImg(FileUtils.saveBitmapByQuality(bitmap, 100, this));
                    } else {
                        Toast.makeText(this, "选择图片发生错误，图片可能已经移位或删除", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "选择图片发生错误，图片可能已经移位或删除", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //从Uri解析bitmap
    public Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        // try-with-resources closes the stream. An open failure returns null, and BitmapFactory
        // also returns null for data it cannot decode, so callers must check for null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public void returnPic(final String result) {

        // The no-argument Handler binds to the calling thread's Looper, so this is meant to run on
        // a thread that has one, such as the upload callback. The reply is passed to the page's
        // returnPic 500 ms later.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mProgressBarWebView.loadUrl("javascript: returnPic('" + result.toString() + "')");
            }
        }, 500);
    }

    //上传图片
    private void uploadImg(String imgPath) {
        // progressDialog is shown for the whole request and dismissed in both the success and
        // error callbacks.
        progressDialog.show();
        File file = new File(imgPath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("imgBelong", "order");
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        // The subscription is kept so onDestroy can unsubscribe it.
        subscription = RxManager.getInstance().doSubscribe1(RetrofitHelper.getInstance().createJunApis1().uploadFile(builder.build()), new RxSubscriber<String>(this) {
            @Override
            protected void _onNext(final String result) {
                progressDialog.dismiss();
                returnPic(result);
            }

            @Override
            protected void _onError(String message) {
                progressDialog.dismiss();
                ToastUtils.toast(IssueActivity.this, "网络异常");
            }
        });
    }

    //展示照片
    private void showPhotoDialog() {
        // The confirm button takes a photo and the middle button opens the album. No listener is
        // set here for the cancel button.
        mBottomMenuDialog = new BottomMenuDialog(this, "拍照", "相册", "取消");
        mBottomMenuDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    //拍照
    public void takePhoto() {
        // The path is generated before any permission prompt, so openCamera and the REQ_TAKE_PHOTO
        // branch both see the same imgPath.
        imgPath = FileUtils.generateImgePathInStoragePath(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, camera and storage permissions are requested at runtime.
            // Denial only shows a toast, and no camera is opened.
            requestRuntimePermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    openCamera(imgPath);
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    Toast.makeText(IssueActivity.this, "所需权限被拒绝", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            openCamera(imgPath);
        }
    }

    //打开相机
    private void openCamera(String imgPath) {
        File file = new File(imgPath);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, UIUtils.getPackageName(this) + ".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera saves the full image to that URI. The REQ_TAKE_PHOTO branch
        // therefore reads imgPath rather than the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    //选择相册
    public void openAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                    intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intentFromGallery, REQ_ALBUM);
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    Toast.makeText(IssueActivity.this, "所需权限被拒绝", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
            intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentFromGallery, REQ_ALBUM);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a pending upload from delivering callbacks after the activity is
        // destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
