/*
 * Collects the details of a second-hand house listing, tracks how complete the form is, and posts
 * it to the server, either as a new listing or as an edit of an existing one. Text edits are
 * debounced: each change reposts delayRun 500 ms ahead, and delayRun copies the EditText values
 * into the string fields, serializes the ticked furniture ids and recomputes completeness through
 * canPublish. Orientation and furniture options come from the server, and choices made in other
 * screens come back through onActivityResult. A MessageEvent with code 3006 and msg "2" supplies a
 * HouseModel, which switches the form into edit mode and fills it through seValue. Submitting
 * uploads the photos first and then sends every field as POST parameters.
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
 * 发布二手房源
 */
@ContentView(R.layout.fragment_publish_used_house)
public class PublishUsedHouseFragment extends BaseFragment implements View.OnClickListener, CommonPopupWindow.ViewInterface {

    @ViewID(R.id.et_house_rent_title)
    EditText etPublishTitle;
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
    @ViewID(R.id.et_house_rent_max_floor)
    EditText etMaxFloor;
    @ViewID(R.id.et_house_rent_current_floor)
    EditText etCurrentFloor;
    /**
     * Despite its name, this holds the sale price; delayRun copies its text into price, and it is
     * shown next to the unit label set in onViewCreated.
     */
    @ViewID(R.id.et_scale_price)
    EditText etRentPrice;
    /**
     * Clicking opens ChoseVillageActivity with request code 80; the result shows the village name
     * here and stores the id in village_id.
     */
    @ViewID(R.id.tv_jump_to_chose_village)
    TextView tvVillage;
    @ViewID(R.id.publish_house_style_house_type)
    RecyclerView recyclerHouseType;
    @ViewID(R.id.house_chose_recycler_orientation)
    RecyclerView recyclerHouseOrientation;
    @ViewID(R.id.house_chose_recycler_config)
    RecyclerView recyclerHouseConfig;
    @ViewID(R.id.fragment_publish_house_recycler_upload_img)
    RecyclerView recyclerUploadImg;
    @ViewID(R.id.tv_sale_price)
    TextView tvScalePrice;
    /**
     * This and tvNoFq form a two-way payment choice: tapping one sets payment_type to "1" or "0"
     * and swaps the colours and check drawables of both.
     */
    @ViewID(R.id.tv_publish_rent_k_fq)
    TextView tvKFq;
    @ViewID(R.id.tv_publish_rent_no_fq)
    TextView tvNoFq;
    /**
     * Shows score out of totalScore, as updated by every canPublish call.
     */
    @ViewID(R.id.used_publish_completed_view)
    CompletedView completedView;
    /**
     * Opens ChoseTrafficLineActivity with request code 1006 and then shows the returned
     * characteristic name.
     */
    @ViewID(R.id.tv_publish_used_train)
    TextView tvTrain;
    @ViewID(R.id.tv_house_renovation_type)
    TextView tvRenovationType;
    /**
     * Anchor view for the renovation popup, which appears at the bottom of it.
     */
    @ViewID(R.id.ll_publish_used)
    LinearLayout llBase;

    /**
     * Photo paths shown in the upload grid, passed to the picker through imageConfig and uploaded
     * on submit; in edit mode it is first filled with the house's existing banner entries.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * In edit mode this is replaced by the HouseModel's own banner list, which becomes the picker
     * path list in imageConfigUpdate; a 1002 result then makes list point at this same object.
     */
    private ArrayList<String> listUpdate = new ArrayList<>();

    /**
     * Two entries built from houseType; index j maps to house_type j + 1, so the first option
     * sends "1" and the second sends "2".
     */
    private List<ChoseModel> listHouseType;
    private String[] houseType = {"住宅", "商铺"};
    private HouseTypeAdapter houseTypeAdapter;
    private List<ChoseModel> listOrientation;
    private HouseTypeAdapter orientationAdapter;
    /**
     * Furniture options from FURNITURE_LIST; each entry's clicked flag marks a ticked item, and
     * delayRun serializes the ids of the ticked entries into furniture.
     */
    private List<HouseConfigPicModel> listConfig;
    private HouseConfigPicAdapter configAdapter;
    /**
     * Photo grid adapter; the click listener treats position == list.size() as the extra tile
     * after the last photo.
     */
    private FeedQuestionAdapter adapter;
    private ImageConfig imageConfig;
    private ImageConfig imageConfigUpdate;
    /**
     * Form values sent as request parameters. An empty string means not filled in, and canPublish
     * counts it as missing. The EditText-backed ones change only when delayRun runs, so they can
     * lag the screen by up to 500 ms.
     */
    private String house_name = "";
    private String house_logo = "";
    private String house_banner = "";
    private String house_type = "";
    private String house_area = "";
    private String house_room = "";
    private String house_hall = "";
    private String house_toilet = "";
    private String house_kitchen = "";
    private String house_storey = "";
    private String house_storey_max = "";
    private String village_id = "";
    private String house_orientation_id = "";
    /**
     * Set either to a JSON id array in seValue or to the raw string returned by the subway-line
     * chooser. It is not among the values canPublish checks, so leaving it empty does not block
     * publishing.
     */
    private String characteristic_id = "";
    private String furniture = "";
    private String price = "";
    /**
     * Starts as "1", and the payment handlers only ever set "1" or "0", so this value never counts
     * as missing.
     */
    private String payment_type = "1";
    /**
     * The code after the underscore of the chosen marriage entry, for example "3"; it stays empty
     * until the renovation popup is confirmed.
     */
    private String renovationType = "";
    /**
     * Non-null means edit mode: photos count as present, the request carries the house id, and the
     * existing logo is reused.
     */
    private HouseModel houseModel;
    /**
     * Scratch list that canPublish clears and refills on every call.
     */
    private List<String> listLimit = new ArrayList<>();
    private int score = 0;
    /**
     * 15 string values worth one point each plus 2 points for photos gives the 17 used as the
     * progress maximum.
     */
    private int totalScore = 17;
    private CommonPopupWindow popupWindow;
    /**
     * Written only by delayRun; the submit path calls canPublish() directly instead of reading
     * this flag.
     */
    private boolean canPublish = false;

    //延迟统计时间
    private Runnable delayRun = new Runnable() {
        // Runs on the handler 500 ms after the last text change, on submit, and at the end of
        // seValue, so each of those paths refreshes the same snapshot of the form.
        @Override
        public void run() {
            house_name = etPublishTitle.getText().toString();
            house_area = etPublishArea.getText().toString();
            house_room = etPublishRoom.getText().toString();
            house_hall = etPublishHall.getText().toString();
            house_toilet = etPublishToilet.getText().toString();
            house_kitchen = etPublishKitchen.getText().toString();
            house_storey = etCurrentFloor.getText().toString();
            house_storey_max = etMaxFloor.getText().toString();
            price = etRentPrice.getText().toString();
            // Rebuilt from the current clicked flags on every run, so unticking an item removes
            // its id from the next furniture value.
            List<IDModel> listFur = new ArrayList<>();
            listFur.clear();
            for (HouseConfigPicModel choseModel : listConfig) {
                if (choseModel.isClicked()) {
                    IDModel idModel = new IDModel();
                    idModel.setId(choseModel.getId());
                    listFur.add(idModel);
                }
            }
            // If serialization fails, furniture keeps its previous value.
            try {
                furniture = JsonUtils.objectToJson(listFur);
            } catch (JsonException e) {
                e.printStackTrace();
            }

            // Any exception from clearing the stored MessageEvent is printed and ignored, so the
            // completeness check below still runs.
            try {
                EventBus.getDefault().removeStickyEvent(EventBus.getDefault().getStickyEvent(MessageEvent.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            canPublish = canPublish();
        }
    };
    /**
     * Each entry is "label_code": the part before the underscore is shown in the wheel and on
     * tvRenovationType, and the part after becomes renovationType. For example, "精装_3" shows 精装
     * and sends "3".
     */
    private String[] marriage = {"毛坯_0", "简装_1", "中装_2", "精装_3"};

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // New listings pick into list, with at most 15 photos, a camera entry and request code
        // 1003.
        imageConfig = new ImageConfig.Builder(
                new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                .titleBgColor(getResources().getColor(R.color.agree_green))
                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                .titleTextColor(getResources().getColor(R.color.colorWhite))
                .mutiSelectMaxSize(15)
                .pathList(list)
                .showCamera()
                .requestCode(1003)
                .build();
        tvScalePrice.setText("万元");
        // 照片
        recyclerUploadImg.setLayoutManager(new FullyGridLayoutManager(getActivity(), 4));
        adapter = new FeedQuestionAdapter(getActivity(), list);
        recyclerUploadImg.setAdapter(adapter);
        recyclerUploadImg.setNestedScrollingEnabled(false);
        adapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(int type, final int position) {
                // The extra tile after the last photo opens the picker; any other position is an
                // existing photo.
                if (position == list.size()) {
                    // In edit mode a fresh config is built on each tap so that it uses the current
                    // listUpdate, which seValue may have replaced.
                    if (houseModel != null) {
                        imageConfigUpdate = new ImageConfig.Builder(
                                new GlideImageLoader())
                                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                                .titleBgColor(getResources().getColor(R.color.agree_green))
                                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                                .titleTextColor(getResources().getColor(R.color.colorWhite))
                                .mutiSelectMaxSize(15)
                                .pathList(listUpdate)
                                .showCamera()
                                .requestCode(1003)
                                .build();
                        // The picker opens only from the callback, after the CAMERA and
                        // WRITE_EXTERNAL_STORAGE checks pass.
                        checkPermission(new BaseActivity.CheckPermListener() {
                            @Override
                            public void superPermission() {
                                ImageSelector.open(PublishUsedHouseFragment.this, imageConfigUpdate);
                            }
                        }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    } else {

                        checkPermission(new BaseActivity.CheckPermListener() {
                            @Override
                            public void superPermission() {
                                ImageSelector.open(PublishUsedHouseFragment.this, imageConfig);
                            }
                        }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    // Type 1 is the delete action on a thumbnail; any other type opens a
                    // full-screen preview.
                    if (type == 1) {
                        // Removes the entry at position, then the first remaining entry equal to
                        // the same path, if there is one.
                        String path = list.remove(position);
                        list.remove(path);
                    } else {
                        // The preview gets the whole list and the tapped index, with save, delete
                        // and share enabled.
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
                    // Runs after both delete and preview so the grid matches list.
                    adapter.refreshAdapter(list);
                }
            }
        });
        recyclerHouseOrientation.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerHouseConfig.setLayoutManager(new FullyGridLayoutManager(getActivity(), 6));
        recyclerHouseOrientation.setNestedScrollingEnabled(false);
        recyclerHouseConfig.setNestedScrollingEnabled(false);
        recyclerHouseType.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerHouseType.setNestedScrollingEnabled(false);
        recyclerHouseType.setNestedScrollingEnabled(false);
        tvTrain.setOnClickListener(this);
        tvVillage.setOnClickListener(this);
        tvKFq.setOnClickListener(this);
        tvNoFq.setOnClickListener(this);
        tvRenovationType.setOnClickListener(this);
        // NoDoubleClickListener filters out rapid repeat taps, so one burst of taps starts one
        // submit sequence.
        findViewById(R.id.tv_publish_rent_action).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Forces a fresh copy of all fields even if no text change is pending; the check
                // below is posted for 1000 ms, so it runs after this 500 ms snapshot.
                getHandler().postDelayed(delayRun, 500);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (canPublish()) {
                            // canPublish only guarantees that both floor strings are non-empty.
                            // For example, max "6" and current "8" shows the floor toast, while
                            // equal values pass.
                            if (Integer.parseInt(house_storey_max) < Integer.parseInt(house_storey)) {
                                showToast("房源当前楼层大于楼栋总楼层请修改后再试！");
                            } else {
                                showDialog();
                                // Local photos are uploaded first; only a finished upload leads to
                                // publishRentHouse, and an upload error just closes the progress
                                // dialog.
                                UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, list, new UploadImageUtil.ImageCallBack() {
                                    @Override
                                    public void onFinish(List<UploadImageModel> listImg) {
                                        publishRentHouse(listImg);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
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
        getConfigs();
    }

    //获取配置
    private void getConfigs() {
        OkHttpUtils.post()
                .url(HostAddress.FURNITURE_LIST)
                .build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                configAdapter.refreshAdapter(listConfig);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        // Replaces the list object; the click handler and delayRun read the
                        // listConfig field, so they use the new list from here on.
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
    protected void initEventAndData(View view) {
        listHouseType = new ArrayList<>();
        listOrientation = new ArrayList<>();
        listConfig = new ArrayList<>();
        for (String aHouseType : houseType) {
            ChoseModel choseModel = new ChoseModel();
            choseModel.setChose(false);
            choseModel.setName(aHouseType);
            listHouseType.add(choseModel);
        }

        if (houseModel != null) {
            // House type 1 selects the first entry; any other value selects the second.
            if (houseModel.getHouse_type() == 1) {
                listHouseType.get(0).setChose(true);
                house_type = "1";
            } else {
                listHouseType.get(1).setChose(true);
                house_type = "2";
            }
        }
        houseTypeAdapter = new HouseTypeAdapter(getActivity(), listHouseType);
        recyclerHouseType.setAdapter(houseTypeAdapter);
        houseTypeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Single choice with toggle off. For example, tapping index 1 while it is
                // unselected sets house_type to "2" and clears index 0, and tapping it again sets
                // house_type back to "".
                for (int j = 0; j < listHouseType.size(); j++) {
                    if (j == i) {
                        if (listHouseType.get(j).isChose()) {
                            listHouseType.get(j).setChose(false);
                            house_type = "";
                        } else {
                            listHouseType.get(j).setChose(true);
                            house_type = (j + 1) + "";
                        }

                    } else {
                        listHouseType.get(j).setChose(false);
                    }
                }
                // Called only to refresh the progress view; the return value is ignored here.
                canPublish();
                houseTypeAdapter.refreshAdapter(listHouseType);

            }
        });
        // 朝向
        orientationAdapter = new HouseTypeAdapter(getActivity(), listOrientation);
        recyclerHouseOrientation.setAdapter(orientationAdapter);
        orientationAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same single-choice toggle as the type grid, but it stores the option's server id
                // instead of a position.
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

        //编辑房源时载入已有图片
        if (houseModel != null) {
            list.clear();
            // The cast requires the model's banner list to be an ArrayList; listUpdate becomes
            // that same list object, while list receives a copy of its entries.
            listUpdate = (ArrayList<String>) houseModel.getHouse_banner();
            list.addAll(listUpdate);
            adapter.refreshAdapter(list);
        }


        //房屋配置
        configAdapter = new HouseConfigPicAdapter(getActivity(), listConfig);
        recyclerHouseConfig.setAdapter(configAdapter);
        configAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Flips the clicked flag. furniture is rebuilt only the next time delayRun runs,
                // after a text edit or on submit, so the progress computed here still uses the
                // previous furniture value.
                boolean tempFlag = listConfig.get(i).isClicked();
                if (tempFlag) {
                    listConfig.get(i).setClicked(false);
                } else {
                    listConfig.get(i).setClicked(true);
                }
               canPublish();
                configAdapter.notifyDataSetChanged();
            }
        });
        assignment();
        canPublish();
    }

    //监听数据
    private void assignment() {
        // The eight form EditTexts (title, area, room, hall, toilet, kitchen, both floors and
        // price) get the same debounce watcher, so typing in any of them restarts a single 500 ms
        // delayRun timer.
        etPublishTitle.addTextChangedListener(new TextWatcher() {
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
                //延迟500ms，如果不再输入字符，则执行保存数据
                getHandler().postDelayed(delayRun, 500);
            }
        });
        etPublishArea.addTextChangedListener(new TextWatcher() {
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
                //延迟500ms，如果不再输入字符，则执行保存数据
                getHandler().postDelayed(delayRun, 500);
            }
        });

        etPublishRoom.addTextChangedListener(new TextWatcher() {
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
                //延迟500ms，如果不再输入字符，则执行保存数据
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
                //延迟500ms，如果不再输入字符，则执行保存数据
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
                //延迟500ms，如果不再输入字符，则执行保存数据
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
                //延迟500ms，如果不再输入字符，则执行保存数据
                getHandler().postDelayed(delayRun, 500);
            }
        });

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
                //延迟500ms，如果不再输入字符，则执行保存数据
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
                //延迟500ms，如果不再输入字符，则执行保存数据
                getHandler().postDelayed(delayRun, 500);
            }
        });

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
                //延迟500ms，如果不再输入字符，则执行保存数据
                getHandler().postDelayed(delayRun, 500);
            }
        });
        // Updates the progress view for the current state without waiting for a text change.
        canPublish();

    }


    //检查是否可以提交
    private boolean canPublish() {
        score = 0;
        boolean f = true;
        listLimit.clear();
        // The title is read live from its EditText, while the other values use the fields last
        // copied by delayRun or set by the selectors.
        listLimit.add(etPublishTitle.getText().toString());
        listLimit.add(house_type);
        listLimit.add(house_area);
        listLimit.add(house_room);
        listLimit.add(house_hall);
        listLimit.add(house_toilet);
        listLimit.add(house_kitchen);
        listLimit.add(house_storey);
        listLimit.add(house_storey_max);
        listLimit.add(village_id);
        listLimit.add(house_orientation_id);
        listLimit.add(furniture);
        listLimit.add(price);
        listLimit.add(payment_type);
        listLimit.add(renovationType);
        if (list.size() > 0) {
            // Assigning 2 and adding 2 give the same result here, because score was reset to 0
            // above.
            score = 2;
        } else if (houseModel != null) {
            score += 2;
        } else {
            f = false;
        }
        for (String s : listLimit) {
            if (s.equals("")) {
                f = false;
            } else {
                score++;
            }
        }
        completedView.setProgress(score, totalScore);
        return f;

    }

    @Override
    protected void lazyLoadData() {
        //朝向
        getOrientation();
    }

    //朝向
    private void getOrientation() {
        OkHttpUtils.post()
                .url(HostAddress.GET_ORIENTATION)
                .build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                orientationAdapter.refreshAdapter(listOrientation);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The cached fallback does not preselect the edited house's orientation; only the
                // success path below does that.
                String response = PerfHelper.getStringData(HostAddress.GET_ORIENTATION);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("data");
                    listOrientation = JsonUtils.jsonToArray(data, ChoseModel.class);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (JsonException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                PerfHelper.setInfo(HostAddress.GET_ORIENTATION, response);
                try {
                    JSONObject object = new JSONObject(response);
                    String data = object.getString("data");
                    List<ChoseModel> listTemp = JsonUtils.jsonToArray(data, ChoseModel.class);
                    if (houseModel != null) {
                        for (int i = 0; i < listTemp.size(); i++) {
                            // Matches by display name against the model's orientation and marks
                            // that option as chosen; the stored id is taken from the model, not
                            // from the server entry.
                            if (listTemp.get(i).getName().equals(houseModel.getHouse_orientation().getName())) {
                                listTemp.get(i).setChose(true);
                                house_orientation_id = houseModel.getHouse_orientation().getId();
                                canPublish();
                            }
                        }
                    }
                    listOrientation = listTemp;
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
        // 房源图片
        if (requestCode == 1002 && data != null) {
            if (houseModel != null) {
                // In edit mode the grid's list becomes the listUpdate object itself, so later
                // deletions and the upload use that list.
                list = listUpdate;
                adapter.refreshAdapter(list);
            } else {
                adapter.refreshAdapter(list);
            }
            canPublish();
        }

        // 选择小区
        else if (requestCode == 80) {
            // 小区
            if (data != null) {
                String villageName = data.getStringExtra("village_name");
                tvVillage.setText(villageName);
                // village_id holds whatever id the chooser returns in its result.
                village_id = data.getStringExtra("village_id");
            }
        }

        //地铁线路
        else if (requestCode == 1006 && resultCode == 200) {
            // characteristic_id here is the chooser's raw string, not the JSON id array that
            // seValue builds.
            characteristic_id = data.getStringExtra("characteristic_id");
            String temp = data.getStringExtra("characteristic_name");
            tvTrain.setText(temp);

        }
    }

    @Override
    public void onMessageEventNormal(MessageEvent messageEvent) {
        super.onMessageEventNormal(messageEvent);
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        if (event.code == 3006 && event.msg.equals("2")) {
            houseModel = (HouseModel) event.object;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                    seValue();
                }
            }, 500);

        }
    }

    //赋值
    private void seValue() {
        etPublishTitle.setText(houseModel.getHouse_name() + "");
        tvVillage.setText(houseModel.getVillage().getVillage_name() + "");
        //类型
        if (houseModel.getHouse_type() == 1) {
            // Sets the matching type entry without clearing the other one, so a type preselected
            // earlier stays marked alongside it.
            listHouseType.get(0).setChose(true);
            house_type = "1";
        } else {
            listHouseType.get(1).setChose(true);
            house_type = "2";
        }
        houseTypeAdapter.refreshAdapter(listHouseType);
        //面积
        etPublishArea.setText(houseModel.getHouse_area() + "");
        etPublishRoom.setText(houseModel.getHouse_room() + "");
        etPublishHall.setText(houseModel.getHouse_hall() + "");
        etPublishToilet.setText(houseModel.getHouse_toilet() + "");
        etPublishKitchen.setText(houseModel.getHouse_kitchen() + "");
        etCurrentFloor.setText(houseModel.getHouse_storey() + "");
        etMaxFloor.setText(houseModel.getHouse_storey_max() + "");
        //地铁
        String haracteristic = "";
        List<IDModel> listHaracter = new ArrayList<>();
        // Builds a display string and a parallel id list. For example, characteristics A and B
        // give "A/B/" and two id objects.
        for (HouseModel.HouseHaracteristic hhb : houseModel.getHouse_haracteristic()) {
            haracteristic += hhb.getName() + "/";
            IDModel idModel = new IDModel();
            idModel.setId(hhb.getId());
            listHaracter.add(idModel);

        }
        // Only when at least one characteristic exists: the ids become JSON in characteristic_id
        // and the trailing slash is cut, so "A/B/" becomes "A/B". With none, characteristic_id
        // keeps its previous value and the label is cleared.
        if (haracteristic.length() > 0) {

            try {
                characteristic_id = JsonUtils.objectToJson(listHaracter);
            } catch (JsonException e) {
                e.printStackTrace();
            }
            haracteristic = haracteristic.substring(0, haracteristic.length() - 1);
        }
        tvTrain.setText(haracteristic);
        //朝向
        house_orientation_id = houseModel.getHouse_orientation().getId();
        //房屋配置
        setConfig();
        //房屋banner
        if (houseModel != null) {
            list.clear();
            listUpdate = (ArrayList<String>) houseModel.getHouse_banner();
            list.addAll(listUpdate);
            adapter.refreshAdapter(list);
        }

        //付款方式
        if (houseModel.getPayment_type() == 1) {
            tvKFq.setTextColor(getResources().getColor(R.color.light_green));
            tvNoFq.setTextColor(getResources().getColor(R.color.color_black3));
            payment_type = "1";
            CommonUtil.setDrawableLeft(getContext(), tvKFq, R.mipmap.img_publish_house_check);
            CommonUtil.setDrawableLeft(getContext(), tvNoFq, R.mipmap.img_publish_house_no_check);

        } else {
            tvKFq.setTextColor(getResources().getColor(R.color.color_black3));
            tvNoFq.setTextColor(getResources().getColor(R.color.light_green));
            payment_type = "0";
            CommonUtil.setDrawableLeft(getContext(), tvKFq, R.mipmap.img_publish_house_no_check);
            CommonUtil.setDrawableLeft(getContext(), tvNoFq, R.mipmap.img_publish_house_check);

        }
        //价格
        etRentPrice.setText(houseModel.getPrice() + "");

        village_id = houseModel.getVillage().getId();
        // Restarts the debounce so a single delayRun runs after all the setText calls above.
        if (delayRun != null) {
            getHandler().removeCallbacks(delayRun);
        }
        getHandler().postDelayed(delayRun, 500);

        dismissDialog();
    }

    /**
     * Marks each loaded furniture option whose name equals one of the house's furniture names. It
     * does nothing if listConfig is still empty, and it leaves the furniture string for the next
     * delayRun run to rebuild.
     */
    private void setConfig() {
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

        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //选择小区
            case R.id.tv_jump_to_chose_village:

                startActivityForResult(new Intent(getActivity(), ChoseVillageActivity.class), 80);
                break;
            //可分期
            case R.id.tv_publish_rent_k_fq:
                tvKFq.setTextColor(getResources().getColor(R.color.light_green));
                tvNoFq.setTextColor(getResources().getColor(R.color.color_black3));
                payment_type = "1";
                CommonUtil.setDrawableLeft(getContext(), tvKFq, R.mipmap.img_publish_house_check);
                CommonUtil.setDrawableLeft(getContext(), tvNoFq, R.mipmap.img_publish_house_no_check);

                break;
            //不可分期
            case R.id.tv_publish_rent_no_fq:
                tvKFq.setTextColor(getResources().getColor(R.color.color_black3));
                tvNoFq.setTextColor(getResources().getColor(R.color.light_green));
                payment_type = "0";
                CommonUtil.setDrawableLeft(getContext(), tvKFq, R.mipmap.img_publish_house_no_check);
                CommonUtil.setDrawableLeft(getContext(), tvNoFq, R.mipmap.img_publish_house_check);

                break;
            //地铁线路
            case R.id.tv_publish_used_train:
                startActivityForResult(new Intent(getActivity(), ChoseTrafficLineActivity.class), 1006);
                break;
            //装修
            case R.id.tv_house_renovation_type:
                showPopLayout(R.layout.pop_bank_examine_marriage_state);
                break;
        }
    }

    /**
     * Shows the bottom popup for the given layout. The early return keeps a second popup from
     * opening over one that is already shown. The layout is inflated here only to measure its
     * height, and the builder receives the layout id. getChildView, this fragment's
     * CommonPopupWindow.ViewInterface method, wires the wheel for that id.
     */
    private void showPopLayout(int topPopupViewID) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View upView = LayoutInflater.from(getActivity()).inflate(topPopupViewID, null);
        CommonUtil.measureWidthAndHeight(upView);
        popupWindow = new CommonPopupWindow.Builder(getActivity())
                .setView(topPopupViewID)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        popupWindow.showAtLocation(llBase, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Sends the listing with the stored user token in the authorization header. The banner is a
     * JSON list of the uploaded save URLs. In edit mode the request also carries the house id,
     * appends the entries of list that start with http, and reuses the model's logo. A new listing
     * uses the first uploaded URL as its logo.
     */
    private void publishRentHouse(List<UploadImageModel> listImg) {
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        List<String> listTemp = new ArrayList<>();
        listTemp.clear();
        for (UploadImageModel uploadImageModel : listImg) {
            listTemp.add(uploadImageModel.getSave_url());
        }
        if (houseModel != null) {
            params.put("id", houseModel.getId());
            for (String s : list) {
                // Existing remote images are placed after the newly uploaded ones in the banner
                // order.
                if (s.startsWith("http")) {
                    listTemp.add(s);
                }
            }
            try {
                house_banner = JsonUtils.objectToJson(listTemp);
            } catch (JsonException e) {
                e.printStackTrace();
            }
            house_logo = houseModel.getHouse_logo();
        } else {
            try {
                house_banner = JsonUtils.objectToJson(listTemp);
                // For a new listing, the logo is the first uploaded image; canPublish requires at
                // least one photo for new listings.
                house_logo = listTemp.get(0);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        params.put("house_name", house_name);
        params.put("house_logo", house_logo);
        params.put("house_banner", house_banner);
        params.put("house_type", house_type);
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
        params.put("payment_type", payment_type);
        params.put("renovation_type", renovationType);
        OkHttpUtils.post()
                .url(HostAddress.EELEASE_PAY_HOUSE)
                .headers(header)
                .params(params)
                .build().execute(new StringCallback() {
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
                // Any response closes the screen on success and always shows the server's message;
                // onAfter closes the progress dialog in every case.
                if (getResultCode(response)) {
                    getActivity().finish();
                }
                showToast(getResultMsg(response));
            }
        });
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pop_bank_examine_marriage_state:
                final WheelView wheelView = (WheelView) view.findViewById(R.id.pop_wheel_view_marriage_state);
                ArrayList<String> listTemp = new ArrayList<>();
                listTemp.clear();
                for (String state : marriage
                        ) {
                    listTemp.add(state.substring(0, state.indexOf("_")));
                }
                wheelView.setCurrentItem(0);
                wheelView.setCyclic(false);
                wheelView.setAdapter(new ArrayWheelAdapter<>(listTemp));
                view.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The guard lets only a popup that is still showing apply a choice; the
                        // new renovationType is counted at the next canPublish call.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            String temp = marriage[wheelView.getCurrentItem()];
                            tvRenovationType.setText(temp.substring(0, temp.indexOf("_")));
                            renovationType = temp.substring(temp.indexOf("_") + 1);
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
        }
    }
}
