package com.ly.buildhome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;

/**
 * 房源位置地图。
 */
@ContentView(R.layout.activity_map)
public class MapActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.map_house)
    MapView mapView;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        tvMidTitle.setText("房源位置");
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        // MapView needs its lifecycle forwarded. onCreate must come before getMap; onResume,
        // onPause and onDestroy are passed on below.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        try {
            // Coordinates arrive as strings. A null extra makes parseDouble throw
            // NullPointerException and a non-number throws NumberFormatException. Both show the
            // toast and leave the map at its default view.
            LatLng latLng = new LatLng(Double.parseDouble(getIntent().getStringExtra("house_latitude")),
                    Double.parseDouble(getIntent().getStringExtra("house_longitude")));
            // Moves the centre only; the zoom stays as it was.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            aMap.addMarker(new MarkerOptions().position(latLng));
        } catch (NullPointerException | NumberFormatException e) {
            showToast("房源位置未知");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
