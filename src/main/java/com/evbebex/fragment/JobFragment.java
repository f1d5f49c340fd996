/*
 * Shows nearby tasks as map markers and a paged job list around the map's current location. A
 * one-shot high-accuracy location fix stores province, city, district and coordinates in
 * preferences, announces them over EventBus and loads both markers and jobs. Each later camera
 * stop stores the new center and reloads around it. Both requests go through the host
 * MainActivity's request method and return to one shared listener, which tells them apart by the
 * GET_MAP and JOB_LIST codes. Pull-to-refresh resets to page 1 and load-more advances the page;
 * page 1 replaces the list and later pages append to it.
 */
package com.evbebex.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evbebex.MyApplication;
import com.evbebex.R;
import com.evbebex.activity.JobDetailActivity;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.SerahActivity;
import com.evbebex.adapter.JobListAdapter;
import com.evbebex.bean.JobListBean;
import com.evbebex.bean.TaskBean;
import com.evbebex.bean.UserInfoBean;
import com.evbebex.dialog.JobDialog;
import com.evbebex.dialog.UpdateDialog;
import com.evbebex.evevntbus.WeiZhiSuccess;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.SPUtils;
import com.evbebex.util.SystemUtils;
import com.evbebex.util.ToastUtil;
import com.evbebex.util.UrlUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the map's camera listener, its location source and the location client's listener, so
 * location fixes and camera moves both arrive here.
 */
public class JobFragment extends Fragment implements AMap.OnCameraChangeListener, LocationSource, AMapLocationListener {
    /**
     * Request codes passed to context.request and handed back to MyResponseListener; GET_MAP
     * replies redraw markers without a loading dialog, JOB_LIST replies fill the list.
     */
    private static final int GET_MAP = 1;
    private static final int JOB_LIST = 2;

    @BindView(R.id.map)
    TextureMapView mMapView;
    Unbinder unbinder;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.rl_map)
    RelativeLayout rlMap;
    @BindView(R.id.rec_list)
    RecyclerView recList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private AMap aMap;
    /**
     * Becomes true once any job list request is sent; requestLocation fetches on a later grant
     * only while this is still false.
     */
    private boolean already_read = false;
    /**
     * Sent as the add parameter: 1 on the first job list request, then 0 for every later one, from
     * either getJobList.
     */
    private int is_add = 1;
    private boolean isFirst = false;
    private LatLng latlng;
    /**
     * False until the first permission grant, and that first grant only flips it, because initMap
     * has already started a location fix.
     */
    private boolean isHaveMap = false;
    /**
     * Sent as pageNo; a reply to page 1 replaces jobList, a reply to a larger page appends.
     */
    private int page = 1;
    private Gson gson;
    /**
     * Set to "0" when a toggle shows the map panel and to "1" when one hides it.
     */
    String sign = "1";
    /**
     * Task points from the latest map reply; each entry's index is the title of its marker, which
     * the marker click handler reads back.
     */
    private List<TaskBean.BeanData> task = new ArrayList<>();
    private String id;
    /**
     * The adapter is built on this list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<JobListBean.BeanData> jobList = new ArrayList<>();
    JobListAdapter adapter;
    private MyResponseListener responseListener = new MyResponseListener();
    UserInfoBean userInfoBean;
    MainActivity context;
    private ProgressDialog progressDialog;
    UpdateDialog updateDialog;

    public JobFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job, container, false);
        context = (MainActivity) getActivity();
        // Views are bound before EventBus registration so addLocation and initView never see
        // unbound views.
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        // The map view needs onCreate before initMap calls getMap.
        mMapView.onCreate(savedInstanceState);
        initView();
        initMap();
        // On the first grant this only sets isHaveMap; the location client started in setUpMap
        // supplies the first data.
        requestLocation();
        return view;
    }

    private void initView() {
        // Shows the city saved by the last fix until a new fix arrives.
        tvCity.setText(SPUtils.getData(Constance.CITY, "") + "");
        adapter = new JobListAdapter(R.layout.item_job, jobList);
        recList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, JobDetailActivity.class);
                // position indexes jobList directly because the adapter was built on that same
                // list.
                intent.putExtra("p_id", jobList.get(position).id);
                context.startActivity(intent);

            }
        });

        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Page 1 makes the reply replace jobList instead of appending to it.
                page = 1;
                getJobList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request; if the request fails, onFailed lets
                // SystemUtils.pageAfterFailedLoad set it again.
                page++;
                getJobList();
            }
        });
    }

    /**
     * Used by refresh, load-more, camera stops and later permission grants; the fix handler calls
     * the overload with live values instead.
     */
    private void getJobList() {
        // Location comes from preferences saved by the last successful fix or camera stop, region
        // by the last fix. Any missing value goes out as an empty string.
        String url = UrlUtils.JOB_LIST + "?lat=" + SPUtils.getData(Constance.LAT, "") + "&lng=" + SPUtils.getData(Constance.LNG, "") + "&province=" + SPUtils.getData(Constance.PROVINCE, "")
                + "&city=" + SPUtils.getData(Constance.CITY, "") + "&area=" + SPUtils.getData(Constance.AREA, "") + "&pageNo=" + page + "&add=" + is_add + "&uid=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(JOB_LIST, stringRequest, responseListener);
        // Marks data as loaded so a later permission grant does not fetch again.
        already_read = true;
        is_add = 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again rechecks the permission and may load data if nothing has been
        // fetched yet.
        if (!hidden) {
            requestLocation();
        }
    }

    /**
     * Asks for fine location on each call. On grant, the first call only records that the map
     * exists; later calls load markers and jobs around latlng if no job list has been requested
     * and a position is known. On denial, a toast asks the user to enable the permission in
     * settings.
     */
    private void requestLocation() {
        AndPermission.with(this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (!isHaveMap) {
                            isHaveMap = true;
                        } else if (!already_read && latlng != null) {
                            getMapData(latlng.latitude, latlng.longitude);
                            getJobList();
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ToastUtil.showTextToast("关闭定位权限将无法正常使用，请在设置中手动开启!");
                    }
                }).start();
    }

    @OnClick({R.id.iv_talk, R.id.iv_serach})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_talk:
                // Toggles the map panel; because sign starts at "1", the first tap sets "0" and
                // makes the panel visible.
                if (sign.equals("0")) {
                    sign = "1";
                    rlMap.setVisibility(View.GONE);
                } else {
                    sign = "0";
                    rlMap.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_serach:
                // The search screen opens first, and the camera move below still runs on this
                // fragment's map.
                startActivity(new Intent(context, SerahActivity.class));
                // The bounds hold the task markers; with none there are no bounds to move to.
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                for (TaskBean.BeanData t : task) {
                    boundsBuilder.include(new LatLng(t.lat, t.lng));
                }
                if (!task.isEmpty()) {
                    LatLngBounds bounds = boundsBuilder.build();
                    // Fits the camera to the box around all task points with 10 pixels of padding;
                    // two tasks give a box spanning both.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                }
                break;
        }
    }

    /**
     * Options for the center pin, replaced on each addCenterIcon call.
     */
    MarkerOptions mMarkerOptions;

    private void initMap() {
        // getMap and the location client are set up only once; the styling below runs on every
        // call.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setOnCameraChangeListener(this);
            setUpMap();
        }

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.touming));//设置小蓝点的图标
        // Alpha 0 makes the accuracy circle's border and fill invisible, leaving only the icon.
        myLocationStyle.strokeColor(Color.argb(00, 0, 0, 0));//圆圈边颜色
        myLocationStyle.radiusFillColor(Color.argb(00, 0, 0, 0));//圆圈背景颜色
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);//设置定位监听
        aMap.setOnCameraChangeListener(this);
        // This runs after setUpMap turned the location button off, so the button ends up shown.
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏并不可触发定位，默认是false
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoBottomMargin(-100);
        // The center pin is added last, after the camera has its zoom.
        addCenterIcon();
    }

    /**
     * Kept so the next addCenterIcon call can remove the previous listener before adding its own.
     */
    private ViewTreeObserver.OnGlobalLayoutListener centerLayoutListener;

    private void addCenterIcon() {
        mMarkerOptions = new MarkerOptions();
        mMarkerOptions.draggable(false);
        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ding));
        final Marker mCenterMarker = aMap.addMarker(mMarkerOptions);
        LatLng latLng = aMap.getCameraPosition().target;
        // The pin starts at the camera target's screen point so it shows before the first layout
        // pass.
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);              //获取屏幕的中心的位置
        mCenterMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        final ViewTreeObserver vto = mMapView.getViewTreeObserver();
        // Only the newest pin is kept on layout: the previous pin's listener goes with it.
        vto.removeOnGlobalLayoutListener(centerLayoutListener);
        vto.addOnGlobalLayoutListener
                (centerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Shifting by one halves the size and keeps the pin at the view center
                        // after size changes; a 1080 by 1920 view gives pixel 540, 960.
                        mCenterMarker.setPositionByPixels(mMapView.getWidth() >> 1, mMapView.getHeight() >> 1);
                        mCenterMarker.showInfoWindow();
                    }
                });
    }

    private void setUpMap() {
        // Creating the client here means activate, which checks the same field, does not start a
        // second one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(MyApplication.getAppContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            // Asks for a single fix; that fix drives the first load, and later loads come from
            // camera stops.
            mLocationOption.setOnceLocation(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏并不可触发定位，默认是false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void addLocation(WeiZhiSuccess add) {
        tvCity.setText(SPUtils.getData(Constance.CITY, "") + "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed with the view; the location client is kept until onDestroy.
        mMapView.onDestroy();
        unbinder.unbind();
        // Unregisters here, matching the registration in onCreateView, so no event reaches unbound
        // views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each time the map stops moving, markers and jobs are reloaded around the camera target,
        // which getJobList reads from preferences; page 1 replaces the list.
        latlng = cameraPosition.target;
        // Stored as strings because getJobList reads the preferences as strings; a latitude of
        // 31.2 is saved as "31.2".
        SPUtils.saveData(Constance.LAT, "" + latlng.latitude);
        SPUtils.saveData(Constance.LNG, "" + latlng.longitude);
        page = 1;
        getMapData(latlng.latitude, latlng.longitude);
        getJobList();
    }

    /**
     * The map's callback for the location dot; while it is null, onLocationChanged ignores fixes.
     */
    OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    /**
     * Called by the map once location is enabled. If setUpMap already made the client, it only
     * stores the callback; otherwise it starts a high-accuracy client without the once-only
     * setting.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(MyApplication.getAppContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * Stops and discards the client; setting the field to null lets a later activate build a new
     * one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are dropped while the map holds no listener, for example after deactivate.
        if (mListener != null && aMapLocation != null) {
            // Error code 0 marks a successful fix; any other code is only logged with its info
            // text.
            if (aMapLocation.getErrorCode() == 0) {
                SPUtils.saveData(Constance.PROVINCE, aMapLocation.getProvince());
                SPUtils.saveData(Constance.CITY, aMapLocation.getCity());
                SPUtils.saveData(Constance.AREA, aMapLocation.getDistrict());
                SPUtils.saveData(Constance.LAT, aMapLocation.getLatitude() + "");
                SPUtils.saveData(Constance.LNG, aMapLocation.getLongitude() + "");
                EventBus.getDefault().post(new WeiZhiSuccess());
                // A new fix starts the list again from page 1.
                page = 1;
                // Moves the map's location dot to the fix.
                mListener.onLocationChanged(aMapLocation);
                // Kept so a later permission grant can reload around this point.
                latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                tvCity.setText(aMapLocation.getCity());
                getMapData(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The overload takes longitude before latitude, which matches the argument order
                // here.
                getJobList(aMapLocation.getLongitude(), aMapLocation.getLatitude(), aMapLocation.getProvince(),
                        aMapLocation.getCity(), aMapLocation.getDistrict());

            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                LogUtils.e(errText);
            }
        }
    }

    /**
     * Sends the same request as the no-argument getJobList but with the fix's values instead of
     * preferences; a fix at latitude 31.2, longitude 121.4 sends lat=31.2&lng=121.4.
     */
    private void getJobList(double longitude, double latitude, String province, String city, String area) {
        String url = UrlUtils.JOB_LIST + "?lat=" + latitude + "&lng=" + longitude + "&province=" + province
                + "&city=" + city + "&area=" + area + "&pageNo=" + page + "&add=" + is_add + "&uid=" + SPUtils.getData(Constance.USER_ID, "");
        LogUtils.e(url);
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(JOB_LIST, stringRequest, responseListener);
        already_read = true;
        is_add = 0;
    }

    /**
     * Fetches the task points near a position; the reply replaces task and every marker on the
     * map.
     */
    private void getMapData(double latitude, double longitude) {
        String url = UrlUtils.TASK_MAP + "?lat=" + latitude + "&lng=" + longitude + "&uid=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(GET_MAP, stringRequest, responseListener);
    }

    /**
     * Handles both requests; what is the code that was given to context.request.
     */
    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // Only job list requests show the host's loading dialog, so map reloads run without
            // one.
            if (what != GET_MAP) {
                if (context.loding != null)
                    context.loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("任务地图 = " + response.get());
            if (gson == null) {
                gson = new Gson();
            }
            // A reply that comes after the view was unbound has nothing left to show.
            if (refreshLayout == null) {
                return;
            }
            switch (what) {
                case GET_MAP:
                    if (SystemUtils.isSuccess((response.get()))) {
                        TaskBean taskBean = gson.fromJson(response.get(), TaskBean.class);
                        // task is replaced, not appended to, so marker titles stay valid indexes
                        // into it.
                        task.clear();
                        task.addAll(taskBean.data);
                        aMap.clear();
                        ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
                        markerOptionlst.clear();
                        for (int i = 0; i < task.size(); i++) {
                            MarkerOptions markerOption = new MarkerOptions();
                            markerOption.position(new LatLng(task.get(i).lat, task.get(i).lng));
                            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(getResources(),
                                            (R.mipmap.map_icon1))));
                            markerOption.setFlat(true);
                            // Using the index as the title lets the click handler find the task
                            // again.
                            markerOption.title(String.valueOf(i));
                            markerOption.setInfoWindowOffset(1000, 0);
                            markerOptionlst.add(markerOption);
                        }
                        // clear also removes the center pin, so addCenterIcon runs again before
                        // the task markers are added.
                        aMap.clear();
                        addCenterIcon();
                        // false leaves the camera where it is instead of moving it to the markers.
                        aMap.addMarkers(markerOptionlst, false);
                        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // The center marker carries no title, only task markers hold their index
                                if (marker.getTitle() == null) {
                                    return false;
                                }
                                int position = Integer.valueOf(marker.getTitle());
                                id = task.get(position).id;
                                LogUtils.e("点击-----" + position);
                                JobDialog dialog = new JobDialog(context, id);
                                dialog.show();
                                // Returning false keeps the map's default marker click handling
                                // after the dialog opens.
                                return false;
                            }
                        });
                    }
                    break;
                case JOB_LIST:
                    if (SystemUtils.isSuccess(response.get())) {
                        JobListBean jobListBean = gson.fromJson(response.get(), JobListBean.class);
                        // A reply to page 1 replaces the list; replies to later pages append to
                        // it.
                        if (page == 1) {
                            jobList.clear();
                        }
                        jobList.addAll(jobListBean.data);
                        adapter.notifyDataSetChanged();
                    }
                    // Both finish calls run whether or not the reply succeeded, so the refresh and
                    // load-more indicators stop either way.
                    if (refreshLayout.isEnableRefresh()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isEnableLoadMore()) {
                        refreshLayout.finishLoadMore();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            // Map failures leave the page unchanged; only list failures hand it to
            // SystemUtils.pageAfterFailedLoad.
            if (what == JOB_LIST && refreshLayout != null) {
                page = SystemUtils.pageAfterFailedLoad(refreshLayout, page);
            }
        }

        @Override
        public void onFinish(int what) {
            // Pairs with onStart, so only job list requests close the loading dialog.
            if (what != GET_MAP) {
                if (context.loding.isShowing())
                    context.loding.dismiss();
            }
        }
    }

}
