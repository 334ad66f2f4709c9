/*
 * Lets the user pick a province, city and district from three linked roll pickers fed by the
 * bundled address.json, and on confirm returns them joined as one string. onCreate must run
 * initView, initData and initEvent in that order, because the pickers are only assigned while the
 * base window builds the content view, and initData fills them. Choosing a province resets the
 * city picker to that province's cities and then the district picker to the first city's
 * districts, so province, city and district always name one consistent path through the JSON.
 */
package cn.lorvebex.dfusionlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.ui.base.BaseView;
import cn.lorvebex.dfusionlibrary.ui.base.BaseViewBottomWindow;
import cn.lorvebex.dfusionlibrary.ui.window.rollpicker.RollPickerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * 地址选择：从 assets/address.json（省 -> 市 -> 区列表）选择省、市、区，确定时返回 RESULT_PLACE（"省 市 区"）
 */
public class AddressActivity extends BaseViewBottomWindow<String, BaseView<String>> {

    private static final String INTENT_TITLE = "INTENT_TITLE";
    private static final String INTENT_COLOR = "INTENT_COLOR";

    public static final String RESULT_PLACE = "RESULT_PLACE";

    private JSONObject address;
    private RollPickerView vProvince;
    private RollPickerView vCity;
    private RollPickerView vDistrict;
    private String province, city, district;

    /**
     * @param color 标题颜色
     */
    public static void show(Activity activity, String title, int color, int requestCode) {
        // The title colour travels as an int extra. initView falls back to Color.BLACK when it is
        // missing.
        activity.startActivityForResult(new Intent(activity, AddressActivity.class)
                .putExtra(INTENT_TITLE, title)
                .putExtra(INTENT_COLOR, color), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate does not call these itself. This is the order that lets initData find
        // the pickers that initView created.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        vTitle.setTextColor(getIntent().getIntExtra(INTENT_COLOR, Color.BLACK));
    }

    @Override
    public void initData() {
        super.initData();
        try (InputStream in = getAssets().open("address.json")) {
            // A Scanner with the "\A" delimiter treats the whole stream as one token, so next()
            // returns the entire file as a single string.
            address = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            // A missing or malformed asset is rethrown unchecked, so the window fails during
            // creation instead of opening with empty pickers.
            throw new IllegalStateException(e);
        }
        List<String> provinces = keys(address);
        vProvince.setData(provinces);
        // Requires at least one province. Selecting it sets province, city and district before any
        // listener has fired, so confirming right away still returns a full place.
        selectProvince(provinces.get(0));
    }

    @Override
    public void initEvent() {
        super.initEvent();
        vProvince.setOnSelectListener(new RollPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectProvince(text);
            }
        });
        vCity.setOnSelectListener(new RollPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectCity(text);
            }
        });
        vDistrict.setOnSelectListener(new RollPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Only the district is stored here, because a district change has no pickers below
                // it to refresh.
                district = text;
            }
        });
    }

    /**
     * 选中省，市列表换成该省的市并选中第一个
     */
    private void selectProvince(String name) {
        province = name;
        // The province field is set before selectCity runs, because selectCity looks up the city
        // under the current province.
        List<String> cities = keys(address.optJSONObject(province));
        vCity.setData(cities);
        selectCity(cities.get(0));
    }

    /**
     * 选中市，区列表换成该市的区并选中第一个
     */
    private void selectCity(String name) {
        city = name;
        JSONArray array = address.optJSONObject(province).optJSONArray(city);
        List<String> districts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            districts.add(array.optString(i));
        }
        vDistrict.setData(districts);
        // Sets the first district directly, since filling the picker does not go through the
        // select listener shown here.
        district = districts.get(0);
    }

    /**
     * Returns the keys in the order the JSONObject iterator yields them, which is the order shown
     * in the pickers.
     */
    private static List<String> keys(JSONObject object) {
        List<String> list = new ArrayList<>();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    @Override
    protected void setResult() {
        intent = new Intent();
        // With a province A, city B and district C the result is "A B C", separated by single
        // spaces.
        intent.putExtra(RESULT_PLACE, province + " " + city + " " + district);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected BaseView<String> createView() {
        return new BaseView<String>(context, getResources()) {
            @Override
            public View createView(LayoutInflater inflater) {
                convertView = inflater.inflate(R.layout.window_address, null);
                // These fields are assigned only while the base class inflates the content view
                // inside initView.
                vProvince = findViewById(R.id.address_province);
                vCity = findViewById(R.id.address_city);
                vDistrict = findViewById(R.id.address_district);
                return convertView;
            }

            @Override
            public void bindView(String data) {
            }
        };
    }

    @Override
    public String getTitleName() {
        return getIntent().getStringExtra(INTENT_TITLE);
    }

    @Override
    public String getForwardName() {
        // A null return keeps the layout's default button text.
        return null;
    }

    @Override
    public String getReturnName() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
