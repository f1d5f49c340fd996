/*
 * Binds the edit-task screen's views into EditTaskActivity. Each view is looked up by resource id
 * in a source view, cast to its expected class and stored in the activity's field. Nine of them
 * also get a debounced click listener that forwards to the activity's single onViewClicked
 * handler. The clickable views are kept in this object's own fields so unbind can later detach
 * their listeners. Construction must happen after the layout is in place, and unbind may run only
 * once, since a second call throws.
 */
package com.evbebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evbebex.R;

public class EditTaskActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect that the bindings
   * were already cleared.
   */
  private EditTaskActivity target;

  /**
   * Held apart from the activity's field so unbind can still reach the view to remove its listener
   * after nulling target.llBack; the other View fields below serve the same purpose.
   */
  private View llBackView;

  private View tvStartTimeEView;

  private View tvEndTimeEView;

  private View llChoosePhotoLayEView;

  private View etAddressEView;

  private View ivDayEView;

  private View ivHourEView;

  private View ivJianEView;

  private View btnReleaseEView;

  @UiThread
  public EditTaskActivity_ViewBinding(EditTaskActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditTaskActivity_ViewBinding(final EditTaskActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming this description when the id is absent from the
    // source, and castView fails when the found view is not the given class. A layout change
    // therefore surfaces here at bind time rather than as a later null.
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    llBackView = view;
    // A debouncing listener drops extra clicks that arrive in quick succession, so a rapid double
    // tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All nine listeners call this same method with the clicked view, so the activity must
        // tell the views apart itself.
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    target.tvRightText = Utils.findRequiredViewAsType(source, R.id.tv_right_text, "field 'tvRightText'", TextView.class);
    target.etTitleE = Utils.findRequiredViewAsType(source, R.id.et_title_e, "field 'etTitleE'", EditText.class);
    target.etDescE = Utils.findRequiredViewAsType(source, R.id.et_desc_e, "field 'etDescE'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_start_time_e, "field 'tvStartTimeE' and method 'onViewClicked'");
    target.tvStartTimeE = Utils.castView(view, R.id.tv_start_time_e, "field 'tvStartTimeE'", TextView.class);
    tvStartTimeEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_end_time_e, "field 'tvEndTimeE' and method 'onViewClicked'");
    target.tvEndTimeE = Utils.castView(view, R.id.tv_end_time_e, "field 'tvEndTimeE'", TextView.class);
    tvEndTimeEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_choose_photo_lay_e, "field 'llChoosePhotoLayE' and method 'onViewClicked'");
    target.llChoosePhotoLayE = Utils.castView(view, R.id.ll_choose_photo_lay_e, "field 'llChoosePhotoLayE'", LinearLayout.class);
    llChoosePhotoLayEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recPhotoE = Utils.findRequiredViewAsType(source, R.id.rec_photo_e, "field 'recPhotoE'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.et_address_e, "field 'etAddressE' and method 'onViewClicked'");
    // Cast to TextView rather than EditText, unlike the other et-prefixed inputs, and it is also
    // given a click listener.
    target.etAddressE = Utils.castView(view, R.id.et_address_e, "field 'etAddressE'", TextView.class);
    etAddressEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etMoneyE = Utils.findRequiredViewAsType(source, R.id.et_money_e, "field 'etMoneyE'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_day_e, "field 'ivDayE' and method 'onViewClicked'");
    target.ivDayE = Utils.castView(view, R.id.iv_day_e, "field 'ivDayE'", ImageView.class);
    ivDayEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_hour_e, "field 'ivHourE' and method 'onViewClicked'");
    target.ivHourE = Utils.castView(view, R.id.iv_hour_e, "field 'ivHourE'", ImageView.class);
    ivHourEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_jian_e, "field 'ivJianE' and method 'onViewClicked'");
    target.ivJianE = Utils.castView(view, R.id.iv_jian_e, "field 'ivJianE'", ImageView.class);
    ivJianEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etNumE = Utils.findRequiredViewAsType(source, R.id.et_num_e, "field 'etNumE'", EditText.class);
    target.tvTopMoneyE = Utils.findRequiredViewAsType(source, R.id.tv_top_money_e, "field 'tvTopMoneyE'", TextView.class);
    target.llTopLayE = Utils.findRequiredViewAsType(source, R.id.ll_top_lay_e, "field 'llTopLayE'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_release_e, "field 'btnReleaseE' and method 'onViewClicked'");
    target.btnReleaseE = Utils.castView(view, R.id.btn_release_e, "field 'btnReleaseE'", Button.class);
    btnReleaseEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound without a click listener; any use of the checkbox goes through the activity's field.
    target.cbFrom = Utils.findRequiredViewAsType(source, R.id.cb_From, "field 'cbFrom'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local and the field nulled before any cleanup, so a second unbind call hits the
    // null check and throws IllegalStateException instead of touching released views.
    EditTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view hierarchy once the bindings
    // are cleared.
    target.llBack = null;
    target.tvTitle = null;
    target.ivRightImg = null;
    target.tvRightText = null;
    target.etTitleE = null;
    target.etDescE = null;
    target.tvStartTimeE = null;
    target.tvEndTimeE = null;
    target.llChoosePhotoLayE = null;
    target.recPhotoE = null;
    target.etAddressE = null;
    target.etMoneyE = null;
    target.ivDayE = null;
    target.ivHourE = null;
    target.ivJianE = null;
    target.etNumE = null;
    target.tvTopMoneyE = null;
    target.llTopLayE = null;
    target.btnReleaseE = null;
    target.cbFrom = null;

    // The anonymous listeners capture target, so removing them breaks the path from each view back
    // to the activity; the view references are then dropped too.
    llBackView.setOnClickListener(null);
    llBackView = null;
    tvStartTimeEView.setOnClickListener(null);
    tvStartTimeEView = null;
    tvEndTimeEView.setOnClickListener(null);
    tvEndTimeEView = null;
    llChoosePhotoLayEView.setOnClickListener(null);
    llChoosePhotoLayEView = null;
    etAddressEView.setOnClickListener(null);
    etAddressEView = null;
    ivDayEView.setOnClickListener(null);
    ivDayEView = null;
    ivHourEView.setOnClickListener(null);
    ivHourEView = null;
    ivJianEView.setOnClickListener(null);
    ivJianEView = null;
    btnReleaseEView.setOnClickListener(null);
    btnReleaseEView = null;
  }
}
