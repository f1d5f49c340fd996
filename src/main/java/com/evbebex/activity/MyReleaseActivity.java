/*
 * Shows the user's published jobs in five status tabs, loads them from the server one page at a
 * time, and runs the actions offered on each job: paying for top placement, viewing applicants,
 * changing the price, deleting and cancelling. getData builds a GET request from the user id, the
 * current tab (type) and page. Every reply goes to MyResponseListener, which tells requests apart
 * by their `what` code. Item actions arrive as EventBus events handled on the main thread, so the
 * activity registers in onCreate and unregisters in onDestroy. Shared fields such as page, datas,
 * pay, payBean, confirmMoney and delete carry state from the action that sends a request to the
 * handler that reads its reply.
 */
package com.evbebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evbebex.R;
import com.evbebex.adapter.MyReleaseAdapter;
import com.evbebex.bean.CheckEvent;
import com.evbebex.bean.CheckEvent2;
import com.evbebex.bean.DeleteEvent2;
import com.evbebex.bean.MyReleaseBean;
import com.evbebex.bean.PayEvent;
import com.evbebex.bean.PayMoneyBean;
import com.evbebex.bean.ReleaseBean;
import com.evbebex.dialog.ChoosePayDialog;
import com.evbebex.dialog.ConfirmDialog;
import com.evbebex.util.Constance;
import com.evbebex.util.LogUtils;
import com.evbebex.util.PayUtils;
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
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的工作
 */
public class MyReleaseActivity extends BaseActivity implements ConfirmDialog.CallBack {
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    /**
     * The five tab labels; onViewClicked maps each one to a type value and restyles it as the
     * selected tab.
     */
    @BindView(R.id.tv_yifabu)
    TextView tvYifabu;
    @BindView(R.id.tv_jingxing)
    TextView tvJingxing;
    @BindView(R.id.tv_wait_lay)
    TextView tvWaitLay;
    @BindView(R.id.tv_wait_ok)
    TextView tvWaitOk;
    @BindView(R.id.tv_wancheng)
    TextView tvWancheng;

    @BindView(R.id.rec_list)
    RecyclerView recList;

    /**
     * Set to the activity itself in onCreate; used as the Context for the adapter, dialogs and
     * intents.
     */
    Activity context;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Request codes passed as `what` to request(), so onSucceed and onFailed can tell which call a
     * reply belongs to.
     */
    private static final int GET_DATA = 1;
    private static final int QUEREN = 2;
    private static final int QUEREN_OK = 3;
    private static final int DELETE = 4;
    private static final int PAY = 5;
    private static final int EDIT_PRICE = 6;
    private static final int PAY_PRICE = 7;
    MyReleaseAdapter myReleaseAdapter;
    private Gson gson;
    /**
     * Not empty only while a price increase is pending, that is, when confirmD found the new price
     * above the old one; the EDIT_PRICE handler uses this to decide whether payment must follow.
     */
    private String confirmMoney = "";
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;

    private String[] items = {"图库", "拍照"};
    /**
     * One-based page number. Every reload resets it to 1 and load-more increments it; a page-1
     * reply replaces the list, and any later page is appended.
     */
    private int page = 1;
    private int type = 0;//type(0:暂未报名,1:已发布,2:待雇员确认,3:进行中,4:已完成)
    /**
     * The adapter's own backing list; the positions carried by item events index into it, so it
     * must stay in the order the adapter shows.
     */
    private List<MyReleaseBean.BeanData> datas = new ArrayList<>();
    /**
     * Replaced on every getData call; comparing a listener with this field is how stale list
     * replies are recognised.
     */
    private MyResponseListener responseListener = new MyResponseListener();
    /**
     * Holds pay_code, out_trade_no and total_amount for a payment. The EDIT_PRICE handler can
     * replace it with the server's reply, and its pay_code picks Alipay or WeChat when the payment
     * reply comes back.
     */
    ReleaseBean payBean = new ReleaseBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_release);
        ButterKnife.bind(this);
        // Registering here lets item events reach itemAction, lookDetail, delete and payResult;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        context = this;
        initView();
        // onResume also calls getData right after this, so a fresh start sends two loads; the
        // first reply is dropped because its listener is no longer the current one.
        getData();
    }

    /**
     * Reloads the current tab from page 1 each time the activity comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        getData();
    }

    private void getData() {
        // For type 2 and page 3 this gives "...?user_id=<id>&type=2&pageNo=3".
        String url = UrlUtils.MY_RELEASE_WORK
                + "?user_id=" + SPUtils.getData(Constance.USER_ID, "")
                + "&type=" + type
                + "&pageNo=" + page;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // Each load gets its own listener, and only the newest one's reply is used.
        request(GET_DATA, stringRequest, responseListener = new MyResponseListener());

    }

    private void initView() {
        tvTitle.setText("我发布的工作");
        ivRightImg.setImageResource(R.mipmap.sss);
        // The right-hand image gets an icon but stays hidden, and its click has no case in
        // onViewClicked.
        ivRightImg.setVisibility(View.GONE);

        // Sharing datas with the adapter means notifyDataSetChanged in the load handler is enough
        // to show new items.
        myReleaseAdapter = new MyReleaseAdapter(R.layout.item_my_release, datas, context);

        recList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recList.setAdapter(myReleaseAdapter);

        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh starts over, so the page-1 reply clears the old list.
                page = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request is sent; if the load fails, onFailed
                // passes it to SystemUtils.pageAfterFailedLoad.
                page++;
                getData();
            }
        });
    }

    private void clearBackground() {
        // A resource id of 0 removes the background, which takes the underline off every tab.
        tvYifabu.setBackgroundResource(0);
        tvJingxing.setBackgroundResource(0);
        tvWaitLay.setBackgroundResource(0);
        tvWaitOk.setBackgroundResource(0);
        tvWancheng.setBackgroundResource(0);
    }

    @OnClick({R.id.ll_back, R.id.iv_right_img, R.id.tv_yifabu, R.id.tv_jingxing, R.id.tv_wait_lay, R.id.tv_wait_ok, R.id.tv_wancheng})
    public void onViewClicked(View view) {
        // Each tab case sets type, resets page to 1 and requests. clearAll then gives all five
        // tabs the plain colour and no underline, and only the chosen tab gets the yellow text and
        // underline.
        switch (view.getId()) {
            //暂未报名
            case R.id.tv_wait_lay:
                type = 0;
                page = 1;
                getData();

                clearAll();
                tvWaitLay.setTextColor(getResources().getColor(R.color.yellow));
                tvWaitLay.setBackgroundResource(R.drawable.shape_tab_underline);
                break;
            case R.id.tv_yifabu:
                type = 1;
                page = 1;
                getData();

                clearAll();
                tvYifabu.setTextColor(getResources().getColor(R.color.yellow));
                tvYifabu.setBackgroundResource(R.drawable.shape_tab_underline);
                break;
            //待雇员确认
            case R.id.tv_wait_ok:
                type = 2;
                page = 1;
                getData();

                clearAll();
                tvWaitOk.setTextColor(getResources().getColor(R.color.yellow));
                tvWaitOk.setBackgroundResource(R.drawable.shape_tab_underline);
                break;
            //进行中
            case R.id.tv_jingxing:
                type = 3;
                page = 1;
                getData();

                clearAll();
                tvJingxing.setTextColor(getResources().getColor(R.color.yellow));
                tvJingxing.setBackgroundResource(R.drawable.shape_tab_underline);
                break;
            //已完成
            case R.id.tv_wancheng:
                type = 4;
                page = 1;
                getData();

                clearAll();
                tvWancheng.setTextColor(getResources().getColor(R.color.yellow));
                tvWancheng.setBackgroundResource(R.drawable.shape_tab_underline);
                break;
            case R.id.ll_back:
                // The back button just closes the screen.
                finish();
                break;
        }
    }

    @Override
    public void confirmD(String money, int position, String oldMoney) {
        confirmMoney = "";

        if (Double.valueOf(money) - Double.valueOf(oldMoney) > 0) {
            confirmMoney = SystemUtils.subtract(money, oldMoney);
            ChoosePayDialog dialog = new ChoosePayDialog(context, new ChoosePayDialog.onPayOkListener() {
                @Override
                public void onPayOk(String paytype) {
                    // pay is set before the request so the PAY_PRICE handler can later check for
                    // the "money" method.
                    pay = paytype;
                    confirmPrice(datas.get(position).order_id, money,pay);
                }});
                dialog.show();
        } else {
            confirmPrice(datas.get(position).order_id, money, "aliapy");
        }
    }


    /**
     * Sends the new price as price2 along with the pay code; the reply is handled under
     * EDIT_PRICE, which may go on to payPrice.
     */
    private void confirmPrice(String order_id, String money,String pay_code) {
        String url = UrlUtils.EDIT_PRICE
                + "?user_id=" + SPUtils.getData(Constance.USER_ID, "")
                + "&order_id=" + order_id
                + "&price2=" + money + "&pay_code=" + pay_code;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(EDIT_PRICE, stringRequest, responseListener);
    }

    /**
     * POSTs the payment fields taken from the EDIT_PRICE reply; the result is handled under
     * PAY_PRICE.
     */
    private void payPrice(ReleaseBean.BeanData data) {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.PAY_EDIT, RequestMethod.POST);
        stringRequest.add("pay_code", data.pay_code)
                .add("out_trade_no", data.out_trade_no)
                .add("total_amount", data.total_amount);
        request(PAY_PRICE, stringRequest, responseListener);
    }

    private void clearAll() {
        tvJingxing.setTextColor(getResources().getColor(R.color.c333));
        tvWaitLay.setTextColor(getResources().getColor(R.color.c333));
        tvWaitOk.setTextColor(getResources().getColor(R.color.c333));
        tvWancheng.setTextColor(getResources().getColor(R.color.c333));
        tvYifabu.setTextColor(getResources().getColor(R.color.c333));

        clearBackground();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void itemAction(CheckEvent event) {
        switch (event.msg) {
            case 0:

                ChoosePayDialog dialog = new ChoosePayDialog(context, new ChoosePayDialog.onPayOkListener() {
                    @Override
                    public void onPayOk(String paytype) {
                        // Stored so the PAY handler knows whether the chosen method was "money".
                        pay = paytype;

                        // The pay fields are copied into the shared payBean, because the PAY
                        // handler reads payBean.data.pay_code to decide how to open the payment.
                        payBean.data.out_trade_no = datas.get(event.position).out_trade_no;
                        payBean.data.pay_code = paytype;
                        // The amount charged is the item's settop_money.
                        payBean.data.total_amount = datas.get(event.position).settop_money;
                        pay(payBean.data);
                    }
                });
                dialog.show();
                break;
            case 2:
                // Passes the item's user id, order id and pay_money, with sign "tongyi", to the
                // applicant screen.
                Intent intent = new Intent(context, LookPeopleActivity.class);
                intent.putExtra("uid", datas.get(event.position).user_id);
                intent.putExtra("order_id", datas.get(event.position).order_id);
                intent.putExtra("pay_money", datas.get(event.position).pay_money);
                intent.putExtra("sign", "tongyi");
                startActivity(intent);
                break;
            case 3:

                // The dialog is shown with the item's current price, and this activity is its
                // callback, so confirming leads to confirmD.
                ConfirmDialog confirmDialog = new ConfirmDialog(context, datas.get(event.position).price, event.position, this);

                confirmDialog.show();

                break;
        }
    }

    /**
     * 查看详情
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lookDetail(CheckEvent2 event) {
        Intent intent;
        // msg here is the tab type of the item. Type 1 opens the editor and types 0, 2, 3 and 4
        // open the detail view; all pass the job id as p_id with sign "chakan".
        switch (event.msg) {
            //暂未报名
            case 0:
                intent = new Intent(context, JobDetailActivity.class);
                intent.putExtra("p_id", event.id);
                intent.putExtra("sign", "chakan");
                context.startActivity(intent);
                break;
            //已发布
            case 1:
                intent = new Intent(context, EditTaskActivity.class);
                intent.putExtra("p_id", event.id);
                intent.putExtra("sign", "chakan");
                context.startActivity(intent);
                break;
            //待雇员确认
            case 2:
                intent = new Intent(context, JobDetailActivity.class);
                intent.putExtra("p_id", event.id);
                intent.putExtra("sign", "chakan");
                context.startActivity(intent);
                break;
            //进行中
            case 3:
                intent = new Intent(context, JobDetailActivity.class);
                intent.putExtra("p_id", event.id);
                intent.putExtra("sign", "chakan");
                context.startActivity(intent);
                break;
            //已完成
            case 4:
                intent = new Intent(context, JobDetailActivity.class);
                intent.putExtra("p_id", event.id);
                intent.putExtra("sign", "chakan");
                context.startActivity(intent);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * POSTs the payment for top placement; the reply is handled under PAY.
     */
    private void pay(ReleaseBean.BeanData data) {
        Request<String> stringRequest = NoHttp.createStringRequest(UrlUtils.PAY, RequestMethod.POST);
        stringRequest.add("pay_code", data.pay_code)
                .add("out_trade_no", data.out_trade_no)
                .add("total_amount", data.total_amount);
        request(PAY, stringRequest, responseListener);
    }

    /**
     * Payment method code chosen in ChoosePayDialog. The PAY and PAY_PRICE handlers call equals on
     * it, so it must be set before either request is sent.
     */
    String pay;

    /**
     * Confirms the order of the item at index current; the reply is handled under QUEREN, which
     * reloads page 1 on success.
     */
    private void queren(int current) {
        String url = UrlUtils.QUEREN_GUYUAN
                + "?user_id=" + SPUtils.getData(Constance.USER_ID, "")
                + "&order_id=" + datas.get(current).order_id;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(QUEREN, stringRequest, responseListener);
    }

    /**
     * The type of the last DeleteEvent2; the DELETE handler adds a refund note to its toast when
     * this is not 0.
     */
    int delete;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(DeleteEvent2 event) {
        delete = event.type;
        if (event.type == 0) {
            String url = UrlUtils.DELETE_TASK + "?user_id=" + SPUtils.getData(Constance.USER_ID, "") + "&id=" + datas.get(event.position).id;
            Request<String> stringRequest = NoHttp.createStringRequest(url);
            request(DELETE, stringRequest, responseListener);
        } else {

            // Saved because the sheet callbacks run later and need the item.
            canclePosition = event.position;
            new ActionSheetDialog(this).builder()
                    .setTitle("请选择取消原因", 18)
                    .addSheetItem("零工不到场", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    cancleCauses = "零工不到场";
                                    cancleRequest();
                                }
                            })
                    .addSheetItem("零工不能及时完成", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    cancleCauses = "零工不能及时完成";
                                    cancleRequest();
                                }
                            })
                    .addSheetItem("其他原因", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    cancleCauses = "其他原因";
                                    cancleRequest();
                                }
                            }).show();
        }
    }

    /**
     * Position and reason are shared between the action sheet callbacks and cancleRequest.
     */
    int canclePosition = 0;
    String cancleCauses = "";

    /**
     * The chosen reason is added as canclecause to the cancel request. Using the DELETE code means
     * the same reload and toast follow.
     */
    private void cancleRequest() {
        String url = UrlUtils.CANCEL_TASK
                + "?user_id=" + SPUtils.getData(Constance.USER_ID, "")
                + "&id=" + datas.get(canclePosition).id+"&canclecause="+cancleCauses;
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        request(DELETE, stringRequest, responseListener);
    }

    /**
     * The newest load's listener also serves every other request in this activity; `what` tells the
     * responses apart.
     */
    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // Shows the loading dialog only if it exists.
            if (loding != null) {
                loding.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Logs every raw reply; the single Gson instance is created on first use and then
            // reused.
            LogUtils.e("我发布的任务 = " + response.get());
            if (gson == null) gson = new Gson();
            switch (what) {
                case GET_DATA:
                    // A reply to an older load (a load-more before a refresh or a tab tap) is
                    // dropped, so it can't replace or join the newer load's list.
                    if (this != responseListener) {
                        break;
                    }
                    // A failed reply leaves the list as it is, but the refresh and load-more
                    // indicators below are still stopped.
                    if (SystemUtils.isSuccess(response.get())) {

                        MyReleaseBean myReleaseBean = gson.fromJson(response.get(), MyReleaseBean.class);
                        // Page 1 replaces the list. Page 3, for example, is appended after the
                        // items from pages 1 and 2.
                        if (page == 1) {
                            datas.clear();
                        }
                        datas.addAll(myReleaseBean.data);
                        myReleaseAdapter.notifyDataSetChanged();

                    }
                    // Each indicator is only finished when that feature is enabled.
                    if (refreshLayout.isEnableRefresh()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isEnableLoadMore()) {
                        refreshLayout.finishLoadMore();
                    }
                    break;
                case QUEREN:
                    try {
                        // The server's msg is shown whether or not the call succeeded; a reply
                        // without msg is only logged.
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        page = 1;
                        getData();
                    }
                    break;
                case QUEREN_OK:
                    try {
                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        page = 1;
                        getData();
                    }
                    break;
                case DELETE:
                    // Success reloads the list from page 1 before the toast, and the toast text
                    // depends on the delete field.
                    if (SystemUtils.isSuccess(response.get())) {
                        page = 1;
                        getData();
                    }
                    try {
                        if (delete == 0) {
                            ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                        } else {
                            ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg") + "，退款已转入余额！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case PAY:
                    // For "money" the result is final: success shows a toast and closes the
                    // activity, failure shows the server message, and return skips the rest of the
                    // handler.
                    if (pay.equals("money")) {
                        if (SystemUtils.isSuccess(response.get())) {
                            ToastUtil.showTextToast("发布成功！");
                            finish();
                        } else {
                            ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                        }
                        return;
                    }
                    // Otherwise the reply carries the payment data, and payBean.data.pay_code
                    // decides which payment is opened; any code other than "alipay" or "weixin"
                    // opens nothing.
                    if (SystemUtils.isSuccess(response.get())) {
                        PayMoneyBean payMoneyBean = gson.fromJson(response.get(), PayMoneyBean.class);
                        LogUtils.e("pay_code = " + payBean.data.pay_code);
                        if (payBean != null && "alipay".equals(payBean.data.pay_code)) {
                            PayUtils.go2Alipay(context, payMoneyBean.data.alipay);
                        } else if (payBean != null && "weixin".equals(payBean.data.pay_code)) {
                            PayUtils.wechatPay(context, payMoneyBean.data);
                        }
                    }
                    break;
                case EDIT_PRICE:
                    // A non-empty confirmMoney means the higher price must still be paid. A reply
                    // whose code is not 1 shows its msg. A code of 1, or no code field at all, is
                    // parsed into payBean and sent on to payPrice. Unparsable JSON shows the retry
                    // toast.
                    if (!confirmMoney.equals("")) {
                        //调取充值
                        try {
                            if (new JSONObject(response.get()).has("code")) {
                                if (new JSONObject(response.get()).getInt("code") != 1) {
                                    try {
                                        ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                                    } catch (JSONException e) {
                                        ToastUtil.showTextToast("操作失败请重试");
                                    }
                                } else {
                                    payBean = gson.fromJson(response.get(), ReleaseBean.class);
                                    payPrice(payBean.data);
                                }
                            } else {
                                payBean = gson.fromJson(response.get(), ReleaseBean.class);
                                payPrice(payBean.data);
                            }
                        } catch (JSONException e) {
                            ToastUtil.showTextToast("操作失败请重试");
                        }
                    } else {
                        // No extra payment is needed, so the msg is shown and the list reloads
                        // from page 1 on success.
                        try {
                            ToastUtil.showTextToast(new JSONObject(response.get()).getString("msg"));
                        } catch (JSONException e) {
                            ToastUtil.showTextToast("操作失败请重试");
                        }
                        if (SystemUtils.isSuccess(response.get())) {
                            page = 1;
                            getData();
                        }
                    }
                    break;
                case PAY_PRICE:
                    // Like PAY, except that a successful "money" payment reloads the list instead
                    // of closing the activity.
                    if (pay.equals("money")) {
                        if (SystemUtils.isSuccess(response.get())) {
                            ToastUtil.showTextToast("修改成功！");
                            page = 1;
                            getData();
                        } else {
                            ToastUtil.showTextToast(SystemUtils.getMsg(response.get()));
                        }
                        return;
                    }
                    if (SystemUtils.isSuccess(response.get())) {
                        PayMoneyBean payMoneyBean = gson.fromJson(response.get(), PayMoneyBean.class);
                        LogUtils.e("pay_code = " + payBean.data.pay_code);
                        if (payBean != null && "alipay".equals(payBean.data.pay_code)) {
                            PayUtils.go2Alipay(context, payMoneyBean.data.alipay);
                        } else if (payBean != null && "weixin".equals(payBean.data.pay_code)) {
                            PayUtils.wechatPay(context, payMoneyBean.data);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            // Only a failed load from the current listener adjusts page; failures of other
            // requests and of stale loads leave it as it is.
            if (what == GET_DATA && this == responseListener) {
                page = SystemUtils.pageAfterFailedLoad(refreshLayout, page);
            }
        }

        @Override
        public void onFinish(int what) {
            // Runs after every request, whatever its outcome, so the loading dialog is hidden once
            // each call ends.
            if (loding.isShowing()) {
                loding.dismiss();
            }
        }
    }

    /**
     * A payment result event reloads the current tab from page 1 so that paid items show their new
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent event) {
        page = 1;
        getData();
    }
}
