/*
 * Share-target sheet built on BaseDialog: five share rows and a close icon each forward a click to
 * one CallBack method. Content is set and listeners are wired in the constructor rather than in
 * onCreate. The callback is stored after init, which works because it is only read inside onClick.
 */
package com.evbebex.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbebex.R;

public class FenxiangDialog1 extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    LinearLayout weixinhaoyou,pengyouquan,qqhaoyou,qqkongjian,xinlangweibo;
    TextView title,tv_note_content;
    ImageView quxiao;
    CallBack callback;
    public FenxiangDialog1(Context context,CallBack callback) {
        super(context);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        activity= (Activity) context;
        init();
        this.callback=callback;
    }

    private void init() {
        setContentView(R.layout.ml_dialog_fenxiang1);
        weixinhaoyou= findViewById(R.id.weixinhaoyou);
        weixinhaoyou.setOnClickListener(this);
        pengyouquan= findViewById(R.id.pengyouquan);
        pengyouquan.setOnClickListener(this);
        qqhaoyou= findViewById(R.id.qqhaoyou);
        qqhaoyou.setOnClickListener(this);
        qqkongjian= findViewById(R.id.qqkongjian);
        qqkongjian.setOnClickListener(this);
        xinlangweibo= findViewById(R.id.xinlangweibo);
        xinlangweibo.setOnClickListener(this);
        quxiao= findViewById(R.id.iv_quxiao);
        quxiao.setOnClickListener(this);
    }

    /**
     * 监听点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every registered view dismisses the sheet first, so the callback always runs after the
        // sheet has closed, including for the close icon.
        dismiss();
        switch (v.getId()) {
            case R.id.weixinhaoyou:
                callback.weixinhaoyou();
                break;
            case R.id.pengyouquan:
                callback.pengyouquan();

                break;
            case R.id.qqhaoyou:
                callback.qqhaoyou();
                break;
            case R.id.qqkongjian:
                callback.qqkongjian();
                break;
            case R.id.xinlangweibo:
                callback.xinlangweibo();
                break;
            case R.id.iv_quxiao:
                // The close icon reports through NO rather than staying silent, so the caller can
                // react to cancellation.
                callback.NO();
                break;

        }
    }
     public interface CallBack {
        void weixinhaoyou();
        void pengyouquan();
        void qqhaoyou();
        void qqkongjian();
        void xinlangweibo();
        void NO();
    }
}
