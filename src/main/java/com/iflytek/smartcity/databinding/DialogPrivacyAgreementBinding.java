/*
 * Binds the eleven named views of the privacy-agreement dialog layout to typed fields under a
 * FrameLayout root. The one-argument inflate passes to the three-argument form, which inflates the
 * layout and passes the root to bind. bind resolves each id in a fixed order and builds the
 * binding only when every view is present. Otherwise it throws an exception naming the first id it
 * could not find.
 */
package com.iflytek.smartcity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.iflytek.smartcity.R;

public final class DialogPrivacyAgreementBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a FrameLayout, so callers get the concrete root type
   * without a cast.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Despite its name this field is an ImageView with no checked state; the CheckBox in the layout
   * is dpaCb1.
   */
  @NonNull
  public final ImageView dpaCb;

  @NonNull
  public final CheckBox dpaCb1;

  @NonNull
  public final TextView dpaXy;

  @NonNull
  public final TextView dpaXy1;

  @NonNull
  public final TextView dpaXyTxt;

  @NonNull
  public final TextView exit;

  @NonNull
  public final TextView privacyAgreementContent;

  @NonNull
  public final TextView privacyAgreementContent1;

  @NonNull
  public final RelativeLayout rlCheck;

  @NonNull
  public final TextView sure;

  @NonNull
  public final LinearLayout viewFirstBg;

  /**
   * The constructor is private, so instances come only from bind, which passes it only views it
   * has found.
   */
  private DialogPrivacyAgreementBinding(@NonNull FrameLayout rootView, @NonNull ImageView dpaCb,
      @NonNull CheckBox dpaCb1, @NonNull TextView dpaXy, @NonNull TextView dpaXy1,
      @NonNull TextView dpaXyTxt, @NonNull TextView exit,
      @NonNull TextView privacyAgreementContent, @NonNull TextView privacyAgreementContent1,
      @NonNull RelativeLayout rlCheck, @NonNull TextView sure,
      @NonNull LinearLayout viewFirstBg) {
    this.rootView = rootView;
    this.dpaCb = dpaCb;
    this.dpaCb1 = dpaCb1;
    this.dpaXy = dpaXy;
    this.dpaXy1 = dpaXy1;
    this.dpaXyTxt = dpaXyTxt;
    this.exit = exit;
    this.privacyAgreementContent = privacyAgreementContent;
    this.privacyAgreementContent1 = privacyAgreementContent1;
    this.rlCheck = rlCheck;
    this.sure = sure;
    this.viewFirstBg = viewFirstBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the caller decides where the returned root goes, for
    // example as a dialog's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the view afterwards, so bind receives the layout's own
    // FrameLayout root rather than the parent. When attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.dialog_privacy_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyAgreementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves id pointing at the view that
    // failed. For example, if every lookup up to rl_check succeeds but sure is absent, id is
    // R.id.sure, the message names it, and view_first_bg is never looked up.
    missingId: {
      id = R.id.dpa_cb;
      ImageView dpaCb = rootView.findViewById(id);
      if (dpaCb == null) {
        break missingId;
      }

      id = R.id.dpa_cb1;
      CheckBox dpaCb1 = rootView.findViewById(id);
      if (dpaCb1 == null) {
        break missingId;
      }

      id = R.id.dpa_xy;
      TextView dpaXy = rootView.findViewById(id);
      if (dpaXy == null) {
        break missingId;
      }

      id = R.id.dpa_xy1;
      TextView dpaXy1 = rootView.findViewById(id);
      if (dpaXy1 == null) {
        break missingId;
      }

      id = R.id.dpa_xy_txt;
      TextView dpaXyTxt = rootView.findViewById(id);
      if (dpaXyTxt == null) {
        break missingId;
      }

      id = R.id.exit;
      TextView exit = rootView.findViewById(id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.privacy_agreement_content;
      TextView privacyAgreementContent = rootView.findViewById(id);
      if (privacyAgreementContent == null) {
        break missingId;
      }

      id = R.id.privacy_agreement_content1;
      TextView privacyAgreementContent1 = rootView.findViewById(id);
      if (privacyAgreementContent1 == null) {
        break missingId;
      }

      id = R.id.rl_check;
      RelativeLayout rlCheck = rootView.findViewById(id);
      if (rlCheck == null) {
        break missingId;
      }

      id = R.id.sure;
      TextView sure = rootView.findViewById(id);
      if (sure == null) {
        break missingId;
      }

      id = R.id.view_first_bg;
      LinearLayout viewFirstBg = rootView.findViewById(id);
      if (viewFirstBg == null) {
        break missingId;
      }

      // The cast relies on the layout's root being a FrameLayout; a different root type throws
      // ClassCastException here.
      return new DialogPrivacyAgreementBinding((FrameLayout) rootView, dpaCb, dpaCb1, dpaXy, dpaXy1,
          dpaXyTxt, exit, privacyAgreementContent, privacyAgreementContent1, rlCheck, sure,
          viewFirstBg);
    }
    // The numeric id is converted to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
