/*
 * Binds the views of the file-choose dialog layout to typed fields: two text options, camera and
 * photo, and a close button, all under a LinearLayout root. Both inflate overloads end in bind.
 * bind looks up each view by id and builds the binding only if all three are found; otherwise it
 * throws, naming the missing id.
 */
package com.iflytek.smartcity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.iflytek.smartcity.R;

public final class DialogFileChooseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView camera;

  @NonNull
  public final Button closeLayout;

  @NonNull
  public final TextView photo;

  private DialogFileChooseBinding(@NonNull LinearLayout rootView, @NonNull TextView camera,
      @NonNull Button closeLayout, @NonNull TextView photo) {
    this.rootView = rootView;
    this.camera = camera;
    this.closeLayout = closeLayout;
    this.photo = photo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is returned unattached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view by hand, so the root passed to bind is the layout's
    // own root rather than the parent. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_file_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileChooseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block sends every failed lookup to one shared error path. id keeps the last id
    // tried, so the message names the first view not found. For example, if camera and
    // close_layout resolve but photo does not, id holds R.id.photo at the break.
    missingId: {
      id = R.id.camera;
      TextView camera = rootView.findViewById(id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.close_layout;
      Button closeLayout = rootView.findViewById(id);
      if (closeLayout == null) {
        break missingId;
      }

      id = R.id.photo;
      TextView photo = rootView.findViewById(id);
      if (photo == null) {
        break missingId;
      }

      // The cast relies on the layout's root being a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new DialogFileChooseBinding((LinearLayout) rootView, camera, closeLayout, photo);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
