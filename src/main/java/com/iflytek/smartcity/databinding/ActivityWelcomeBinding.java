/*
 * Ties the welcome layout to typed view fields. inflate builds the view tree and passes its root
 * to bind. bind looks up four child views by id and builds the binding only when every one of them
 * is found, and otherwise throws naming the first one missing. getRoot returns the view the
 * binding was built from.
 */
package com.iflytek.smartcity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.iflytek.smartcity.R;

/**
 * Binding for R.layout.activity_welcome. The root must be a FrameLayout that holds daoshu, rel,
 * viewPager and welcome.
 */
public final class ActivityWelcomeBinding implements ViewBinding {
  /**
   * Kept only so that getRoot can return it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView daoshu;

  @NonNull
  public final RelativeLayout rel;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final ImageView welcome;

  private ActivityWelcomeBinding(@NonNull FrameLayout rootView, @NonNull TextView daoshu,
      @NonNull RelativeLayout rel, @NonNull ViewPager viewPager, @NonNull ImageView welcome) {
    this.rootView = rootView;
    this.daoshu = daoshu;
    this.rel = rel;
    this.viewPager = viewPager;
    this.welcome = welcome;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params that the root declares in XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and adds the view by hand; attaching would make inflate
    // return the parent instead of the layout root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out with id still holding the view that was not found; the checks
    // run in the order daoshu, rel, viewPager, welcome.
    missingId: {
      id = R.id.daoshu;
      TextView daoshu = rootView.findViewById(id);
      if (daoshu == null) {
        break missingId;
      }

      id = R.id.rel;
      RelativeLayout rel = rootView.findViewById(id);
      if (rel == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.welcome;
      ImageView welcome = rootView.findViewById(id);
      if (welcome == null) {
        break missingId;
      }

      // Reached only when all four views were found; any root other than a FrameLayout fails this
      // cast.
      return new ActivityWelcomeBinding((FrameLayout) rootView, daoshu, rel, viewPager, welcome);
    }
    // getResourceName gives the full name, e.g. "com.iflytek.smartcity:id/rel", for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
