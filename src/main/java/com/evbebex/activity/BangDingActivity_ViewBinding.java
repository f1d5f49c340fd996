/*
 * Connects BangDingActivity's annotated fields to views found by id under a root view, and routes
 * clicks on the back, get-code and register views to onViewClicked. The one-argument constructor
 * uses the activity window's decor view as that root. Each lookup is required: ButterKnife's Utils
 * throws if an id is missing or the view has the wrong type. unbind clears every field and removes
 * the three click listeners. A second unbind throws, because the target is already null.
 */
package com.evbebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evbebex.R;

public class BangDingActivity_ViewBinding implements Unbinder {
  private BangDingActivity target;

  /**
   * The three clickable views are kept here so that unbind can remove their listeners.
   */
  private View llBackView;

  private View tvGetCodeBView;

  private View btnRegisterBView;

  @UiThread
  public BangDingActivity_ViewBinding(BangDingActivity target) {
    // Uses the decor view, so it must run after setContentView has put the layout in the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BangDingActivity_ViewBinding(final BangDingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    llBackView = view;
    // DebouncingOnClickListener ignores further clicks on any bound view until its reset posts on
    // the main thread, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    target.tvRightText = Utils.findRequiredViewAsType(source, R.id.tv_right_text, "field 'tvRightText'", TextView.class);
    target.etPhoneB = Utils.findRequiredViewAsType(source, R.id.et_phone_b, "field 'etPhoneB'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_code_b, "field 'tvGetCodeB' and method 'onViewClicked'");
    target.tvGetCodeB = Utils.castView(view, R.id.tv_get_code_b, "field 'tvGetCodeB'", TextView.class);
    tvGetCodeBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etCodeB = Utils.findRequiredViewAsType(source, R.id.et_code_b, "field 'etCodeB'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_register_b, "field 'btnRegisterB' and method 'onViewClicked'");
    target.btnRegisterB = Utils.castView(view, R.id.btn_register_b, "field 'btnRegisterB'", Button.class);
    btnRegisterBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BangDingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind fails on the null check above instead of clearing twice.
    this.target = null;

    target.llBack = null;
    target.tvTitle = null;
    target.ivRightImg = null;
    target.tvRightText = null;
    target.etPhoneB = null;
    target.tvGetCodeB = null;
    target.etCodeB = null;
    target.btnRegisterB = null;

    // Removing the listeners drops their references to the activity, which each anonymous listener
    // captures.
    llBackView.setOnClickListener(null);
    llBackView = null;
    tvGetCodeBView.setOnClickListener(null);
    tvGetCodeBView = null;
    btnRegisterBView.setOnClickListener(null);
    btnRegisterBView = null;
  }
}
