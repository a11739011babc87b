/*
 * Drives a form that creates a rental listing or, once a house object arrives by event, edits an
 * existing one. Button-grid choices (rent type, house type, orientation, pay option, lease term,
 * furniture) are written to string fields by their click handlers. Text inputs are copied into
 * fields by the shared delayRun runnable, 500 ms after typing pauses. canPublish scores those
 * fields against a total of 19, which drives the progress view, and decides whether publishing may
 * go ahead. Publishing uploads the picked images, then posts all fields with the resulting URLs to
 * the release endpoint and finishes the activity on success.
 */
package com.ly.buildhome.fragment.house;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.config.GalleryConfig;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.mivovel.ui.view.pickerview.adapter.ArrayWheelAdapter;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.ChoseTrafficLineActivity;
import com.ly.buildhome.activity.ChoseVillageActivity;
import com.ly.buildhome.adapter.house.HouseConfigPicAdapter;
import com.ly.buildhome.adapter.house.HouseTypeAdapter;
import com.ly.buildhome.adapter.mine.FeedQuestionAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.CompletedView;
import com.ly.buildhome.componet.popup.CommonPopupWindow;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.joggle.GwOnItemClicklistener;
import com.ly.buildhome.model.ChoseModel;
import com.ly.buildhome.model.IDModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.model.house.HouseConfigPicModel;
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.GlideImageLoader;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.NoDoubleClickListener;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.UploadImageUtil;
import com.ly.imagebase.ImageConfig;
import com.ly.imagebase.ImageSelector;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * @describe 发布租房
 */

@ContentView(R.layout.fragment_publish_rent_house)
public class PublishRentHouseFragment extends BaseFragment implements View.OnClickListener, CommonPopupWindow.ViewInterface {
    /**
     * Picker settings. imageConfig is built once for a new listing and reads paths from list.
     * imageConfigUpdate is rebuilt on each add tap while editing and points at listUpdate instead.
     * Both allow up to 15 picks, show the camera and use request code 1003.
     */
    private ImageConfig imageConfig, imageConfigUpdate;
    /**
     * Image paths shown in the upload grid and handed to the uploader on publish. While editing it
     * also holds the existing banner URLs, which publishRentHouse recognises by their "http"
     * prefix.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * In edit mode, initEventAndData and setValue replace this with the house's banner list, cast
     * to ArrayList.
     */
    private ArrayList<String> listUpdate = new ArrayList<>();  //编辑房源时用

    @ViewID(R.id.fragment_publish_house_recycler_upload_img)
    RecyclerView recyclerUploadImg;
    @ViewID(R.id.et_house_rent_title)
    EditText etPublishTitle;
    @ViewID(R.id.recycler_publish_rent_type)
    RecyclerView recyclerRentType;
    @ViewID(R.id.publish_house_style_house_type)
    RecyclerView recyclerHouseType;
    @ViewID(R.id.tv_jump_to_chose_village)
    TextView tvVillage;
    @ViewID(R.id.et_house_rent_area)
    EditText etPublishArea;
    @ViewID(R.id.et_house_rent_room)
    EditText etPublishRoom;
    @ViewID(R.id.et_house_rent_hall)
    EditText etPublishHall;
    @ViewID(R.id.et_house_rent_toilet)
    EditText etPublishToilet;
    @ViewID(R.id.et_house_rent_kitchen)
    EditText etPublishKitchen;
    @ViewID(R.id.et_house_rent_current_floor)
    EditText etCurrentFloor;
    @ViewID(R.id.et_house_rent_max_floor)
    EditText etMaxFloor;
    @ViewID(R.id.house_chose_recycler_orientation)
    RecyclerView recyclerHouseOrientation;
    @ViewID(R.id.house_chose_recycler_config)
    RecyclerView recyclerHouseConfig;
    @ViewID(R.id.tv_publish_rent_k_fq)
    TextView tvKFq;
    @ViewID(R.id.tv_publish_rent_no_fq)
    TextView tvNoFq;
    @ViewID(R.id.et_house_rent_price)
    EditText etRentPrice;
    @ViewID(R.id.tv_publish_rent_train)
    TextView tvTrain;
    @ViewID(R.id.tv_house_renovation_type)
    TextView tvRenovationType;
    @ViewID(R.id.rent_publish_completed_view)
    CompletedView completedView;
    @ViewID(R.id.ll_publish_rent)
    LinearLayout llBase;
    @ViewID(R.id.publish_house_rent_pay_recycler)
    RecyclerView recyclerRentPay;
    @ViewID(R.id.publish_house_rent_time_recycler)
    RecyclerView recyclerRentTime;

    /**
     * Adapter for the image grid. It is given list and must be refreshed with refreshAdapter
     * whenever list changes or is reassigned.
     */
    private FeedQuestionAdapter adapter;
    /**
     * Rows for the single-choice grids. Four lists are built from the string arrays below;
     * listOrientation comes from the server.
     */
    private List<ChoseModel> listRent, listHouseType, listOrientation, listRentPay, listRentTime;
    /**
     * Furniture options from the server. Any number may be marked at once, and canPublish turns
     * the marked ids into furniture.
     */
    private List<HouseConfigPicModel> listConfig;

    /**
     * Each HouseTypeAdapter renders one single-choice grid; only orientationAdapter's rows come
     * from the network.
     */
    private HouseTypeAdapter rentAdapter, houseTypeAdapter, orientationAdapter, payAdapter, timeAdapter;
    private HouseConfigPicAdapter configAdapter;

    private CommonPopupWindow popupWindow;
    /**
     * Null while creating a listing. onMessageEvent sets it when editing, and from then on image
     * handling, scoring and the request switch to edit behaviour.
     */
    private HouseModel houseModel;

    /**
     * Option labels. A pick at index i is stored as the code i + 1, so choosing the second house
     * type gives house_type "2".
     */
    private String[] houseType = new String[]{"住宅", "商铺"};
    private String[] rentType = new String[]{"整租", "合租"};
    private String[] rentPay = new String[]{"季付", "半年付", "年付"};
    private String[] rentTime = new String[]{"一季", "半年", "一年"};

    private String house_name = "";  // 	房源名称
    private String house_logo = "";  //	房源建筑图
    private String house_banner = "";  //	房源banner
    private String house_type = "";  //	房源类型 住宅/商铺 1，2
    private String rental_type = "";  //	出租方式 整租/合租 1，2
    private String house_area = "";  //	房屋面积
    private String house_room = "";  //	室
    private String house_hall = "";  //	厅
    private String house_toilet = "";  //	卫
    private String house_kitchen = "";  //	厨
    private String house_storey = "";  //	所在楼层
    private String house_storey_max = "";  //	总楼层
    private String village_id = "";  //	所在小区id
    private String house_orientation_id = "";  //	房屋朝向id
    private String characteristic_id = "";  //	房屋特征id
    private String furniture = "";  //	房屋配置
    private String price = "";  //	租金
    /**
     * Unlike the other fields this starts as "0", not "", so canPublish counts it as filled before
     * any pay option is tapped. Deselecting a pay option sets it to "".
     */
    private String price_type = "0";  //	付款方式
    private String lease_term = "";  //	租期
    /**
     * Holds the code after the underscore in the chosen marriage entry. Only the wheel popup's
     * confirm button sets it.
     */
    private String renovationType = "";

    /**
     * Rebuilt on every canPublish call, with one entry per required value; an empty string marks a
     * missing value.
     */
    private List<String> listLimit = new ArrayList<>();
    /**
     * The 17 values in listLimit plus 2 points for images make up the 19 in totalScore.
     */
    private int score = 0;
    private int totalScore = 19;
    /**
     * Written by delayRun. The publish button calls canPublish again rather than reading this
     * field.
     */
    private boolean canPublish = false;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The picker is handed list itself. onActivityResult later only refreshes the adapter from
        // list and reads no paths from the result intent.
        imageConfig = new ImageConfig.Builder(new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                .titleBgColor(getResources().getColor(R.color.agree_green))
                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                .titleTextColor(getResources().getColor(R.color.colorWhite))
                .mutiSelectMaxSize(15)
                .pathList(list)
                .showCamera()
                .requestCode(1003)
                .build();

        // Four images per row. Nested scrolling is turned off here and on the other grids, so they
        // move with the surrounding page.
        recyclerUploadImg.setLayoutManager(new FullyGridLayoutManager(getActivity(), 4));
        adapter = new FeedQuestionAdapter(getActivity(), list);
        recyclerUploadImg.setAdapter(adapter);
        recyclerUploadImg.setNestedScrollingEnabled(false);
        // The item listener receives the tap type and position.
        adapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(int type, int position) {
                // A position equal to list.size() lies past the last image, and the handler treats
                // it as a request to add more. The picker opens only from the callback that
                // checkPermission runs for camera and storage.
                if (position == list.size()) {
                    // While editing, the config is rebuilt on every tap so that it points at the
                    // current listUpdate, which initEventAndData or setValue may have replaced.
                    if (houseModel != null) {
                        imageConfigUpdate = new ImageConfig.Builder(new GlideImageLoader())
                                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                                .titleBgColor(getResources().getColor(R.color.agree_green))
                                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                                .titleTextColor(getResources().getColor(R.color.colorWhite))
                                .mutiSelectMaxSize(15)
                                .pathList(listUpdate)
                                .showCamera()
                                .requestCode(1003)
                                .build();
                        checkPermission(new BaseActivity.CheckPermListener() {
                            @Override
                            public void superPermission() {
                                ImageSelector.open(PublishRentHouseFragment.this, imageConfigUpdate);
                            }
                        }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        checkPermission(new BaseActivity.CheckPermListener() {
                            @Override
                            public void superPermission() {
                                ImageSelector.open(PublishRentHouseFragment.this, imageConfig);
                            }
                        }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    // Type 1 deletes the tapped image. Any other type opens it in the full-screen
                    // gallery at that position, with save, delete and share enabled.
                    if (type == 1) {
                        // remove(int) returns the removed path, and remove(Object) then drops the
                        // next equal path if one is still there. A path picked twice therefore
                        // loses both copies in one tap.
                        String path = list.remove(position);
                        list.remove(path);
                    } else {
                        Intent intent = new Intent(getActivity(), GalleryPreviewActivity.class);
                        GalleryConfig config = new GalleryConfig();
                        config.setData(list);
                        config.setPosition(position);
                        config.setSave(true);
                        config.setDelete(true);
                        config.setShared(true);
                        intent.putExtra("intent_data", config);
                        startActivity(intent);
                    }
                    // The grid is refreshed after both the delete branch and the preview branch.
                    adapter.refreshAdapter(list);
                }
            }
        });

        // Rent type, house type, orientation, pay and lease-term grids use three columns;
        // furniture uses six.
        recyclerRentType.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerHouseType.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerRentType.setNestedScrollingEnabled(false);
        recyclerHouseType.setNestedScrollingEnabled(false);

        recyclerHouseOrientation.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerHouseConfig.setLayoutManager(new FullyGridLayoutManager(getActivity(), 6));
        recyclerHouseOrientation.setNestedScrollingEnabled(false);
        recyclerHouseConfig.setNestedScrollingEnabled(false);

        recyclerRentPay.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerRentPay.setNestedScrollingEnabled(false);
        recyclerRentPay.setNestedScrollingEnabled(false);

        recyclerRentTime.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerRentTime.setNestedScrollingEnabled(false);
        recyclerRentTime.setNestedScrollingEnabled(false);

        // These five views are routed through onClick below, which switches on the view id.
        tvVillage.setOnClickListener(this);
        tvKFq.setOnClickListener(this);
        tvNoFq.setOnClickListener(this);
        tvTrain.setOnClickListener(this);
        tvRenovationType.setOnClickListener(this);

        // Publishing runs in two delayed steps. delayRun at 500 ms copies the text inputs into the
        // fields, then at 1000 ms the check runs, so it sees the text as typed rather than an
        // older debounced copy.
        findViewById(R.id.tv_publish_rent_action).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getHandler().postDelayed(delayRun, 500);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (canPublish()) {
                            // Only reached after canPublish passed, so both floor fields are
                            // non-empty. For example, current floor 12 with a total of 10 stops
                            // here with a toast, and nothing is uploaded.
                            if (Integer.parseInt(house_storey_max) < Integer.parseInt(house_storey)){
                                showToast("房源当前楼层大于楼栋总楼层请修改后再试！");
                            }else {
                                // The dialog stays up through the upload. The upload's onError
                                // dismisses it; on success, the callbacks in publishRentHouse
                                // dismiss it.
                                showDialog();
                                // list is passed as it is, including existing URLs when editing.
                                // The returned models go to publishRentHouse, which builds the
                                // banner from them.
                                UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, list, new UploadImageUtil.ImageCallBack() {
                                    @Override
                                    public void onFinish(List<UploadImageModel> listModel) {
                                        publishRentHouse(listModel);
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        dismissDialog();
                                    }
                                });
                            }
                        } else {
                            showToast("请完善房源资料信息！");
                        }
                    }
                }, 1000);
            }
        });

        // Furniture options are requested here; orientation waits for lazyLoadData.
        getConfigs();
    }

    @Override
    protected void initEventAndData(View view) {
        // The option lists are created here with nothing selected. The adapters, canPublish and
        // setValue all index into them, so this must run before any of those are used.
        listRent = new ArrayList<>();
        listHouseType = new ArrayList<>();
        listOrientation = new ArrayList<>();
        listConfig = new ArrayList<>();
        listRentPay = new ArrayList<>();
        listRentTime = new ArrayList<>();

        for (String s : rentType) {
            ChoseModel choseModel = new ChoseModel();
            choseModel.setChose(false);
            choseModel.setName(s);
            listRent.add(choseModel);
        }
        for (String s : houseType) {
            ChoseModel choseModel = new ChoseModel();
            choseModel.setChose(false);
            choseModel.setName(s);
            listHouseType.add(choseModel);
        }
        for (String s : rentPay) {
            ChoseModel choseModel = new ChoseModel();
            choseModel.setChose(false);
            choseModel.setName(s);
            listRentPay.add(choseModel);
        }
        for (String s : rentTime) {
            ChoseModel choseModel = new ChoseModel();
            choseModel.setChose(false);
            choseModel.setName(s);
            listRentTime.add(choseModel);
        }

        // If edit mode was entered before this ran, the grid starts with the house's existing
        // banner. clear and addAll keep the same list object that the adapter and imageConfig
        // hold.
        if (houseModel != null) {
            list.clear();
            listUpdate = (ArrayList<String>) houseModel.getHouse_banner();
            list.addAll(listUpdate);
            adapter.refreshAdapter(list);
        }

        rentAdapter = new HouseTypeAdapter(getActivity(), listRent);
        recyclerRentType.setAdapter(rentAdapter);
        // Single choice with toggle. Tapping the chosen item clears it and sets rental_type to "";
        // tapping another item selects it and deselects the rest. For example, tapping index 1
        // sets rental_type to "2". canPublish then rescores.
        rentAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < listRent.size(); j++) {
                    if (j == i) {
                        if (listRent.get(j).isChose()) {
                            listRent.get(j).setChose(false);
                            rental_type = "";
                        } else {
                            listRent.get(j).setChose(true);
                            rental_type = "" + (j + 1);
                        }
                    } else {
                        listRent.get(j).setChose(false);
                    }
                }
                canPublish();
                rentAdapter.refreshAdapter(listRent);
            }
        });

        houseTypeAdapter = new HouseTypeAdapter(getActivity(), listHouseType);
        recyclerHouseType.setAdapter(houseTypeAdapter);
        // Same toggle as the rent-type grid, storing index + 1 in house_type.
        houseTypeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < listHouseType.size(); j++) {
                    if (j == i) {
                        if (listHouseType.get(j).isChose()) {
                            listHouseType.get(j).setChose(false);
                            house_type = "";
                        } else {
                            listHouseType.get(j).setChose(true);
                            house_type = "" + (j + 1);
                        }
                    } else {
                        listHouseType.get(j).setChose(false);
                    }
                }
                canPublish();
                houseTypeAdapter.refreshAdapter(listHouseType);
            }
        });

        orientationAdapter = new HouseTypeAdapter(getActivity(), listOrientation);
        recyclerHouseOrientation.setAdapter(orientationAdapter);
        // Same toggle, but it stores the server-supplied id of the orientation instead of an index
        // code.
        orientationAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < listOrientation.size(); j++) {
                    if (j == i) {
                        if (listOrientation.get(j).isChose()) {
                            listOrientation.get(j).setChose(false);
                            house_orientation_id = "";
                        } else {
                            listOrientation.get(j).setChose(true);
                            house_orientation_id = listOrientation.get(j).getId();
                        }
                    } else {
                        listOrientation.get(j).setChose(false);
                    }
                }
                canPublish();
                orientationAdapter.refreshAdapter(listOrientation);
            }
        });

        configAdapter = new HouseConfigPicAdapter(getActivity(), listConfig);
        recyclerHouseConfig.setAdapter(configAdapter);
        // Multi-select: each tap flips only the tapped item. canPublish, called after the refresh,
        // turns the marked set into JSON.
        configAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                boolean tempFlag = listConfig.get(i).isClicked();
                if (tempFlag) {
                    listConfig.get(i).setClicked(false);
                } else {
                    listConfig.get(i).setClicked(true);
                }

                configAdapter.refreshAdapter(listConfig);
                canPublish();
            }
        });

        payAdapter = new HouseTypeAdapter(getActivity(), listRentPay);
        recyclerRentPay.setAdapter(payAdapter);
        // Same toggle, storing "1" to "3" in price_type. Deselecting leaves "" rather than the
        // initial "0".
        payAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < listRentPay.size(); j++) {
                    if (j == i) {
                        if (listRentPay.get(j).isChose()) {
                            listRentPay.get(j).setChose(false);
                            price_type = "";
                        } else {
                            listRentPay.get(j).setChose(true);
                            price_type = "" + (j + 1);
                        }
                    } else {
                        listRentPay.get(j).setChose(false);
                    }
                }
                canPublish();
                payAdapter.refreshAdapter(listRentPay);
            }
        });

        timeAdapter = new HouseTypeAdapter(getActivity(), listRentTime);
        recyclerRentTime.setAdapter(timeAdapter);
        // Same toggle, storing "1" to "3" in lease_term.
        timeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < listRentTime.size(); j++) {
                    if (j == i) {
                        if (listRentTime.get(j).isChose()) {
                            listRentTime.get(j).setChose(false);
                            lease_term = "";
                        } else {
                            listRentTime.get(j).setChose(true);
                            lease_term = "" + (j + 1);
                        }
                    } else {
                        listRentTime.get(j).setChose(false);
                    }
                }
                canPublish();
                timeAdapter.refreshAdapter(listRentTime);
            }
        });

        // Text watchers are attached only after every adapter exists.
        assignment();
    }

    private void assignment() {
        // Posts delayRun 500 ms after each title edit. Unlike the watchers below, it does not
        // remove a pending run first. canPublish also reads the title straight from the field.
        etPublishTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                getHandler().postDelayed(delayRun, 500);
            }
        });

        etPublishArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: removing the pending run first means delayRun fires once, 500 ms after
                // the last change. For example, quickly typing "120" gives one run instead of
                // three.
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 500);
            }
        });

        etPublishRoom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 500);
            }
        });

        etPublishHall.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 500);
            }
        });

        etPublishToilet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 500);
            }
        });

        etPublishKitchen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 500);
            }
        });

        // The two floor fields feed the comparison made at publish time, which needs both values
        // to parse as integers.
        etCurrentFloor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 500);
            }
        });

        etMaxFloor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 500);
            }
        });

        // Price is scored and sent as typed, with no conversion.
        etRentPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 500);
            }
        });

        // Scores the form once, straight after the listeners are attached, so the progress view
        // starts from the current state.
        canPublish();
    }

    // 读取输入框内容并刷新完成度
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Text inputs are copied into the fields only here, so name, area, rooms, floors and
            // price stay stale until a run completes. Publishing and setValue both post this
            // runnable to refresh them.
            house_name = etPublishTitle.getText().toString();
            house_area = etPublishArea.getText().toString();
            house_room = etPublishRoom.getText().toString();
            house_hall = etPublishHall.getText().toString();
            house_toilet = etPublishToilet.getText().toString();
            house_kitchen = etPublishKitchen.getText().toString();
            house_storey = etCurrentFloor.getText().toString();
            house_storey_max = etMaxFloor.getText().toString();
            price = etRentPrice.getText().toString();
            try {
                // Drops the sticky MessageEvent, if any, held by the default bus; any exception is
                // only logged.
                EventBus.getDefault().removeStickyEvent(EventBus.getDefault().getStickyEvent(MessageEvent.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the result in the field; the canPublish call also redraws the progress view.
            canPublish = canPublish();
        }
    };

    /**
     * Each entry has the form "label_code": the wheel shows the part before the underscore, and
     * renovationType takes the part after it.
     */
    private String[] marriage = new String[]{"毛坯_0", "简装_1", "中装_2", "精装_3"};

    private void getConfigs() {
        // On a successful result code, listConfig is replaced by a new list. A failed request, a
        // non-success code or a parse error leaves it unchanged.
        OkHttpUtils.post().url(HostAddress.FURNITURE_LIST).build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after success or error. Because listConfig may now be a different object,
                // the adapter must be handed it again.
                configAdapter.refreshAdapter(listConfig);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        listConfig = JsonUtils.jsonToArray(data, HouseConfigPicModel.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        getOrientation();
    }

    private void getOrientation() {
        // The raw response is cached under the endpoint constant as key. On a network error the
        // cached copy is parsed instead, so orientations can still appear after one earlier
        // success. No result-code check is made before parsing.
        OkHttpUtils.post().url(HostAddress.GET_ORIENTATION).build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Hands the adapter whichever list success or error left in listOrientation.
                orientationAdapter.refreshAdapter(listOrientation);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                String response = PerfHelper.getStringData(HostAddress.GET_ORIENTATION);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("data");
                    List<ChoseModel> listTemp = JsonUtils.jsonToArray(data, ChoseModel.class);
                    listOrientation = listTemp;
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (JsonException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // The cache is written before parsing, so a response that fails to parse is still
                // stored.
                PerfHelper.setInfo(HostAddress.GET_ORIENTATION, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("data");
                    listOrientation = JsonUtils.jsonToArray(data, ChoseModel.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1002 with data refreshes the grid, first pointing list at listUpdate when
        // editing, and then rescores. Request 81 with result 2004 returns the village name and id.
        // Request 1005 with result 200 returns the characteristic ids and names.
        if (requestCode == 1002 && data != null) {
            if (houseModel != null) {
                // After this assignment, list and listUpdate are the same object, so later changes
                // through either show in both.
                list = listUpdate;
                adapter.refreshAdapter(list);
            } else {
                adapter.refreshAdapter(list);
            }
            canPublish();
        } else if (requestCode == 81 && resultCode == 2004) {
            String villageName = data.getStringExtra("village_name");
            tvVillage.setText(villageName);
            // village_id is one of the scored values, but this branch does not rescore; the next
            // canPublish call picks it up.
            village_id = data.getStringExtra("village_id");
        } else if (requestCode == 1005 && resultCode == 200) {
            // characteristic_id is sent with the request but is not among the values canPublish
            // checks.
            characteristic_id = data.getStringExtra("characteristic_id");
            String temp = data.getStringExtra("characteristic_name");
            tvTrain.setText(temp);
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // An edit request is code 3006 with msg "1", and its object is the HouseModel. setValue
        // runs 500 ms later and indexes into the option lists, so those lists must exist by then.
        if (event.code == 3006 && event.msg.equals("1")) {
            houseModel = (HouseModel) event.object;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setValue();
                }
            }, 500);
        }
    }

    private void setValue() {
        // Pre-fills every section from houseModel. It requires the village and orientation to be
        // non-null and the characteristic list to be non-null.
        etPublishTitle.setText(houseModel.getHouse_name());
        tvVillage.setText(houseModel.getVillage().getVillage_name());

        // Rental type 1 selects the first button. Any other value selects the second and is stored
        // as "2".
        if (houseModel.getRental_type() == 1) {
            listRent.get(0).setChose(true);
            rental_type = "1";
        } else {
            listRent.get(1).setChose(true);
            rental_type = "2";
        }
        rentAdapter.refreshAdapter(listRent);

        // House type follows the same pattern. The pre-selected options are not cleared first, so
        // setting these flags only adds selections.
        if (houseModel.getHouse_type() == 1) {
            listHouseType.get(0).setChose(true);
            house_type = "1";
        } else {
            listHouseType.get(1).setChose(true);
            house_type = "2";
        }

        // Price types 1 and 2 map to their own buttons. Any other value, including 0, selects the
        // third button and becomes "3". Lease term below follows the same pattern.
        if (houseModel.getPrice_type() == 1) {
            listRentPay.get(0).setChose(true);
            price_type = "1";
        } else if (houseModel.getPrice_type() == 2) {
            listRentPay.get(1).setChose(true);
            price_type = "2";
        } else {
            listRentPay.get(2).setChose(true);
            price_type = "3";
        }
        payAdapter.refreshAdapter(listRentPay);

        if (houseModel.getLease_term() == 1) {
            listRentTime.get(0).setChose(true);
            lease_term = "1";
        } else if (houseModel.getLease_term() == 2) {
            listRentTime.get(1).setChose(true);
            lease_term = "2";
        } else {
            listRentTime.get(2).setChose(true);
            lease_term = "3";
        }
        rentAdapter.refreshAdapter(listRent);

        // Orientation is matched by name against the server list. If that list has not loaded yet,
        // no button is selected, but house_orientation_id is still set from the model further
        // down.
        for (int i = 0; i < listOrientation.size(); i++) {
            if (listOrientation.get(i).getName().equals(houseModel.getHouse_orientation().getName())) {
                listOrientation.get(i).setChose(true);
                house_orientation_id = houseModel.getHouse_orientation().getId();
                canPublish();
            }
        }

        orientationAdapter.refreshAdapter(listOrientation);

        // Same banner refill as in initEventAndData, keeping the list object that the adapter
        // holds.
        if (houseModel != null) {
            list.clear();
            listUpdate = (ArrayList<String>) houseModel.getHouse_banner();
            list.addAll(listUpdate);
            adapter.refreshAdapter(list);
        }

        houseTypeAdapter.refreshAdapter(listHouseType);

        // Numbers become text by concatenation. Each setText fires that field's watcher, which
        // reschedules delayRun.
        etPublishArea.setText("" + houseModel.getHouse_area());
        etPublishRoom.setText("" + houseModel.getHouse_room());
        etPublishHall.setText("" + houseModel.getHouse_hall());
        etPublishToilet.setText("" + houseModel.getHouse_toilet());
        etPublishKitchen.setText("" + houseModel.getHouse_kitchen());
        etCurrentFloor.setText("" + houseModel.getHouse_storey());
        etMaxFloor.setText("" + houseModel.getHouse_storey_max());

        // Characteristic names are joined with "/" for display, and their ids are serialised as a
        // JSON list of IDModel. For example, names "A" and "B" show as "A/B" once the trailing
        // slash is cut. With no characteristics the label is emptied and characteristic_id keeps
        // its previous value.
        String haracteristic = "";
        List<IDModel> listHaracter = new ArrayList<>();
        for (HouseModel.HouseHaracteristic hhb : houseModel.getHouse_haracteristic()) {
            haracteristic += hhb.getName() + "/";
            IDModel idModel = new IDModel();
            idModel.setId(hhb.getId());
            listHaracter.add(idModel);
        }
        if (haracteristic.length()>0){
            try {
                characteristic_id = JsonUtils.objectToJson(listHaracter);
            } catch (JsonException e) {
                e.printStackTrace();
            }
            haracteristic = haracteristic.substring(0,haracteristic.length()-1);
        }
        tvTrain.setText(haracteristic);

        house_orientation_id = houseModel.getHouse_orientation().getId();
        // Marks furniture buttons by name. It does nothing if the furniture list has not arrived
        // yet.
        setConfig();

        // Payment type 1 highlights the first option. Like the two options' clicks, these branches
        // leave price_type, the pay-option code set a few lines above, as it is.
        if (houseModel.getPayment_type() == 1) {
            tvKFq.setTextColor(getResources().getColor(R.color.light_green));
            tvNoFq.setTextColor(getResources().getColor(R.color.color_black3));
            CommonUtil.setDrawableLeft(getContext(), tvKFq, R.mipmap.img_publish_house_check);
            CommonUtil.setDrawableLeft(getContext(), tvNoFq, R.mipmap.img_publish_house_no_check);
        } else {
            tvKFq.setTextColor(getResources().getColor(R.color.color_black3));
            tvNoFq.setTextColor(getResources().getColor(R.color.light_green));
            CommonUtil.setDrawableLeft(getContext(), tvKFq, R.mipmap.img_publish_house_no_check);
            CommonUtil.setDrawableLeft(getContext(), tvNoFq, R.mipmap.img_publish_house_check);
        }

        etRentPrice.setText("" + houseModel.getPrice());

        // The village id is set directly; no village selection is made through the picker.
        village_id = houseModel.getVillage().getId();

        // This final delayRun, 500 ms later, copies all the filled-in text into the fields and
        // rescores.
        if (delayRun != null) {
            getHandler().removeCallbacks(delayRun);
        }
        getHandler().postDelayed(delayRun, 500);
    }

    //配置转换
    private void setConfig() {
        // Compares every server option with every furniture item of the house by name. For
        // example, an item named the same as option 3 marks option 3. Nothing is unmarked first,
        // so calls only add marks.
        if (houseModel != null && listConfig.size() > 0) {
            for (int i = 0; i < listConfig.size(); i++) {
                List<HouseModel.Furniture> listFurniture = houseModel.getHouse_furniture();
                for (HouseModel.Furniture furniture : listFurniture) {
                    if (furniture.getName().equals(listConfig.get(i).getName())) {
                        listConfig.get(i).setClicked(true);
                    }
                }
            }
            configAdapter.refreshAdapter(listConfig);
            orientationAdapter.refreshAdapter(listOrientation);
            timeAdapter.refreshAdapter(listRentTime);
        }
    }

    @Override
    public void onClick(View view) {
        // Renovation opens the wheel popup. Village and traffic line open activities whose results
        // come back through onActivityResult with codes 81 and 1005. The two payment-option views
        // only swap which one shows as checked.
        switch (view.getId()) {
            case R.id.tv_house_renovation_type:
                showPopLayout(R.layout.pop_bank_examine_marriage_state);
                break;
            case R.id.tv_jump_to_chose_village:
                startActivityForResult(new Intent(getActivity(), ChoseVillageActivity.class), 81);
                break;
            case R.id.tv_publish_rent_k_fq:
                tvKFq.setTextColor(getResources().getColor(R.color.light_green));
                tvNoFq.setTextColor(getResources().getColor(R.color.color_black3));
                CommonUtil.setDrawableLeft(getContext(), tvKFq, R.mipmap.img_publish_house_check);
                CommonUtil.setDrawableLeft(getContext(), tvNoFq, R.mipmap.img_publish_house_no_check);
                break;
            case R.id.tv_publish_rent_no_fq:
                tvKFq.setTextColor(getResources().getColor(R.color.color_black3));
                tvNoFq.setTextColor(getResources().getColor(R.color.light_green));
                CommonUtil.setDrawableLeft(getContext(), tvKFq, R.mipmap.img_publish_house_no_check);
                CommonUtil.setDrawableLeft(getContext(), tvNoFq, R.mipmap.img_publish_house_check);
                break;
            case R.id.tv_publish_rent_train:
                startActivityForResult(new Intent(getActivity(), ChoseTrafficLineActivity.class), 1005);
                break;
        }
    }

    private void showPopLayout(int layout) {
        // A popup is built only when none is showing, so a tap while it is open does nothing. The
        // layout is inflated and measured here just to get its height. The popup receives the
        // layout id and this fragment as its ViewInterface.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View upView = LayoutInflater.from(getActivity()).inflate(layout, null);
            CommonUtil.measureWidthAndHeight(upView);
            popupWindow = new CommonPopupWindow.Builder(getActivity())
                    .setView(layout)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                    .setBackGroundLevel(0.5f)
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();
            popupWindow.showAtLocation(llBase, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        // Only the renovation layout is handled. The wheel starts at the first entry and does not
        // wrap around.
        switch (layoutResId) {
            case R.layout.pop_bank_examine_marriage_state: {
                final WheelView wheelView = (WheelView) view.findViewById(R.id.pop_wheel_view_marriage_state);
                ArrayList<String> listTemp = new ArrayList();
                listTemp.clear();
                for (String s : marriage) {
                    listTemp.add(s.substring(0, s.indexOf("_")));
                }
                wheelView.setCurrentItem(0);
                wheelView.setCyclic(false);
                wheelView.setAdapter(new ArrayWheelAdapter<String>(listTemp));
                view.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the wheel index into marriage. For example, index 2 picks "中装_2":
                        // the label shows "中装" and renovationType becomes "2". No rescoring
                        // happens here; the next canPublish call counts it.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            String temp = marriage[wheelView.getCurrentItem()];
                            tvRenovationType.setText(temp.substring(0, temp.indexOf("_")));
                            renovationType = temp.substring(temp.indexOf("_") + 1);
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            break;
        }
    }

    private boolean canPublish() {
        // Recomputed from scratch on every call. Besides returning whether everything is filled,
        // it rewrites furniture and redraws the progress view, and callers rely on both side
        // effects.
        score = 0;
        listLimit.clear();
        // The title is read straight from the field. The other text values come from what delayRun
        // last copied.
        listLimit.add(etPublishTitle.getText().toString());
        listLimit.add(house_type);
        listLimit.add(rental_type);
        listLimit.add(house_area);
        listLimit.add(house_room);
        listLimit.add(house_hall);
        listLimit.add(house_toilet);
        listLimit.add(house_kitchen);
        listLimit.add(house_storey);
        listLimit.add(house_storey_max);
        listLimit.add(village_id);
        listLimit.add(renovationType);
        listLimit.add(house_orientation_id);

        // Marked furniture ids become a JSON list of IDModel in furniture, which is both scored
        // and sent. If serialisation fails, furniture keeps its last value.
        List<IDModel> listFur = new ArrayList<>();
        listFur.clear();

        for (HouseConfigPicModel houseConfigPicModel : listConfig) {
            if (houseConfigPicModel.isClicked()) {
                IDModel idModel = new IDModel();
                idModel.setId(houseConfigPicModel.getId());
                listFur.add(idModel);
            }
        }
        try {
            furniture = JsonUtils.objectToJson(listFur);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        listLimit.add(furniture);

        listLimit.add(price);
        listLimit.add(price_type);
        listLimit.add(lease_term);

        boolean can = true;
        // Images are worth 2 points. A new listing needs at least one image; an edit earns the
        // points even with an empty grid. For example, a new form with images and all 17 values
        // filled scores 19 of 19 and returns true, while one empty value gives 18 and false.
        if (list.size() > 0) {
            score = 2;
        } else {
            if (houseModel != null) {
                score += 2;
            } else {
                can = false;
            }
        }

        for (String s : listLimit) {
            // Only an exactly empty string fails; whitespace or "0" counts as filled.
            if (s.equals("")) {
                can = false;
            } else {
                score++;
            }
        }

        // Progress is drawn even when the check fails, so partial forms show a partial score.
        completedView.setProgress(score, totalScore);
        return can;
    }

    private void publishRentHouse(List<UploadImageModel> listImg) {
        // The stored user token is sent as the authorization header.
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));

        Map<String, String> params = new HashMap<>();

        List<String> listTemp = new ArrayList<>();
        listTemp.clear();
        // The saved URLs of uploaded images come first, in the order the uploader returned them.
        for (UploadImageModel uploadImageModel : listImg) {
            listTemp.add(uploadImageModel.getSave_url());
        }

        // When editing, the house id is added, and paths already starting with "http" are appended
        // after the new uploads to form the banner. The logo stays as it was.
        if (houseModel != null) {
            params.put("id", houseModel.getId());

            for (String tempPath : list) {
                if (tempPath.startsWith("http")) {
                    listTemp.add(tempPath);
                }
            }
            try {
                house_banner = JsonUtils.objectToJson(listTemp);
            } catch (JsonException e) {
                e.printStackTrace();
            }

            house_logo = houseModel.getHouse_logo();

        } else {
            // For a new listing, the banner is every uploaded URL and the first one becomes the
            // logo.
            try {
                house_banner = JsonUtils.objectToJson(listTemp);
                house_logo = listTemp.get(0);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }

        // Every value is sent as a string, including characteristic_id and renovation_type, which
        // are outside the scoring list.
        params.put("house_name", house_name);
        params.put("house_logo", house_logo);
        params.put("house_banner", house_banner);
        params.put("house_type", house_type);
        params.put("rental_type", rental_type);
        params.put("house_area", house_area);
        params.put("house_room", house_room);
        params.put("house_hall", house_hall);
        params.put("house_toilet", house_toilet);
        params.put("house_kitchen", house_kitchen);
        params.put("house_storey", house_storey);
        params.put("house_storey_max", house_storey_max);
        params.put("village_id", village_id);
        params.put("house_orientation_id", house_orientation_id);
        params.put("characteristic_id", characteristic_id);
        params.put("furniture", furniture);
        params.put("price", price);
        params.put("price_type", price_type);
        params.put("lease_term", lease_term);
        params.put("renovation_type", renovationType);

        OkHttpUtils.post().url(HostAddress.RELEASE_RENT_HOUSE).headers(header).params(params).build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                // The activity closes only on a success result, but the server's message is shown
                // either way. The dialog is dismissed in onAfter, and again in onError.
                if (getResultCode(response)) {
                    getActivity().finish();
                }
                showToast(getResultMsg(response));
            }
        });
    }
}
