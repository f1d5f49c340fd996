/*
 * Amount-editing dialog: it prefills an input with the given amount and checks the edited text
 * when OK is pressed. A valid amount is reported through CallBack together with the caller's
 * position and the original amount. The constructor casts the context to Activity, so the dialog
 * must be created from one.
 */
package com.evbebex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbebex.R;
import com.evbebex.util.ToastUtil;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    Activity context;
    TextView tvCancel;
    TextView tvOk;
    EditText tvDesc;
    CallBack callback;
    String money;
    int position;
    public ConfirmDialog(@NonNull Context context, String money,int position,CallBack callback) {
        super(context, R.style.dialog);
        this.context = (Activity) context;
        this.callback = callback;
        this.money=money;
        this.position=position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_jine);
        initView();

    }

    private void initView() {
        tvDesc = findViewById(R.id.tv_desc);
        tvDesc.setText(money);
        // Places the cursor after the prefilled amount, so money must be non-null here.
        tvDesc.setSelection(money.length());
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvOk = findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_ok:
                if(tvDesc.getText().toString().equals("")){
                    ToastUtil.showTextToast("请输入确认悬赏金额");
                }else if(!tvDesc.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") || Double.valueOf(tvDesc.getText().toString())<=0){
                    ToastUtil.showTextToast("确认悬赏金额必须大于0");
                }else {
                    this.dismiss();
                    callback.confirmD(tvDesc.getText().toString(),position,money);
                }
                break;

            case R.id.tv_cancel:
                this.dismiss();
                break;
        }
    }

    public interface CallBack {
        void confirmD(String price,int possition,String y_price);
    }
}
