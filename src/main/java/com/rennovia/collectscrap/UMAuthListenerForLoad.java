/*
 * Runs a two-step third-party login through the UMeng share API and passes the resulting profile
 * to a CallBack. getThirdInfo records the requested platform and starts OAuth with this object as
 * the listener. Its onComplete then requests the platform's profile, builds a UserInfo and calls
 * the callback. The stored platform field filters out results from earlier requests. Errors and
 * cancellations in either step are only logged, so the callback runs only when both steps succeed.
 */
package com.rennovia.collectscrap;

import android.app.Activity;
import android.util.Log;

import com.rennovia.collectscrap.bean.UserInfo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMAuthListenerForLoad implements UMAuthListener {
    private Activity context;
    private UMShareAPI mShareAPI;
    private SHARE_MEDIA platform;
    private CallBack callBack;

    public UMAuthListenerForLoad(Activity context, CallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        mShareAPI = UMShareAPI.get(context);
    }

    public void getThirdInfo(SHARE_MEDIA platform){
        this.platform = platform;
        // SINA skips the install check. For any other platform whose app is not installed, the
        // method returns without starting OAuth and without calling the callback.
        if(platform!= SHARE_MEDIA.SINA){
            if(!mShareAPI.isInstall(context,platform)){
                return;
            }
        }
        mShareAPI.doOauthVerify(context, platform, this);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Log.e("UMAuthListenerForLoad","授权开始");
    }

    @Override
    public void onComplete(final SHARE_MEDIA platform, int i, Map<String, String> map) {
        // Ignores a completion for any platform other than the one last requested, for example a
        // QQ result that arrives after getThirdInfo(QQ) was followed by getThirdInfo(WEIXIN).
        if(this.platform!=platform){
            return;
        }
        Log.e("UMAuthListenerForLoad","授权成功"+map.get("openid"));
        mShareAPI.getPlatformInfo(this.context, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Log.e("UMAuthListenerForLoad","获取信息开始");
            }

            @Override
            public void onComplete(SHARE_MEDIA pf, int i, Map<String, String> map) {
                Log.e("UMAuthListenerForLoad","获取信息结束");
                if(UMAuthListenerForLoad.this.platform!=pf){
                    return;
                }
                UserInfo info = new UserInfo();
                info.setHeadImg(map.get("profile_image_url"));
                info.setNickName(map.get("screen_name"));
                // SINA reports its user id under "uid" and other platforms report it under
                // "openid"; if the key is missing, the uid is set to null.
                if(pf== SHARE_MEDIA.SINA){
                    info.setUid(map.get("uid"));
                } else{
                    info.setUid(map.get("openid"));
                }
                if(UMAuthListenerForLoad.this.callBack!=null &&  UMAuthListenerForLoad.this.platform==pf){
                    UMAuthListenerForLoad.this.callBack.callBack(pf, info);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Log.e("UMAuthListenerForLoad","获取信息失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Log.e("UMAuthListenerForLoad","获取信息取消");
            }
        });
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        Log.e("UMAuthListenerForLoad","授权失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        Log.e("UMAuthListenerForLoad","授权取消");
    }

    public interface CallBack{
        void callBack(SHARE_MEDIA platform, UserInfo info);
    }
}
