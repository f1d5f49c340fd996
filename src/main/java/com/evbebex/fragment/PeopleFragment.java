/*
 * Shows nearby workers for one location both as map markers and as a paged list. After the
 * location permission is granted, the map is built once and a single high-accuracy fix is
 * requested. Each successful fix, and each finished camera move, saves its coordinates to
 * preferences and sends two requests through the host MainActivity: GET_MAP for the markers and
 * PEOPLE_LIST for page 1 of the list. One MyResponseListener receives both replies, switches on
 * the request code, rebuilds the markers or fills the adapter's list, and closes the refresh or
 * load-more spinner. Pull-to-refresh and load-more reuse the saved coordinates and change only the
 * page counter.
 */
package com.evbebex.fragment;

import android.Manifest;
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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evbebex.MyApplication;
import com.evbebex.R;
import com.evbebex.activity.MainActivity;
import com.evbebex.activity.PeopleDetailActivity;
import com.evbebex.activity.SearchPeopleActivity;
import com.evbebex.adapter.PeopleListAdapter;
import com.evbebex.bean.PeopleListBean;
import com.evbebex.bean.TaskBean;
import com.evbebex.dialog.PeopleDialog;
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

/**
 * Acts as the map's LocationSource and as the listener for both location fixes and camera moves,
 * so every position update arrives in this one object.
 */
public class PeopleFragment extends Fragment implements AMapLocationListener, LocationSource, AMap.OnCameraChangeListener {
    @BindView(R.id.map)
    TextureMapView mMapView;
    Unbinder unbinder;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.rec_list)
    RecyclerView recList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.rl_map_p)
    RelativeLayout rlMapP;
    /**
     * Latest position, set by a successful fix or by a finished camera move; requestLocation reads
     * it when the fragment is shown again.
     */
    private LatLng latlng;
    private MyResponseListener responseListener;
    private AMap aMap;
    private static final int GET_MAP = 1;
    private static final int PEOPLE_LIST = 2;
    /**
     * Host activity, cast in onCreateView, so the fragment needs a MainActivity host; its
     * request() sends every call and its loding dialog covers list requests.
     */
    MainActivity context;
    AMapLocationClient mlocationClient;
    MarkerOptions mMarkerOptions;
    AMapLocationClientOption mLocationOption;
    /**
     * Becomes true once any list request is sent; while it is false, showing the fragment again
     * with the map already built refetches around latlng.
     */
    private boolean already_read = false;
    /**
     * Guards initMap so the map and its centre pin are set up only in the first granted-permission
     * callback.
     */
    private boolean isHaveMap = false;
    /**
     * List page numbers start at 1. Refresh and every new position reset the page to 1, load-more
     * raises it before sending, and a page-1 reply replaces the list instead of appending to it.
     */
    private int page = 1;
    /**
     * Toggle state for iv_talk: "0" means rlMapP is visible and "1" means it is hidden; the state
     * starts at "1".
     */
    String sign = "1";
    /**
     * Map data in marker order: each worker marker's title is its index in this list, and the
     * click handler looks up the id by that index.
     */
    private List<TaskBean.BeanData> task = new ArrayList<>();
    /**
     * Backing list handed to the adapter in initView; replies edit it in place and then notify the
     * adapter, so it must not be reassigned.
     */
    private List<PeopleListBean.BeanData> people = new ArrayList<>();
    private Gson gson;
    /**
     * Id of the worker marker clicked last; it is passed to the dialog.
     */
    private String id;

     @Override
     public View onCreateView(LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_people, container, false);
        unbinder=ButterKnife.bind(this,view);
        // Must come before initView and requestLocation, which hand context to the adapter and
        // send requests through it.
        context = (MainActivity) getActivity();
         responseListener=new MyResponseListener();
         mMapView.onCreate(savedInstanceState);// 此方法必须重写
         initView();
         requestLocation();
         return view;
}

    private void initView() {
        // Shows the city saved by an earlier fix until onLocationChanged overwrites it with the
        // new one.
        tvCity.setText(""+SPUtils.getData(Constance.CITY,""));
        adapter=new PeopleListAdapter(R.layout.item_people,people,context);
        recList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recList.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh starts over: with page 1, the reply clears people before adding rows.
                page=1;
                getPeople();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request is sent; if the request fails, onFailed replaces it
                // with the helper's result.
                page++;
                getPeople();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, PeopleDetailActivity.class);
                // position indexes people, the same list the adapter draws, so the row and the id
                // match.
                intent.putExtra("id", people.get(position).id);
                startActivity(intent);
            }
        });
    }
    /**
     * Fetches the current page around the coordinates last saved in preferences rather than
     * latlng, so it follows whichever of onLocationChanged or onCameraChangeFinish saved last.
     * Example: page 3 with LAT 30.5 and LNG 114.3 gives ?lat=30.5&lng=114.3&pageNo=3&uid=...
     */
    private void getPeople() {
        String url = UrlUtils.SKILL_LIST+ "?lat=" +SPUtils.getData(Constance.LAT, "")+ "&lng=" + SPUtils.getData(Constance.LNG, "") + "&pageNo=" + page + "&uid=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(PEOPLE_LIST, stringRequest, responseListener);
        already_read = true;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reruns the permission check, which either builds the map or
        // refetches.
        if (!hidden) {
            requestLocation();
        }
    }

    private void requestLocation() {
        AndPermission.with(this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // First grant: build the map; the location fix and camera events then
                        // trigger the fetches.
                        if (isHaveMap == false) {
                            isHaveMap = true;
                            initMap();
                        } else {
                            // Map exists but nothing has been fetched yet: query around latlng
                            // directly.
                            if (!already_read) {
                                getMapData(latlng.latitude, latlng.longitude);
                                getPeople();
                            }
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ToastUtil.showTextToast("关闭定位权限将无法正常使用，请在设置中手动开启!");
                    }
                })
                .start();
    }

    private void initMap() {
        // The map object, camera listener and location client are set up once; the style and UI
        // settings below are applied on every call.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setOnCameraChangeListener(this);
            setUpMap();
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The own-location dot uses the touming icon, and alpha 0 makes the accuracy circle's
        // border and fill transparent.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.touming));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnCameraChangeListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        final UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);

        uiSettings.setLogoBottomMargin(-100);
        addCenterIcon();
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Created only if absent; activate() checks the same field, so whichever runs first
        // creates the client. This one asks for a single fix.
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(MyApplication.getAppContext());
            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //只定位一次
            mLocationOption.setOnceLocation(true);
            //设置定位高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        // Enabling the location layer makes the map call activate() on this LocationSource, which
        // stores the listener that onLocationChanged needs.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    private ViewTreeObserver.OnGlobalLayoutListener centerLayoutListener;

    /**
     * 在地图中心添加固定的标记
     */
    private void addCenterIcon() {
        // The pin is placed by screen pixels rather than by LatLng, so it keeps its screen
        // position while the map pans underneath.
        mMarkerOptions = new MarkerOptions();
        mMarkerOptions.draggable(false);// 设置标记不可拖动
        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ding));
        final Marker mCenterMarker = aMap.addMarker(mMarkerOptions);

        // First placement uses the pixel of the current camera target, before the view's layout
        // size is settled.
        LatLng mCurrentLatLng = aMap.getCameraPosition().target;
        Point mScreenPoint = aMap.getProjection().toScreenLocation(mCurrentLatLng);
        mCenterMarker.setPositionByPixels(mScreenPoint.x, mScreenPoint.y);

        ViewTreeObserver vto = mMapView.getViewTreeObserver();
        // Only the newest pin is kept on layout: the previous pin's listener goes with it.
        vto.removeOnGlobalLayoutListener(centerLayoutListener);
        vto.addOnGlobalLayoutListener(
                centerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Re-centres the pin on every layout pass; >>1 halves each size, so a
                        // 1080x1500 view puts the pin at (540, 750).
                        mCenterMarker.setPositionByPixels(mMapView.getWidth() >> 1, mMapView.getHeight() >> 1);
                        mCenterMarker.showInfoWindow();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view is created in onCreateView, so it is destroyed with the view, not with the
        // fragment.
        mMapView.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mlocationClient != null) {
            // The location client can outlive the view, so it is released only when the fragment
            // itself goes.
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // TextureMapView needs each lifecycle callback forwarded, here and in onPause and
        // onSaveInstanceState.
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

    /**
     * Intermediate camera moves are ignored; only the finished position triggers requests.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Stores the new centre so getPeople(), which reads from preferences, queries around it;
        // page 1 replaces the list.
        latlng = cameraPosition.target;
        SPUtils.saveData(Constance.LAT, "" + latlng.latitude);
        SPUtils.saveData(Constance.LNG, "" + latlng.longitude);
        page = 1;
        getMapData(latlng.latitude, latlng.longitude);
        getPeople();
    }

    OnLocationChangedListener mListener;

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // onLocationChanged forwards fixes to this listener and drops them while it is null.
        mListener = onLocationChangedListener;
        // setUpMap normally creates the client first, so this branch builds one only when the
        // field is still null; unlike setUpMap, it does not set once-location.
        if (mlocationClient == null) {
            // 初始化定位
            mlocationClient = new AMapLocationClient(MyApplication.getAppContext());
            // 初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();// 定位SDK会在AMapLocationClient类中内置了异步线程 去定位，并且在获取定位结果后及时通过定位回调通知调用方
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore late fixes, and nulling the client
        // lets a later activate() build a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Needs both an active location layer and a fix; error code 0 marks success, and any other
        // code is only logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Province, city, area and coordinates go to preferences; LAT and LNG also feed
                // getPeople on refresh and load-more.
                latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                SPUtils.saveData(Constance.PROVINCE, amapLocation.getProvince());
                SPUtils.saveData(Constance.CITY, amapLocation.getCity());
                SPUtils.saveData(Constance.AREA, amapLocation.getDistrict());
                SPUtils.saveData(Constance.LAT, "" + amapLocation.getLatitude());
                SPUtils.saveData(Constance.LNG, "" + amapLocation.getLongitude());

                tvCity.setText(amapLocation.getCity());

                // A new fix restarts the list at page 1, so the reply replaces the old rows.
                page=1;
                getMapData(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Longitude comes first, matching getPeopleList's parameter order.
                getPeopleList( amapLocation.getLongitude(), amapLocation.getLatitude());

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtils.e(errText);
            }
        }

    }


    /**
     * Same list request as getPeople, but built from the given coordinates instead of preferences.
     */
    private void getPeopleList(double longitude, double latitude) {
        String url = UrlUtils.SKILL_LIST + "?lat=" + latitude + "&lng=" + longitude + "&pageNo=" + page + "&uid=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(PEOPLE_LIST, stringRequest, responseListener);
        already_read = true;
    }

    /*请求地图数据*/
    private void getMapData(double locationLatitude, double locationLongitude) {
       // Sends no page number; each successful GET_MAP reply replaces all the markers.
       String url = UrlUtils.SKILL_MAP + "?lat=" + locationLatitude + "&lng=" + locationLongitude+ "&uid=" + SPUtils.getData(Constance.USER_ID, "");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        context.request(GET_MAP, stringRequest, responseListener);
    }
    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // The loading dialog is shown only for list requests; map requests after camera moves
            // do not show it.
            if (what != GET_MAP) {
                if (context.loding != null) {
                    context.loding.show();
                }
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            LogUtils.e("工人地图 = " + what + response.get());
            // One Gson is created lazily and reused for both reply types.
            if (gson == null) {
                gson = new Gson();
            }
            // A reply that comes after the view was unbound has nothing left to show.
            if (refreshLayout == null) {
                return;
            }
            switch (what) {
                case GET_MAP:
                    if (SystemUtils.isSuccess(response.get())) {
                        TaskBean taskBean = gson.fromJson(response.get(), TaskBean.class);
                        // Replaced, not appended: marker titles are indexes into this list, so it
                        // must match the markers built below.
                        PeopleFragment.this.task.clear();
                        PeopleFragment.this.task.addAll(taskBean.data);
                        aMap.clear();
                        ArrayList<MarkerOptions> markerOptionlst = new ArrayList<>();
                        markerOptionlst.clear();
                        for (int i = 0; i < task.size(); i++) {
                            MarkerOptions markerOption = new MarkerOptions();
                            LatLng taskLatLng = new LatLng(task.get(i).lat, task.get(i).lng);
                            markerOption.position(taskLatLng);
                            markerOption.icon(BitmapDescriptorFactory.
                                    fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_icon2)));
                            markerOption.setFlat(true);
                            // The title holds the index, so the third worker gets "2"; the click
                            // handler parses it back.
                            markerOption.title(String.valueOf(i));
                            markerOption.setInfoWindowOffset(1000, 0);
                            markerOptionlst.add(markerOption);
                        }
                        // clear() also removes the centre pin, so the pin is added again before
                        // the worker markers.
                        aMap.clear();
                        addCenterIcon();
                        aMap.addMarkers(markerOptionlst, false);
                        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // The center marker carries no title, only worker markers hold their index
                                if (marker.getTitle() == null) {
                                    return false;
                                }
                                // The index is valid because task and the markers are rebuilt
                                // together in this branch.
                                int position = Integer.valueOf(marker.getTitle());
                                id = task.get(position).id;
                                LogUtils.e("点击-----" + position);
                                PeopleDialog dialog = new PeopleDialog(context,id);
                                dialog.show();
                                return false;
                            }
                        });
                    }
                    break;
                case PEOPLE_LIST:
                    if (SystemUtils.isSuccess(response.get())) {
                        PeopleListBean peopleListBean = gson.fromJson(response.get(), PeopleListBean.class);
                        // Page 1 replaces the list and later pages append: a refresh clears the
                        // rows, and load-more on page 2 adds after them.
                        if (page == 1){
                            people.clear();
                        }
                        people.addAll(peopleListBean.data);
                        adapter.notifyDataSetChanged();
                    }
                    // Runs whether or not the reply was a success; onFailed stops them too.
                    if (refreshLayout.isEnableRefresh()){
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isEnableLoadMore()){
                        refreshLayout.finishLoadMore();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            if (what == PEOPLE_LIST && refreshLayout != null) {
                // onLoadMore advanced the page before sending, so the counter is replaced by what
                // the helper returns for this layout and page.
                page = SystemUtils.pageAfterFailedLoad(refreshLayout, page);
            }
        }

        @Override
        public void onFinish(int what) {
            // Mirrors onStart: the dialog is dismissed only for non-map requests.
            if (what != GET_MAP) {
                if (context.loding.isShowing()) {
                    context.loding.dismiss();
                }
            }
        }
    }
    /**
     * Created in initView over people.
     */
    PeopleListAdapter adapter;
    @OnClick({R.id.iv_talk, R.id.iv_serach})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_talk:
                // Each tap flips rlMapP between shown and hidden; from the initial "1", the first
                // tap shows it.
                if (sign.equals("0")){
                    sign = "1";
                    rlMapP.setVisibility(View.GONE);
                }else {
                    sign = "0";
                    rlMapP.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.iv_serach:
                // Opens the search screen; this fragment's list and map are left unchanged.
                startActivity(new Intent(context, SearchPeopleActivity.class));
                break;
        }
    }
}
