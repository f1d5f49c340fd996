/*
 * Payment-method picker: tapping one of three rows records a code and swaps the check icons so
 * only that row shows checked. OK hands the recorded code to the listener supplied at construction
 * and closes the dialog, while Cancel just closes it. Views are looked up and wired in onCreate,
 * so onClick relies on the layout already being set.
 */
package com.evbebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbebex.R;

public class ChoosePayDialog extends Dialog implements View.OnClickListener {
    TextView tvCancle;
    TextView tvOk;
    LinearLayout llAlipay;
    LinearLayout llWechat;
    LinearLayout llYu;
    private onPayOkListener listener;
    ImageView ivAlipay;
    ImageView ivWechat;
    ImageView ivYu;
    /**
     * This is the code delivered when OK is pressed without tapping any row. The three row
     * handlers replace it with "alipay", "weixin" or "money".
     */
    private String pay_code = "alipay";

    public ChoosePayDialog(@NonNull Context context, onPayOkListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_pay);
        initView();

    }

    private void initView() {
        tvCancle = findViewById(R.id.tv_cancle);
        tvOk = findViewById(R.id.tv_ok);
        llAlipay = findViewById(R.id.ll_alipay_lay);
        llWechat = findViewById(R.id.ll_wechat_lay);
        llYu = findViewById(R.id.ll_yu_lay);
        ivAlipay = findViewById(R.id.iv_alipay);
        ivWechat = findViewById(R.id.iv_wechat);
        ivYu = findViewById(R.id.iv_yu);
        llAlipay.setOnClickListener(this);
        llWechat.setOnClickListener(this);
        llYu.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each selection case sets all three icons, not only the new one, so moving from one row
        // to another clears the old mark.
        switch (view.getId()) {
            case R.id.ll_alipay_lay:
                pay_code = "alipay";
                ivAlipay.setImageResource(R.mipmap.checked);
                ivWechat.setImageResource(R.mipmap.check);
                ivYu.setImageResource(R.mipmap.check);
                break;
            case R.id.ll_wechat_lay:
                pay_code = "weixin";
                ivAlipay.setImageResource(R.mipmap.check);
                ivWechat.setImageResource(R.mipmap.checked);
                ivYu.setImageResource(R.mipmap.check);
                break;
            // The listener is called before dismiss, with whatever code the last row tap left; for
            // example, tapping the wechat row and then OK delivers "weixin".
            case R.id.tv_ok:
                listener.onPayOk(pay_code);
                this.dismiss();
                break;
            case R.id.ll_yu_lay:
                pay_code = "money";
                ivAlipay.setImageResource(R.mipmap.check);
                ivWechat.setImageResource(R.mipmap.check);
                ivYu.setImageResource(R.mipmap.checked);
                break;
            case R.id.tv_cancle:
                this.dismiss();
                break;
        }
    }

    /**
     * Receives the chosen code. The dialog calls it only from OK, never from Cancel.
     */
    public interface onPayOkListener {
        void onPayOk(String pay_code);
    }
}
