/*
 * Abstract support-library Fragment that subclasses extend by giving a layout id and an
 * initViewsAndEvents body. onCreateView inflates that layout into mRootView. onViewCreated then
 * creates the Volley queue, the loading dialog, mContext and the "XIYA" preferences.
 * onActivityCreated runs initViewsAndEvents, so subclass setup can rely on all of these. Lazy
 * loading is coordinated by initPrepare, which is reached from onActivityCreated and from the
 * first visible hint; onFirstUserVisible fires on whichever of the two comes second. The remaining
 * helpers wrap toasts, view lookup, activity navigation, the dialog, request queuing and reading
 * the stored login record.
 */
package com.rennovia.collectscrap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.rennovia.collectscrap.bean.LoginBean;

public abstract class BaseFragment extends Fragment{
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    /**
     * Set by the first initPrepare call; once it is true, the next initPrepare call triggers
     * onFirstUserVisible.
     */
    private boolean isPrepared;

    protected ProgressDialog progressDialog;
    protected RequestQueue mQueue;
    protected Context mContext;
    protected SharedPreferences sp;

    protected Gson mGson = new Gson();

    protected View mRootView;

    private boolean  isFirstResume = true;
    private boolean  isFirstVisible = true;
    private boolean  isFirstInvisible = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 is rejected with an exception instead of returning no view. Inflating
        // with a null parent means the layout root gets no layout params from a container.
        if (getContentViewId() != 0) {
            mRootView = View.inflate(getActivity(),getContentViewId(),null);
            return mRootView;
        }else {
            throw new IllegalArgumentException("");
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new queue is built each time the view is created, which pairs with the stop in
        // onDestroyView.
        mQueue = Volley.newRequestQueue(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(true);
        // mContext is first set here, and the readGo helpers build their Intents from it, so they
        // must run after the view exists.
        mContext = getActivity();
        sp = getActivity().getSharedPreferences("XIYA", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mQueue != null) {
            // Once the queue is stopped, no more queued requests are dispatched after the view is
            // gone.
            mQueue.stop();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPrepare();//与setUserVisibleHint配合，两处都调用后才触发onFirstUserVisible()
        // Runs after onViewCreated, so mQueue, progressDialog, sp and mRootView are already set
        // when subclass setup starts.
        initViewsAndEvents();
    }

    protected abstract int getContentViewId();

    protected abstract void initViewsAndEvents();



    protected void tip(String msg) {
        if(!TextUtils.isEmpty(msg)){
            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
        }
    }

    protected<T extends View> T $(View parent,int id){
        // The cast is unchecked, so T is decided by the caller's assignment, and a wrong view type
        // fails with ClassCastException there.
        return (T)parent.findViewById(id);
    }

    protected<T extends View> T $(int id){
        // Searches mRootView, so it only works after onCreateView has inflated it.
        return (T)mRootView.findViewById(id);
    }

    protected <T extends Activity> void  readGo(Class<T> activity){
        Intent intent = new Intent(mContext,activity);
        startActivity(intent);
    }


    protected <T extends Activity> void  readGo(Class<T> activity, int requestCode){
        Intent  intent = new Intent(mContext,activity);
        startActivityForResult(intent,requestCode);
    }

    protected <T extends Activity> void  readGo(Class<T> activity, Bundle bundle){
        Intent intent = new Intent(mContext,activity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected <T extends Activity> void  readGoThenKill (Class<T> activity){
        Intent intent = new Intent(mContext,activity);
        startActivity(intent);
        // Finishes the host activity right after starting the next one, so it drops off the back
        // stack.
        getActivity().finish();
    }

    protected <T extends Activity> void  readGoForData (Class<T> activity,Bundle bundle){
        Intent intent = new Intent(mContext,activity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected <T extends Activity> void  readGoForData (Class<T> activity,Bundle bundle,int requestCode){
        Intent intent = new Intent(mContext,activity);
        intent.putExtras(bundle);
        startActivityForResult(intent,requestCode);
    }

    protected <T extends Activity> void  readGoThenKillForData (Class<T> activity,Bundle bundle){
        Intent intent = new Intent(mContext,activity);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * 懒加载方法
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first true hint goes to initPrepare; later ones call onUserVisible. If the hint
        // comes before onActivityCreated, the hint sets isPrepared and onActivityCreated then
        // fires onFirstUserVisible. If the hint comes after, the hint's own call fires it. A
        // fragment that never gets a true hint never reaches onFirstUserVisible.
        if(isVisibleToUser){
            if(isFirstVisible){
                isFirstVisible = false;
                initPrepare();
            }else{
                onUserVisible();
            }
        }else {
            if(isFirstInvisible){
                isFirstInvisible = false;
                onFirstUserInvisible();
            }
        }
    }

    private void onFirstUserInvisible() {
    }

    private synchronized void initPrepare(){
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    protected void onUserVisible(){

    }

    protected void onFirstUserVisible(){

    }

    /**
     * 显示加载框
     */
    protected void showDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                // Any exception from show is printed rather than rethrown, so a failed show does
                // not crash the fragment.
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏加载框
     */
    protected void hideDialog() {
        // The isShowing check makes hiding a no-op when no dialog is up.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    protected void request(StringRequest req) {
        // Requests passed in before onViewCreated, while mQueue is still null, are dropped without
        // notice.
        if (mQueue != null) {
            mQueue.add(req);
        }
    }

    protected void hideKeyBroad() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0); //强制隐藏键盘
        }
    }
    protected LoginBean getLoginInfo() {
        // When no LOGININFO entry is stored, the empty default is parsed and Gson returns null, so
        // callers get null rather than a bean.
        String LOGININFO = sp.getString("LOGININFO", "");
        LoginBean bean = mGson.fromJson(LOGININFO, LoginBean.class);
        return bean;
    }
}
