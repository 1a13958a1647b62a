/*
 * Collects a new address through a four-level region picker plus name, phone and detail fields,
 * and posts it to the server. Province, city and district lists come from the area endpoint
 * through getAreaList, while the street level comes from an asynchronous district search that
 * lands in onDistrictSearched. The picker callbacks share lists, which holds only the most
 * recently fetched level, so each tap must happen after its level's list has arrived. update then
 * sends the saved ids, names and coordinates.
 */
package com.rennovia.collectscrap.mine;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.obsessive.library.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.rennovia.collectscrap.BaseActivity;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.address.AddressPicker;
import com.rennovia.collectscrap.address.OnAddressPickerListener;
import com.rennovia.collectscrap.bean.AddressBeans;
import com.rennovia.collectscrap.bean.DistrictBean;
import com.rennovia.collectscrap.bean.HttpResult;
import com.rennovia.collectscrap.bean.HttpResult2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAressActivity extends BaseActivity implements View.OnClickListener,Constants,DistrictSearch.OnDistrictSearchListener{
  private TextView tv_address;
  private Button btnLogin;
  private AddressPicker addressPicker;
  /**
   * Names shown in the picker for the current level; rebuilt from lists for levels 2 to 4 and from
   * district for the street level.
   */
  private ArrayList<String> list = new ArrayList<>();
  /**
   * Area records for whichever level was fetched last; positions passed to the picker callbacks
   * index into it.
   */
  private ArrayList<AddressBeans> lists= new ArrayList<>();
  /**
   * Street entries from the district search, indexed by the position passed to onEnsure.
   */
  private ArrayList<DistrictBean> district= new ArrayList<>();
  /**
   * Chosen province, city and district ids and names; they stay empty strings until a level is
   * picked and are sent as they are by update.
   */
  private String pid="",pname="";
  private String cid="",cname="";
  private String did="",dname="";
  private EditText tv_detail;
  /**
   * Street code, name and coordinates are set only in onEnsure and stay null until then.
   */
  private String streeCode,streetName;
  private String longtude,latitude;
  private String mAddress;
  private LinearLayout ll_choose;
  private EditText et_mine_name;
  private EditText mine_tel;

  @Override
  protected int getContentViewId() {
    return R.layout.activity_add_address;
  }

  @Override
  protected void initViewsAndEvents() {
    // 透明状态栏
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    initTitle(true, true,false, false,false, R.drawable.left_arrow,
          "新增地址", -1, "", "");
   //归属选择
    ll_choose = (LinearLayout) findViewById(R.id.ll_choose);
    ll_choose.setOnClickListener(this);
    //显示选择的地址文本
    tv_address = (TextView) findViewById(R.id.tv_address);
    btnLogin = (Button) findViewById(R.id.btnLogin);
    btnLogin.setOnClickListener(this);
    //姓名
    et_mine_name = (EditText) findViewById(R.id.et_mine_name);
    //手机号码
    mine_tel = (EditText) findViewById(R.id.mine_tel);
    //详细地址
    tv_detail = (EditText) findViewById(R.id.tv_detail);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_choose:
      // Requests the top level (type "2", no parent id) before the picker is created; the response
      // handler uses addressPicker, so it relies on that response arriving after this handler has
      // assigned it.
      getAreaList("2","");
      addressPicker = new AddressPicker(this);
      addressPicker.setOnAddressPickerListener(new OnAddressPickerListener() {
        @Override
        public void onProvinceStart() {
        }

        @Override
        public void onCityStart(int position) {
          // At this point lists holds provinces, so position selects the province, and its id
          // becomes the parent for the type "3" request.
          pid=lists.get(position).getAreaId();
          pname=lists.get(position).getName();

          getAreaList("3",lists.get(position).getAreaId());
        }

        @Override
        public void onDistrictStart(int position) {
          // By now lists holds cities, so this records the city and asks for its districts with
          // type "4".
          cid=lists.get(position).getAreaId();
          cname=lists.get(position).getName();
          getAreaList("4",lists.get(position).getAreaId());
        }

        @Override
        public void onStreetStart(int position) {
          did=lists.get(position).getAreaId();
          dname=lists.get(position).getName();
          // Clears the name list so onDistrictSearched appends street names into an empty list;
          // the search is keyed by the district's name, not its id.
          list.clear();
          DistrictSearch districtSearch = new DistrictSearch(mContext);
          DistrictSearchQuery districtSearchQuery = new DistrictSearchQuery();
          districtSearchQuery.setKeywords(lists.get(position).getName());
          districtSearchQuery.setShowBoundary(true);
          districtSearch.setQuery(districtSearchQuery);
          districtSearch.setOnDistrictSearchListener(AddAressActivity.this);//异步查询行政区
          districtSearch.searchDistrictAnsy();

        }

        @Override
        public void onEnsure(int position, String address) {


          // The stored center text is split on commas, element 0 going to latitude and element 1
          // to longitude, so "30.2,120.1" yields latitude 30.2 and longitude 120.1.
          String str=district.get(position).getLat();
          String[] ss=str.split(",");
          streeCode=district.get(position).getAdCode();
          streetName=district.get(position).getName();
          mAddress=address;
          tv_address.setText(address);
          longtude=ss[1];
          latitude=ss[0];
        }
      });
      addressPicker.show();
      break;
      case R.id.btnLogin:
      // Fields are checked in the order name, phone, detail, region, and the first empty one shows
      // its toast and stops; the text is compared untrimmed, so a field of spaces passes.
      if(et_mine_name.getText().toString().equals("")){
        ToastUtils.toast(this,"请输入姓名");
        return;
      }
      if(mine_tel.getText().toString().equals("")){
        ToastUtils.toast(this,"请输入手机号码");
        return;
      }
      if(tv_detail.getText().toString().equals("")){
        ToastUtils.toast(this,"请输入详细地址");
        return;
      }
      if(tv_address.getText().toString().equals("")){
        ToastUtils.toast(this,"请选择所在地区");
        return;
      }

      update();

      break;
    }

  }
  private void update(){

    // Sends the form as POST params; the progress dialog shown before queueing is dismissed in
    // both the success and error listeners.
    StringRequest postRequest = new StringRequest(Request.Method.POST, ADDRESS,
          new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
              try {
                Log.e("Jun",s.toString());
                progressDialog.dismiss();
                HttpResult httpResult = mGson.fromJson(s, HttpResult.class);
                // On success the screen closes and AddressManager reloads its list in onResume;
                // otherwise the server message is shown and the form stays open.
                if (httpResult.isOk()) {
                      finish();
                } else {
                  ToastUtils.toast(mContext, httpResult.getMessage());

                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          },
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
              Log.e("Jun", String.valueOf(volleyError.getMessage()));
              progressDialog.dismiss();
              // Only a connect failure, matched by text in the error message, shows a toast; other
              // errors are only logged.
              if(String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")){
                ToastUtils.toast(mContext, "请检查网络");
              }
            }
          }){ @Override
    protected Map<String, String> getParams() throws AuthFailureError {

      Map<String, String> params = new HashMap<>();
      // Ids and names fall back to empty strings for any level never picked; the detail address is
      // trimmed but name and phone are not.
      params.put("userId", getLoginInfo().getUserId());
      params.put("pid", pid);
      params.put("pname", pname);
      params.put("cid", cid);
      params.put("cname", cname);
      params.put("did", did);
      params.put("dname", dname);
      params.put("streeCode", streeCode);
      params.put("streetName", streetName);
      params.put("address",tv_detail.getText().toString().trim());
      params.put("longitude",longtude);
      params.put("latitude", latitude);
      params.put("contactsName", et_mine_name.getText().toString());
      params.put("contactsTel", mine_tel.getText().toString());
      return params;
    }

    };
    progressDialog.show();
    mQueue.add(postRequest);


  }
  private void getAreaList(final String type,String id) {

    // The URL template's "@@@" takes the level type and "###" the parent id, so type "3" with a
    // province id asks for that province's cities.
    StringRequest sr = new StringRequest(Request.Method.GET, AREA_URL.replace("@@@",type).replace("###",id), new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {

            Log.e("WG", response.toString());
            HttpResult2 httpResult = mGson.fromJson(response, HttpResult2.class);
            if (httpResult.isOk()) {
              // Replaces lists and list entirely, dropping the previous level; the picker
              // callbacks depend on this to index the current level.
              lists.clear();
              List<AddressBeans> gsonList = mGson.fromJson(httpResult.getRes(), new TypeToken<List<AddressBeans>>() {
              }.getType());
              lists.addAll(gsonList);
              list.clear();
              for(int i=0;i<lists.size();i++){

                list.add(i,lists.get(i).getName());
              }
              // 数据回来后回填当前这一级
              if (type.equals("2")) {
                addressPicker.provinceSuccess(list);
              } else if (type.equals("3")) {
                addressPicker.citySuccess(list);
              } else {
                addressPicker.districtSuccess(list);
              }
              hideDialog();


            } else {
              ToastUtils.toast(mContext, httpResult.getMessage());

            }

        } catch (Exception err) {
          err.printStackTrace();
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        Log.e("Jun", String.valueOf(volleyError.getMessage()));
        hideDialog();
        if(String.valueOf(volleyError.getMessage()).contains("java.net.ConnectException: failed to connect to")){
         tip("请检查网络");
        }
      }
    }) {
    };
    request(sr);
  }

  @Override
  public void onDistrictSearched(DistrictResult districtResult) {
    // Reads only the first matched district and turns each of its sub-districts into a
    // DistrictBean whose lat field holds the center point as text.
    if (districtResult.getAMapException().getErrorCode() == AMapException.CODE_AMAP_SUCCESS) {
      district.clear();
      for (int i = 0; i < districtResult.getDistrict().get(0).getSubDistrict().size(); i++) {
        DistrictBean de = new DistrictBean();
        de.setName(districtResult.getDistrict().get(0).getSubDistrict().get(i).getName());
        de.setAdCode(districtResult.getDistrict().get(0).getSubDistrict().get(i).getAdcode());
        de.setLat(districtResult.getDistrict().get(0).getSubDistrict().get(i).getCenter() + "");
        district.add(i, de);
      }
      // Appends street names to list, which onStreetStart cleared just before searching.
      for (int i = 0; i < district.size(); i++) {
        list.add(i, district.get(i).getName());
      }
      // Hands the street names to the picker after a one-second delay rather than immediately.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          addressPicker.streetSuccess(list);
        }
      }, 1000);
    }

  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {

  }
}
