// Stand-in for AMap search's DistrictSearch: answers a district's streets from /stub-data.json on the class path.
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class DistrictSearch {
    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AMap's DistrictSearch, which queries the AMap web service off the caller's thread,
     * this stub reads /stub-data.json synchronously where it is called and only posts the listener
     * call to the main looper.
     */
    public void searchDistrictAnsy() {
        final DistrictResult result = search(query.keywords);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDistrictSearched(result);
            }
        });
    }

    private static DistrictResult search(String name) {
        ArrayList<DistrictItem> found = new ArrayList<>();
        try (InputStream in = DistrictSearch.class.getResourceAsStream("/stub-data.json")) {
            JSONArray areas = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("areas");
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.getJSONObject(i);
                if (!area.getString("type").equals("4") || !area.getString("name").equals(name)) continue;
                DistrictItem district = new DistrictItem(area.getString("name"), area.getString("areaId"), null);
                JSONArray streets = area.getJSONArray("streets");
                for (int j = 0; j < streets.length(); j++) {
                    JSONObject s = streets.getJSONObject(j);
                    district.getSubDistrict().add(new DistrictItem(s.getString("name"), s.getString("adcode"),
                            new LatLonPoint(s.getDouble("lat"), s.getDouble("lon"))));
                }
                found.add(district);
            }
        } catch (Exception e) {
            Log.e("DistrictSearch", String.valueOf(e.getMessage()));
        }
        if (found.isEmpty()) {
            return new DistrictResult(new AMapException(AMapException.CODE_NOT_FOUND, "未找到该行政区"), found);
        }
        return new DistrictResult(new AMapException(AMapException.CODE_AMAP_SUCCESS, "success"), found);
    }
}
