/*
 * Shows a dialog that cannot be dismissed by the back key or by tapping outside, announcing the
 * newer version held in a VersionBean. initView fills the title, a forced or optional notice and
 * the release notes, then wires both buttons. Both buttons end in cancelClick, so a forced update
 * (force_flag 1) always leads to starting MainActivity with an exit extra, while any other flag
 * just dismisses the dialog.
 */
package com.evbebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evbebex.R;
import com.evbebex.activity.MainActivity;
import com.evbebex.bean.VersionBean;
import com.evbebex.util.DownloadApk;

public class UpdateDialog extends Dialog {

    TextView tvTitle;
    TextView tvMsg;
    TextView tvContent;
    Button btnCancel;
    Button btnUpdate;

    private Context context;
    //版本检测
    VersionBean versionBean;


    /**
     * The context is kept for starting MainActivity and the download, and versionBean.data must be
     * non-null because initView and cancelClick read it without checks.
     */
    public UpdateDialog(@NonNull Context context, VersionBean versionBean) {
        super(context);
        this.context = context;
        this.versionBean = versionBean;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_update_dialog);
        initView();

    }

    private void cancelClick() {
        // Only a force_flag of exactly 1 is treated as forced; 0 or any other value takes the
        // dismiss branch.
        if (versionBean.data.force_flag == 1) {//强制更新，退出应用
            Intent intent = new Intent(context, MainActivity.class);
            // The dialog is not dismissed on this path; what follows depends on how MainActivity
            // reacts to the EXIT_TAG extra.
            intent.putExtra("EXIT_TAG", "SINGLETASK");
            context.startActivity(intent);
        } else {//非强制更新
            dismiss();
        }
    }

    private void initView() {

        tvTitle = findViewById(R.id.tv_update_title);
        tvMsg = findViewById(R.id.tv_update_force_msg);
        tvContent = findViewById(R.id.tv_update_content);
        btnCancel = findViewById(R.id.btn_update_id_cancel);
        btnUpdate = findViewById(R.id.btn_update_id_ok);

        setCanceledOnTouchOutside(false);
        // Together with the line above, this leaves the two buttons as the only way out of the
        // dialog.
        setCancelable(false);

        // For example, a version_str of "2.1.0" gives the title "最新版本：V2.1.0".
        tvTitle.setText("最新版本：" + "V" + versionBean.data.version_str);
        if (versionBean.data.force_flag == 1) {//判断是否强制更新
            tvMsg.setText("升级说明：本次为强制升级，否则无法继续使用");
        } else {
            tvMsg.setText("升级说明：本次为非强制升级");
        }
        String intro = versionBean.data.intro;
        // Turns the two-character sequence backslash-n into a real newline, so an intro of "fix
        // a\nfix b" sent as literal text shows on two lines; a null intro would throw here.
        String content = intro.replace("\\n", "\n");//需要替换手动加上，不然不换行显示
        tvContent.setText("\n" + "升级内容：" + "\n" + content);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelClick();
            }
        });

        //更新
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download is requested before cancelClick runs, so an optional update closes
                // the dialog right after starting it, and a forced one also goes down the exit
                // path.
                DownloadApk.download(context, versionBean.data.file_url, "下载迅时零工", "linggh");
                cancelClick();
            }
        });
    }


}
