/*
 * Builds the home screen: a rotating image banner, three goods-type tabs backed by TypeFragment
 * pages, four model buttons sharing one preview image, and a button that opens FastIssueActivity.
 * onCreateView inflates the layout and initView wires every view. Each onResume then sends two GET
 * StringRequests through Volley. Their callbacks fill mList, which feeds the banner, and lists,
 * which onClick reads by index to swap the preview; both parse with the inherited mGson instance.
 */
package com.rennovia.collectscrap.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.github.obsessive.library.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.rennovia.collectscrap.BaseFragment;
import com.rennovia.collectscrap.Constants;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.adapter.BannerHolder;
import com.rennovia.collectscrap.adapter.TypeChangeAdapter;
import com.rennovia.collectscrap.bean.HttpResult2;
import com.rennovia.collectscrap.bean.ModelBean;
import com.rennovia.collectscrap.issue.FastIssueActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener,Constants {
    /**
     * Delay in milliseconds between automatic banner page turns, used when the banner is built and
     * again when turning restarts in onResume.
     */
    private static final int  BINNER_DURATION = 4000;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        initView(view);
        return view;
    }

    private ImageView   ms_1,ms_2,ms_3,ms_4;
    private ImageView   img_ms;
    private ImageView   fast;
    /**
     * Must run before any response arrives, since both request callbacks write into img_ms and the
     * banner. Registers this fragment as click listener for the four model buttons and the fast
     * button, and builds the tabs.
     */
    private void initView(View view) {

        ms_1 = view.findViewById(R.id.ms_1);
        ms_2 = view.findViewById(R.id.ms_2);
        ms_3= view.findViewById(R.id.ms_3);
        ms_4 = view.findViewById(R.id.ms_4);
        img_ms =view.findViewById(R.id.img_ms);
        ms_1.setOnClickListener(this);
        ms_2.setOnClickListener(this);
        ms_3.setOnClickListener(this);
        ms_4.setOnClickListener(this);
      mTabLayout = view.findViewById(R.id.tabLayout);
       mViewPager = view.findViewById(R.id.viewPager);
       fast = view.findViewById(R.id.fast);
        titles =new ArrayList<>();
        list =new ArrayList<>();
        titles.add("称重旧货");
        titles.add("废旧家电");
        titles.add("大型机械");
       // One TypeFragment per tab; i runs from 1 to 3, so the goodsType arguments are "1", "2" and
       // "3", paired with the three titles by position.
       for(int i=1;i<=3;i++) {
           TypeFragment fragment1 = new TypeFragment();
           Bundle arguments = new Bundle();
           arguments.putString("goodsType", i + "");
           fragment1.setArguments(arguments);
           list.add(fragment1);

       }



        mAdapter = new TypeChangeAdapter(getActivity().getSupportFragmentManager(), titles, list);


        // A limit of titles.size(), here 3, keeps every tab page alive while swiping instead of
        // recreating it.
        mViewPager.setOffscreenPageLimit(titles.size());
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);




        banner = (ConvenientBanner) view.findViewById(R.id.banner);
        fast.setOnClickListener(this);

    }
    private  ViewPager mViewPager;
    private TabLayout mTabLayout;

    private TypeChangeAdapter mAdapter;
    private List<String>  titles;
    private  List<Fragment> list;
    /**
     * Restarts auto-turning only when an earlier banner response already filled mList; on the
     * first resume the list is empty and turning starts from initBinner instead. Both requests are
     * sent again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (banner != null && mList.size() > 0) {
            banner.startTurning(BINNER_DURATION);
        }

        requestImage();
        reQuestModel();
    }

    @Override
    public void onClick(View v) {
        // Each model button shows its selected drawable, resets the other three to their _n
        // variant, and loads the ModelBean at index 0 to 3 into img_ms only if lists is long
        // enough; with two models loaded, tapping ms_3 changes the backgrounds but leaves the
        // preview unchanged.
        switch (v.getId()){//商品类型
            case R.id.ms_1:
                ms_1.setBackgroundResource(R.drawable.ms_1);
                ms_2.setBackgroundResource(R.drawable.ms_2_n);
                ms_3.setBackgroundResource(R.drawable.ms_3_n);
                ms_4.setBackgroundResource(R.drawable.ms_4_n);
                if(lists.size()>0){
                    Glide.with(getActivity()).load(lists.get(0).getModelImg()).asBitmap().into(img_ms);

                }
                    break;
            case R.id.ms_2:
                ms_1.setBackgroundResource(R.drawable.ms_1_n);
                ms_2.setBackgroundResource(R.drawable.ms_2);
                ms_3.setBackgroundResource(R.drawable.ms_3_n);
                ms_4.setBackgroundResource(R.drawable.ms_4_n);
                if(lists.size()>=2) {
                    Glide.with(getActivity()).load(lists.get(1).getModelImg()).asBitmap().into(img_ms);
                }
                break;
            case R.id.ms_3:
                ms_1.setBackgroundResource(R.drawable.ms_1_n);
                ms_2.setBackgroundResource(R.drawable.ms_2_n);
                ms_3.setBackgroundResource(R.drawable.ms_3);
                ms_4.setBackgroundResource(R.drawable.ms_4_n);
                if(lists.size()>=3) {
                    Glide.with(getActivity()).load(lists.get(2).getModelImg()).asBitmap().into(img_ms);
                }
                break;
            case R.id.ms_4:
                ms_1.setBackgroundResource(R.drawable.ms_1_n);
                ms_2.setBackgroundResource(R.drawable.ms_2_n);
                ms_3.setBackgroundResource(R.drawable.ms_3_n);
                ms_4.setBackgroundResource(R.drawable.ms_4);
                if(lists.size()>=4) {
                    Glide.with(getActivity()).load(lists.get(3).getModelImg()).asBitmap().into(img_ms);
                }
                break;
            case R.id.fast:

                readGo(FastIssueActivity.class);
                break;
        }
    }

    private ConvenientBanner         banner;
    /**
     * Banner image URLs, cleared and refilled by each successful requestImage response and passed
     * to the banner as its page data.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Model previews from reQuestModel; replaced as a whole on each successful response and read
     * by onClick by index.
     */
    private List<ModelBean>lists= new ArrayList<>();

    /**
     * Configures the banner in one chain: two indicator drawables, auto-turn every BINNER_DURATION
     * ms, one BannerHolder per URL in list, and manual swiping on. Does nothing while banner is
     * still null.
     */
    private void initBinner(List<String> list) {
        if (banner != null) {
            banner.setPageIndicator(new int[]{R.drawable.shape_lunbo_kong_color, R.drawable.shape_lunbo_main_color})
                    .startTurning(BINNER_DURATION)
                    .setPages(new CBViewHolderCreator<BannerHolder>() {
                        @Override public BannerHolder createHolder() {
                            return new BannerHolder();
                        }
                    }, list)
                    .setManualPageable(true);
        }
    }

    /**
     * Fetches banner images by GET from Sowing_Map. The body is read twice: Gson into HttpResult2
     * for the ok flag and message, then org.json for the "res" array, taking each element's
     * "imgUrl" string in order.
     */
    private void requestImage() {
        StringRequest request = new StringRequest(Request.Method.GET, Sowing_Map, new Response.Listener<String>() {
            @Override public void onResponse(String string) {

                try {
                    Log.e("WG",string.toString());
                    HttpResult2 response = mGson.fromJson(string, HttpResult2.class);

                    if (!response.isOk()) {
                        ToastUtils.toast(mContext, response.getMessage());
                    } else {
                        mList.clear();
                        JSONObject object = new JSONObject(string);
                        JSONArray array = object.getJSONArray("res");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.getJSONObject(i);
                            mList.add(object1.getString("imgUrl"));
                        }
                        initBinner(mList);
                        hideDialog();

                    }

                } catch (Exception e) {
                    // Parse failures, such as a missing "res" array or "imgUrl" key, are only
                    // printed; mList may then hold only the URLs read before the failure, and the
                    // banner is not rebuilt.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {

                Log.e("Jun",String.valueOf(error.getMessage()));

                hideDialog();
                // String.valueOf turns a null message into the text "null", so this check cannot
                // throw; the network tip shows only for messages containing that connect-failure
                // text.
                if(String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")){
                    tip("请检查网络");
                }
            }
        }){


        };
        request(request);
    }


    /**
     * 获取预览图接口
     */
    private void reQuestModel() {
        // Fetches model previews by GET from QueryTransModels, deserializes the result's res
        // payload into a List of ModelBean through a TypeToken, and shows the first model's image
        // in img_ms.
        StringRequest request = new StringRequest(Request.Method.GET, QueryTransModels, new Response.Listener<String>() {
            @Override public void onResponse(String string) {

                try {
                    Log.e("WG",string.toString());
                    HttpResult2 response = mGson.fromJson(string, HttpResult2.class);

                    if (!response.isOk()) {
                        ToastUtils.toast(mContext, response.getMessage());
                    } else {
                         lists = mGson.fromJson(response.getRes(), new TypeToken<List<ModelBean>>() {
                        }.getType());
                        Glide.with(getActivity()).load(lists.get(0).getModelImg()).asBitmap().into(img_ms);

                        hideDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {

                Log.e("Jun",String.valueOf(error.getMessage()));

                hideDialog();
                if(String.valueOf(error.getMessage()).contains("java.net.ConnectException: failed to connect to")){
                    tip("请检查网络");
                }
            }
        }){


        };

        request(request);
    }

}
