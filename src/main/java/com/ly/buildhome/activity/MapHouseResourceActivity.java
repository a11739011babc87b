/*
 * Shows second-hand or rental listings as markers on an AMap map. Filters live in the shared
 * Constant.choseLimitModel, which the three filter panels edit and which this screen resets.
 * getMapVillage posts the map's centre, zoom and filters to the server, and drawMarkers or
 * drawMarker redraws the results. A new request is made when the camera settles above zoom 9, when
 * a location fix arrives, 1000 ms after centring on the saved city, and after mode switches,
 * search or reset.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.HouseListMenuAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.fragment.house.HouseChoseFragment;
import com.ly.buildhome.fragment.house.HousePriceFragment;
import com.ly.buildhome.fragment.house.HouseStyleFragment;
import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.HouseListMenuModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.home.MapHouseModel;
import com.ly.buildhome.model.home.MapVillageModel;
import com.ly.buildhome.model.house.ChoseLimitModel;
import com.ly.buildhome.model.house.HouseConfigPicModel;
import com.ly.buildhome.model.house.SearchHouseModel;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.LocationUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图找房
 */
@ContentView(R.layout.activity_map_house)
public class MapHouseResourceActivity extends BaseActivity {
    /**
     * Menu titles; the order must match listFragment (style, price, filter), because a menu
     * click's position indexes both lists.
     */
    private String[] menuName = new String[]{"房型", "售价", "筛选"};
    @ViewID(R.id.map_view)
    MapView mapView;
    @ViewID(R.id.img_title_more_right)
    ImageView imgBaseRight;
    @ViewID(R.id.rl_fragment_map_house)
    RelativeLayout relativeLayout;
    @ViewID(R.id.rl_more_house_search) //主页搜索是否打开(搜索框)
    RelativeLayout rlSearch;
    @ViewID(R.id.tv_more_house_rent) //中间租房
    TextView tvRent;
    @ViewID(R.id.tv_more_house_used)//中间二手房
    TextView tvUsed;
    /**
     * 租二手图标
     */
    @ViewID(R.id.img_more_house_rent)
    ImageView imgRent;
    @ViewID(R.id.img_more_house_used)
    ImageView imgUsed;
    @ViewID(R.id.ll_house_list_bottom)
    LinearLayout llBottom;
    @ViewID(R.id.map_house_recycler_menu)
    RecyclerView recyclerViewMenu;

    private HouseListMenuAdapter menuAdapter;
    private List<HouseListMenuModel> listMenu = new ArrayList<>();
    private List<BaseFragment> listFragment = new ArrayList<>();
    /**
     * Index of the panel fragment shown last; -1 until the first panel is added, and
     * changeFragment hides this one before showing another.
     */
    private int preIndex = -1;

    /**
     * 0 means second-hand (sent as type "2") and any other value means rental (type "1"); set from
     * the intent and changed by the mode buttons.
     */
    private int isFirstIn = 0; //默认二手房
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    private List<MapHouseModel> listMap = new ArrayList<>();
    private List<MapVillageModel> listVillage = new ArrayList<>();
    /**
     * Last settled camera zoom, starting at 10. Above 13 the response is read as villages;
     * otherwise it is read as area summaries.
     */
    private float scale = 10;//比例尺
    /**
     * Position from the latest location fix (event 3030); a plain marker is added for it after
     * every redraw.
     */
    private LatLng latlng;
    /**
     * City parsed from preferences on the first request and then reused for the "province"
     * parameter.
     */
    private AreaModel areaModel;
    /**
     * Centre of the saved city, set only by initMap; the delayed runnable in initLocationStyle
     * uses it.
     */
    private LatLng currentLatLng;


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Starts each visit with empty filters, because the model is static and shared with the
        // panels.
        Constant.choseLimitModel = new ChoseLimitModel();
        llBottom.setVisibility(View.GONE);
        isFirstIn = getIntent().getIntExtra("is_first_in", 0);
        // MapView needs its onCreate before getMap returns a usable map.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        recyclerViewMenu.setLayoutManager(new FullyGridLayoutManager(this, 3));

        // The fix is delivered later as event 3030 to onMessageEventNormal, not returned here.
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                //开始定位
                LocationUtils.getInstance().startLocation();
            }
        }, R.string.ask_again, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        initData();
    }

    private void initData() {
        listMenu.clear();
        for (int i = 0; i < menuName.length; i++) {
            HouseListMenuModel hlmm = new HouseListMenuModel();
            hlmm.setSelected(false);
            hlmm.setMenuName(menuName[i]);
            listMenu.add(hlmm);
        }
        menuAdapter = new HouseListMenuAdapter(this, listMenu);
        recyclerViewMenu.setAdapter(menuAdapter);
        recyclerViewMenu.setNestedScrollingEnabled(false);
        menuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Exactly one menu can be selected. Tapping the selected one closes the panel, and
                // tapping another opens the panel and deselects the rest.
                for (int k = 0; k < listMenu.size(); k++) {
                    if (position == k) {
                        if (listMenu.get(k).isSelected) {
                            listMenu.get(k).setSelected(false);
                            llBottom.setVisibility(View.GONE);
                            relativeLayout.setVisibility(View.GONE);
                        } else {
                            relativeLayout.setVisibility(View.VISIBLE);
                            llBottom.setVisibility(View.VISIBLE);
                            listMenu.get(k).setSelected(true);
                        }
                        // Called for the tapped item only, with its new state, so the shown
                        // fragment follows the menu.
                        changeFragment(position, listMenu.get(k).isSelected);
                    } else {
                        listMenu.get(k).setSelected(false);
                    }
                }
                menuAdapter.notifyDataSetChanged();
            }
        });

        // The style panel gets true only in rental mode (isFirstIn == 1), while the price panel
        // takes the raw mode value.
        listFragment.add(HouseStyleFragment.getInstance(isFirstIn == 1 ? true : false));
        listFragment.add(HousePriceFragment.getInstance(isFirstIn));
        listFragment.add(new HouseChoseFragment());

        // initLocationStyle must run before initMap, which can call it again when no city is saved
        // and so post the delayed runnable and set the camera listener a second time.
        initLocationStyle();
        initMap();

    }

    private void initMap() {
        String temp = PerfHelper.getStringData("current_city");
        // With a saved city the map centres on it and fetches after 1000 ms, which gives the
        // layout time to give the view a size for the centre calculation in getMapVillage.
        if (!TextUtils.isEmpty(temp)) {
            try {
                AreaModel areaModel = JsonUtils.jsonToObject(temp, AreaModel.class);
                currentLatLng = new LatLng(Double.parseDouble(areaModel.getLat()), Double.parseDouble(areaModel.getLng()));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
                aMap.addMarker(new MarkerOptions().position(currentLatLng));
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMapVillage();
                    }
                }, 1000);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        } else {
            initLocationStyle();
        }
    }

    private void getMapVillage() {
        Map<String, String> params = new HashMap<>();
        // Centre in pixels: the view's position plus half its size. For example, a view at x 0 and
        // 1080 wide gives x = 540, which projection turns into the latitude and longitude sent.
        int left = mapView.getLeft();
        int top = mapView.getTop();
        int right = mapView.getRight();
        int bottom = mapView.getBottom();
        int x = (int) (mapView.getX() + (right - left) / 2);
        int y = (int) (mapView.getY() + (bottom - top) / 2);
        Projection projection = aMap.getProjection();
        LatLng pt = projection.fromScreenLocation(new Point(x, y));
        params.put("lat",  pt.latitude + "");
        params.put("lng", pt.longitude + "");
        // Never sends less than 10; zoom 9.5 becomes "10", while 12.3 is sent as "12.3".
        params.put("scale", scale < 10 ? "10" : scale + "");
        params.put("type", isFirstIn == 0 ? "2" : "1");
        params.put("floorType", Constant.choseLimitModel.getFloorType()); //楼层类型
        // A floor type of "0" means a custom range, so the min and max floors are sent only then;
        // the same rule applies to room type and price type below.
        if (Constant.choseLimitModel.getFloorType().equals("0")) {
            params.put("min_floor", Constant.choseLimitModel.getMin_floor()); //最小楼层
            params.put("max_floor", Constant.choseLimitModel.getMax_floor()); //最大楼层
        }

        params.put("houseRoomType", Constant.choseLimitModel.getHouseRoomType()); //户型类型
        if (Constant.choseLimitModel.getHouseRoomType().equals("0")) {
            params.put("houseRoom", Constant.choseLimitModel.getHouseRoom()); //房间几室
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getHouse_type())) {
            params.put("house_type", Constant.choseLimitModel.getHouse_type()); //房间类型
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getPayment_type())) {
            params.put("payment_type", Constant.choseLimitModel.getPayment_type()); //支付方式
        }
        params.put("moneyType", Constant.choseLimitModel.getMoneyType()); //价格类型
        if (Constant.choseLimitModel.getMoneyType().equals("0")) {
            params.put("min_money", Constant.choseLimitModel.getMin_money()); //最小租||售金额
            params.put("max_money", Constant.choseLimitModel.getMax_money()); //最大租||售金额
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getHouse_orientation_id())) {
            params.put("house_orientation_id", Constant.choseLimitModel.getHouse_orientation_id()); //朝向
        }
        // isFurniture is evaluated twice here, and the empty string it returns when no furniture
        // options exist leaves the key out.
        if (!TextUtils.isEmpty(isFurniture())) {
            params.put("furniture", isFurniture());
        }

        String temp = PerfHelper.getStringData("current_city");
        // The saved city is parsed once and kept in the field. If parsing fails, the field stays
        // null and "province" is left out, with another parse attempt on the next call.
        if (areaModel == null) {
            try {
                areaModel = JsonUtils.jsonToObject(temp, AreaModel.class);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        if (areaModel != null) {
            params.put("province",  areaModel.getId()); //城市
        }
        OkHttpUtils.post().url(HostAddress.GET_MAP_VILLAGE)
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // The map is cleared before the result code is checked, so a failed or unparsable
                // response leaves the map empty, including the location markers.
                aMap.clear();
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String lists = jsonObject.getString("data");
                        // 缩放级别大于13时显示小区，否则显示区域汇总
                        if (scale > 13) {
                            listVillage = JsonUtils.jsonToArray(lists, MapVillageModel.class);
                            drawMarker(listVillage);
                        } else {
                            listMap = JsonUtils.jsonToArray(lists, MapHouseModel.class);
                            drawMarkers(listMap);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });
    }

    /**
     * Builds a JSON list of the ids of checked furniture options only. It returns "" when the
     * model has no options, and if options exist but none is checked the serialized empty list is
     * returned.
     */
    private String isFurniture() {
        String furniture = "";
        if (Constant.choseLimitModel.getFurniture().size() > 0) {
            List<SearchHouseModel> listTemp = new ArrayList<>();
            // Only the id is copied into SearchHouseModel, so the JSON carries ids and not names
            // or pictures.
            for (HouseConfigPicModel choseModel : Constant.choseLimitModel.getFurniture()) {
                if (choseModel.isClicked()) {
                    SearchHouseModel shm = new SearchHouseModel();
                    shm.setId(choseModel.getId());
                    listTemp.add(shm);
                }
            }
            try {
                furniture = JsonUtils.objectToJson(listTemp);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        return furniture;

    }


    /**
     * 关闭定位蓝点，延迟移动视角并添加标记，监听地图缩放变化
     */
    private void initLocationStyle() {
        // Hides the blue dot and turns off the map's own location; the position is shown instead
        // by plain markers from latlng.
        aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        // The 500 ms delay lets initMap set currentLatLng first when a city is saved, since
        // initMap runs after this method.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
                    aMap.addMarker(new MarkerOptions().position(currentLatLng));
                }
                if (latlng != null) {
                    aMap.addMarker(new MarkerOptions().position(latlng));
                }
            }
        }, 500);


        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The settled zoom becomes the new scale. Above 9 the map refetches for the new
                // view, and at 9 or below it is cleared; for example, zooming out to 8 removes
                // every marker and makes no request.
                scale = cameraPosition.zoom;
                if (scale > 9) {
                    getMapVillage();
                } else {
                    aMap.clear();
                }
            }
        });


    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        switch (event.code) {
            // Event 3030 carries an AMapLocation from the location utility; the fix is kept for
            // its marker, and the map refetches.
            case 3030:
                AMapLocation aMapLocation = (AMapLocation) event.object;
                latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                getMapVillage();
                break;
            default:
                break;
        }
    }


    /**
     * marker点击事件
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {

            // Only village markers (zoom above 13) open the village page. The marker title
            // holds the village id. Returning true consumes the click in every case, so
            // area-summary markers do nothing.
            if (scale > 13) {
                Intent intent = new Intent(MapHouseResourceActivity.this, VillageHouseActivity.class);
                intent.putExtra("is_first_in", isFirstIn);
                intent.putExtra("village_id", marker.getTitle());
                startActivity(intent);
            }
            return true;
        }
    };

    /**
     * 在地图上添加marker
     *
     * @param listMap
     */
    public void drawMarkers(List<MapHouseModel> listMap) {
        // Each area becomes a marker drawn from the inflated layout, showing the region name and
        // house count, with the area id as its title.
        if (listMap.size() > 0) {
            for (MapHouseModel mapHouseModel : listMap) {
                View view = getLayoutInflater().inflate(R.layout.marker_amap_layout, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_map_marker);
                textView.setText(mapHouseModel.getRegion_name() + "\n" + mapHouseModel.getHouse_counts() + "套");
                try {
                    // A coordinate that will not parse throws inside the try, so only that marker
                    // is skipped and the loop goes on.
                    LatLng latLng = new LatLng(Double.parseDouble(mapHouseModel.getLatitudes()), Double.parseDouble(mapHouseModel.getLongitudes()));
                    aMap.addMarker(new MarkerOptions().title(mapHouseModel.getArea_id()).position(latLng)
                            .icon(BitmapDescriptorFactory.fromView(view)).draggable(true));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The click listener is attached only when at least one marker was drawn.
            aMap.setOnMarkerClickListener(markerClickListener);
        }
        // Adds the user's position back, because onResponse cleared the map before drawing.
        if (latlng!=null){
            aMap.addMarker(new MarkerOptions().position(latlng));
        }
    }

    /**
     * Same as drawMarkers but for villages; the title holds the village id that
     * markerClickListener puts in the intent.
     */
    public void drawMarker(List<MapVillageModel> listMap) {
        if (listMap.size() > 0) {
            for (MapVillageModel villageModel : listMap) {
                View view = getLayoutInflater().inflate(R.layout.marker_amap_layout, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_map_marker);
                textView.setText(villageModel.getVillage_name() + "\n" + villageModel.getHouse_count() + "套");
                try {
                    LatLng latLng = new LatLng(Double.parseDouble(villageModel.getLatitude()), Double.parseDouble(villageModel.getLongitude()));
                    aMap.addMarker(new MarkerOptions().title(villageModel.getId()).position(latLng)
                            .icon(BitmapDescriptorFactory.fromView(view)).draggable(true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            aMap.setOnMarkerClickListener(markerClickListener);
        }else {
            // No villages: zoom out to level 4. When the camera settles at 4, which is not above
            // 9, the camera listener clears the map instead of fetching.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(4));
        }
        if (latlng!=null){
            aMap.addMarker(new MarkerOptions().position(latlng));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates when the screen is no longer visible; a later fix would otherwise
        // trigger another request.
        aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        LocationUtils.getInstance().stopLocation();
    }

    /**
     * The mode travels as a sticky 3000 for filter panels not made yet; it must not reach the
     * panels of a later list once this screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView must be destroyed with the activity to free the map's resources.
        mapView.onDestroy();
        MessageEvent mode = EventBus.getDefault().getStickyEvent(MessageEvent.class);
        if (mode != null && mode.code == 3000) {
            EventBus.getDefault().removeStickyEvent(mode);
        }
    }

    /**
     * Panels share one container, and the whole panel is hidden by hiding relativeLayout, not by
     * removing the fragment. Example: tap 0 adds 0; tap 2 hides 0 and adds 2; tapping 2 again runs
     * hide 2 then show 2 while the container is hidden.
     */
    private void changeFragment(int position, boolean isShow) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!listFragment.get(position).isAdded()) {
            // The first panel opened has no previous panel to hide, because preIndex is still -1.
            if (preIndex == -1 && isShow) {
                transaction.add(R.id.rl_fragment_map_house, listFragment.get(position)).commit();
            } else {
                transaction.hide(listFragment.get(preIndex)).add(R.id.rl_fragment_map_house, listFragment.get(position)).commit();
            }
        } else {
            transaction.hide(listFragment.get(preIndex)).show(listFragment.get(position)).commit();
        }
        preIndex = position;
        // Marks the current panel as visible to the user through the fragment's visibility hint.
        listFragment.get(preIndex).setUserVisibleHint(true);
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        rlSearch.setVisibility(View.GONE);
        imgBaseRight.setImageResource(R.mipmap.img_map_house_list); //图片右边图片

        // The selected mode gets white text and its indicator icon, and the other mode gets black
        // text.
        if (isFirstIn == 0) { //isFirstIn  0为二手房
            tvRent.setTextColor(getResources().getColor(R.color.color_black));
            tvUsed.setTextColor(getResources().getColor(R.color.color_white));
            imgUsed.setVisibility(View.VISIBLE);
            imgRent.setVisibility(View.INVISIBLE);
        } else {
            tvUsed.setTextColor(getResources().getColor(R.color.color_black));
            tvRent.setTextColor(getResources().getColor(R.color.color_white));
            imgRent.setVisibility(View.VISIBLE);
            imgUsed.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.rl_more_house_left:
                finish();
                break;
            // Switching mode clears filters, renames the price menu to rent or sale, posts the
            // mode as sticky event 3000 for the panels, and refetches.
            case R.id.ll_more_house_rent: //租房
                Constant.choseLimitModel = new ChoseLimitModel();
                isFirstIn = 1;
                listMenu.get(1).setMenuName("租金");
                menuAdapter.notifyDataSetChanged();
                MessageEvent message = new MessageEvent(3000, "", isFirstIn);
                EventBus.getDefault().postSticky(message);
                intBaseTitle();
                getMapVillage();
                break;
            case R.id.ll_more_house_used: //二手房
                Constant.choseLimitModel = new ChoseLimitModel();
                isFirstIn = 0;
                listMenu.get(1).setMenuName("售价");
                menuAdapter.notifyDataSetChanged();
                MessageEvent messageEvent = new MessageEvent(3000, "", isFirstIn);
                EventBus.getDefault().postSticky(messageEvent);
                intBaseTitle();
                getMapVillage();
                break;
            // Opens the list view in the same mode and closes this map screen.
            case R.id.rl_more_house_right:
                Intent intent = new Intent(this, MoreHouseResourceActivity.class);
                intent.putExtra("is_first_in", isFirstIn);
                startActivity(intent);
                finish();
                break;
            // Applies the current filters: the panel closes, the map refetches and all menus are
            // deselected.
            case R.id.tv_house_list_search:
                llBottom.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
                getMapVillage();
                for (int k = 0; k < listMenu.size(); k++) {
                    listMenu.get(k).setSelected(false);
                }
                menuAdapter.notifyDataSetChanged();
                break;
            // Reset creates a new filter model first, so the request that follows carries no
            // filters.
            case R.id.tv_search_rest: //重置
                Constant.choseLimitModel = new ChoseLimitModel();
                llBottom.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
                getMapVillage();
                for (int k = 0; k < listMenu.size(); k++) {
                    listMenu.get(k).setSelected(false);
                }
                menuAdapter.notifyDataSetChanged();
                break;
        }
    }

}
