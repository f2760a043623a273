/*
 * Builds an advanced car search filter screen in which twelve grids of tags each set one or more
 * keys of a shared selection map, and each change asks the server again how many cars match.
 * initContent restores a map passed in under "keys" and binds the grids. initFilters then builds
 * tag lists and adapters from that map, and loadCarCount fetches the first count. Adapter
 * callbacks write into filterMap and call loadCarCount, and a sequence number discards stale count
 * replies. Reset clears the map and rebuilds everything, and submit returns the map to the caller
 * under the same "keys" extra.
 */
package com.galtanex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.adapter.TagAdapter;
import com.galtanex.app.adapter.TagCarTypeAdapter;
import com.galtanex.app.adapter.TagColorAdapter;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.SearchCarBean;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.entity.TagCarBean;
import com.galtanex.app.entity.TagColorBean;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.util.JsonUtil;
import com.galtanex.app.util.TagUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 高级筛选页面
 */
public class FilterActivity extends BaseActivity{
    /**
     * One grid per filter group; they are looked up in initContent and must be assigned before
     * initFilters, which sets an adapter on each of them.
     */
    private GridView carTypeGrid;
    private GridView locationGrid;
    private GridView hotTypeGrid;
    private GridView cotyGrid;
    private GridView mileageGrid;
    private GridView displacementGrid;
    private GridView emissionGrid;
    private GridView gearboxGrid;
    private GridView seatGrid;
    private GridView fuelGrid;
    private GridView countryGrid;
    private GridView colorGrid;
    /**
     * Tag lists are rebuilt by each initFilters call from the current filterMap, so after a reset
     * they are built from an empty map.
     */
    private List<TagBean> cotyTags;
    private List<TagBean> mileageTags;
    private List<TagBean> displacementTags;
    private List<TagCarBean> carTypeTags;
    private List<TagBean> locationTags;
    private List<TagBean> hotTypeTags;
    private List<TagBean> emissionTags;
    private List<TagBean> gearboxTags;
    private List<TagBean> seatTags;
    private List<TagBean> fuelTags;
    private List<TagBean> countryTags;
    private List<TagColorBean> colorTags;

    /**
     * Current selections keyed by request parameter name, or for the hot-type group by six flag
     * names such as "newx". The LinkedHashMap keeps insertion order. Because get is overridden, a
     * lookup never returns null: an absent key or a key mapped to null yields a new TagBean, which
     * lets loadCarCount call getTagValue on every key without checks.
     */
    HashMap<String,TagBean> filterMap = new LinkedHashMap<String, TagBean>(){

        // Checks containsKey first so that a key stored with a null value and a missing key both
        // become a fresh TagBean; the returned bean is not put into the map, so lookups do not
        // grow it.
        public TagBean getOrEmpty(Object key){
            if(containsKey(key)){
                TagBean value=super.get(key);
                return value==null?new TagBean():value;
            }else{
                return new TagBean();
            }
        }

        @Override
        public TagBean get(Object key) {
            // Sends every get through getOrEmpty, so even callers holding this object as a plain
            // HashMap or Map receive a TagBean rather than null.
            return getOrEmpty(key);
        }
    };//保存选择的条件

    private TagCarTypeAdapter carTypeAdapter;
    private TagAdapter cotyAdapter;
    private TagAdapter mileageAdapter;
    private TagAdapter displacementAdapter;
    private TagAdapter hotTypeAdapter;
    private TagAdapter locationAdapter;
    private TagAdapter emissionAdapter;
    private TagAdapter gearboxAdapter;
    private TagAdapter seatAdapter;
    private TagAdapter fuelAdapter;
    private TagAdapter countryAdapter;
    private TagColorAdapter colorAdapter;

    private TextView carCountView;
    /**
     * Sequence number of the most recent count request; each loadCarCount increments it, and reply
     * callbacks compare their own number against it.
     */
    private int lastCountRequest;
    private TextView resetView;


    /**
     * Rebuilds all tag lists and adapters from filterMap and attaches them to the grids. It needs
     * the grids already found and must run after any restored selections are in filterMap.
     */
    private void initFilters(){
        carTypeTags = TagUtils.buildCarTagList(this,filterMap,"model",R.array.array_cartype,R.array.array_cartype_tag);
        locationTags = TagUtils.buildTagList(this,filterMap,"location",R.array.array_location,R.array.array_location_tag);
        // The hot-type group has no single parameter key: it is given six separate keys, one per
        // tag, which loadCarCount later reads one by one.
        hotTypeTags = TagUtils.buildTagListByValues(this,filterMap,new String[]{"practice","newx","transfer","sell","worth","nice"},R.array.array_hottype,R.array.array_hottype_tag);
        emissionTags = TagUtils.buildTagList(this,filterMap,"emission_standard",R.array.array_emission,R.array.array_emission_tag);
        gearboxTags = TagUtils.buildTagList(this,filterMap,"gearbox",R.array.array_gearbox,R.array.array_gearbox_tag);
        seatTags = TagUtils.buildTagList(this,filterMap,"seat",R.array.array_seat,R.array.array_seat_tag);
        fuelTags = TagUtils.buildTagList(this,filterMap,"fuel_type",R.array.array_fuel,R.array.array_fuel_tag);
        countryTags = TagUtils.buildTagList(this,filterMap,"country",R.array.array_country,R.array.array_country_tag);
        colorTags = TagUtils.buildColorTagList(this,filterMap,"colour",R.array.array_color,R.array.array_color_tag);
        cotyTags = TagUtils.buildTagList(this,filterMap,"coty",R.array.array_coty,R.array.array_coty_tag);
        mileageTags = TagUtils.buildTagList(this,filterMap,"mileage",R.array.array_mileage,R.array.array_mileage_tag);
        displacementTags = TagUtils.buildTagList(this,filterMap,"displacement",R.array.array_displacement,R.array.array_displacement_tag);

        // Single-choice groups share one pattern: the chosen bean replaces the entry under the
        // group's parameter key, then the count is refreshed. The key used here must match the key
        // loadCarCount reads, or the choice never reaches the request.
        carTypeAdapter = new TagCarTypeAdapter(this,carTypeTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("model",bean);
                loadCarCount();
            }
        };
        locationAdapter = new TagAdapter(this,locationTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("location",bean);
                loadCarCount();
            }
        };
        // Only this adapter passes true. It handles onTagsChanged instead of onTagSelected, which
        // it leaves empty, and the map it reports is merged with putAll, so keys not in that map
        // keep their previous entries.
        hotTypeAdapter = new TagAdapter(this,hotTypeTags,true) {
            @Override
            public void onTagSelected(TagBean bean) {

            }

            @Override
            public void onTagsChanged(HashMap<String, TagBean> items) {
                filterMap.putAll(items);
                loadCarCount();
            }
        };
        emissionAdapter = new TagAdapter(this,emissionTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("emission_standard",bean);
                loadCarCount();
            }
        };
        gearboxAdapter = new TagAdapter(this,gearboxTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("gearbox",bean);
                loadCarCount();
            }
        };
        seatAdapter = new TagAdapter(this,seatTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("seat",bean);
                loadCarCount();
            }
        };
        fuelAdapter = new TagAdapter(this,fuelTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("fuel_type",bean);
                loadCarCount();
            }
        };
        countryAdapter = new TagAdapter(this,countryTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("country",bean);
                loadCarCount();
            }
        };
        colorAdapter = new TagColorAdapter(this,colorTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("colour",bean);
                loadCarCount();
            }
        };
        cotyAdapter = new TagAdapter(this,cotyTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("coty",bean);
                loadCarCount();
            }
        };
        mileageAdapter = new TagAdapter(this,mileageTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("mileage",bean);
                loadCarCount();
            }
        };
        displacementAdapter = new TagAdapter(this,displacementTags,false) {
            @Override
            public void onTagSelected(TagBean bean) {
                filterMap.put("displacement",bean);
                loadCarCount();
            }
        };

        // Attaching adapters last means a reset replaces every grid's adapter with one built on
        // the cleared selections.
        carTypeGrid.setAdapter(carTypeAdapter);
        locationGrid.setAdapter(locationAdapter);
        hotTypeGrid.setAdapter(hotTypeAdapter);
        emissionGrid.setAdapter(emissionAdapter);
        gearboxGrid.setAdapter(gearboxAdapter);
        seatGrid.setAdapter(seatAdapter);
        fuelGrid.setAdapter(fuelAdapter);
        countryGrid.setAdapter(countryAdapter);
        colorGrid.setAdapter(colorAdapter);
        cotyGrid.setAdapter(cotyAdapter);
        mileageGrid.setAdapter(mileageAdapter);
        displacementGrid.setAdapter(displacementAdapter);
    }

    /**
     * Posts a search with every filter as a parameter, only to read the matching record count into
     * carCountView. Keys never set on this screen, such as brand_id, series_id and price, still
     * come from filterMap when they arrived in the restored "keys" extra.
     */
    private void loadCarCount(){
        String url = ApiUrls.SEARCH_CAR_URL;
        Map<String,String> params = RequestParams.getCommonParams();
        params.put("keyword","");
        params.put("city_id", App.getCity().getCityId());
        params.put("brand_id",filterMap.get("brand_id").getTagValue());
        params.put("series_id",filterMap.get("series_id").getTagValue());
        params.put("price",filterMap.get("price").getTagValue());
        params.put("coty",filterMap.get("coty").getTagValue());
        params.put("model",filterMap.get("model").getTagValue());
        params.put("seat",filterMap.get("seat").getTagValue());
        params.put("mileage",filterMap.get("mileage").getTagValue());
        params.put("gearbox",filterMap.get("gearbox").getTagValue());
        params.put("displacement",filterMap.get("displacement").getTagValue());
        params.put("emission_standard",filterMap.get("emission_standard").getTagValue());
        params.put("fuel_type",filterMap.get("fuel_type").getTagValue());
        params.put("colour",filterMap.get("colour").getTagValue());
        params.put("country",filterMap.get("country").getTagValue());
        params.put("location",filterMap.get("location").getTagValue());
        // The six hot-type flags are sent as "1" when their entry has a non-empty tag value and as
        // empty otherwise; for example, an entry under "sell" with value "2" gives sell=1. The map
        // key "newx" is sent as the parameter "new".
        params.put("worth",filterMap.get("worth").getTagValue().length()>0?"1":"");
        params.put("sell",filterMap.get("sell").getTagValue().length()>0?"1":"");
        params.put("new",filterMap.get("newx").getTagValue().length()>0?"1":"");
        params.put("practice",filterMap.get("practice").getTagValue().length()>0?"1":"");
        params.put("nice",filterMap.get("nice").getTagValue().length()>0?"1":"");
        params.put("transfer",filterMap.get("transfer").getTagValue().length()>0?"1":"");
        params.put("order_by","");
        // Page 1 with a page size of 1 is enough, because only the record count in page_info is
        // used from the reply.
        params.put("page","1");
        params.put("page_size","1");
        // Captured as a final copy so the callback can tell whether a newer request was made after
        // this one; with requests 1 and 2 in flight, a late reply to 1 sees lastCountRequest at 2
        // and is dropped.
        final int countRequest = ++lastCountRequest;

        ApiRequester.post(url, params, new ResponseCallback(null,null){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                SearchCarBean result = JsonUtil.fromJson(data, SearchCarBean.class);
                // Only the answer to the latest request is shown, whichever arrives last.
                if (countRequest == lastCountRequest) {
                    carCountView.setText(result.getPage_info().getRecord_count());
                }
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activityfilter;
    }

    @Override
    protected void initContent() {
        super.initContent();
        setTitleText("高级筛选");
        findViewByIdAndListen(R.id.tv_submit,true);
        // Selections passed by the caller are restored before the grids and adapters are built, so
        // initFilters starts from them; the cast expects a map of String to TagBean like the one
        // onClick returns.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // 恢复传入的筛选条件
            if(bundle.containsKey("keys")){
                filterMap.putAll((HashMap) bundle.getSerializable("keys"));
            }
        }
        // All views are looked up before initFilters, which calls setAdapter on every grid.
        carCountView = (TextView) findViewById(R.id.tv_car_count);
        carTypeGrid =(GridView) findViewById(R.id.gv_carType);
        locationGrid =(GridView) findViewById(R.id.gv_location);
        hotTypeGrid =(GridView) findViewById(R.id.gv_hottype);
        emissionGrid =(GridView) findViewById(R.id.gv_emission);
        gearboxGrid =(GridView) findViewById(R.id.gv_gearbox);
        seatGrid =(GridView) findViewById(R.id.gv_seat);
        fuelGrid =(GridView) findViewById(R.id.gv_fuel);
        countryGrid =(GridView) findViewById(R.id.gv_country);
        colorGrid =(GridView) findViewById(R.id.gv_color);
        cotyGrid =(GridView) findViewById(R.id.gv_coty);
        mileageGrid =(GridView) findViewById(R.id.gv_mileage);
        displacementGrid =(GridView) findViewById(R.id.gv_displacement);

        initFilters();
        // Fetches the count for the restored selections, or for no filters when nothing was passed
        // in.
        loadCarCount();
    }

    @Override
    protected View getRightView() {
        // The reset button is created with this activity as its click listener, so its press
        // arrives in onClick below.
        resetView = (TextView) createTextButton("重置",this);
        return resetView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_right://重置
                // Clearing first means initFilters builds every list from an empty map, and
                // loadCarCount then sends each filter with the value of a new TagBean.
                filterMap.clear();
                initFilters();
                loadCarCount();
                break;
            case R.id.tv_submit://保存
                Intent data=new Intent();
                // The whole selection map, including keys only restored from the incoming extra,
                // is returned under "keys", the same name initContent reads, so the caller can
                // pass it back to reopen the screen with these choices.
                data.putExtra( "keys", filterMap);
                setResult(RESULT_OK, data);
                finish();
                break;

        }
    }
}
