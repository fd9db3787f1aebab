/*
 * Binds one item_drawer_cast_crew row: an avatar and two text views under a ConstraintLayout root.
 * inflate builds the row and defers to bind. bind resolves the avatar, then the name, then the
 * role, and throws, naming the first one missing, instead of returning a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.transsion.tvui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DrawerCastCrewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ShapeableImageView ivCastAvatar;

  @NonNull
  public final TextView tvCastName;

  @NonNull
  public final TextView tvCastRole;

  public DrawerCastCrewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivCastAvatar, @NonNull TextView tvCastName,
      @NonNull TextView tvCastRole) {
    this.root = rootView;
    this.ivCastAvatar = ivCastAvatar;
    this.tvCastName = tvCastName;
    this.tvCastRole = tvCastRole;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DrawerCastCrewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends its layout params without attaching; with attachToParent true, the explicit
    // addView needs a non-null parent.
    View root = inflater.inflate(R.layout.item_drawer_cast_crew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerCastCrewBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.ivCastAvatar;
      // The found view is cast to ShapeableImageView on assignment, so an avatar of another class
      // throws ClassCastException, not the missing-view error.
      ShapeableImageView ivCastAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivCastAvatar == null) {
        break missingId;
      }

      id = R.id.tvCastName;
      TextView tvCastName = ViewBindings.findChildViewById(rootView, id);
      if (tvCastName == null) {
        break missingId;
      }

      id = R.id.tvCastRole;
      TextView tvCastRole = ViewBindings.findChildViewById(rootView, id);
      if (tvCastRole == null) {
        break missingId;
      }

      return new DrawerCastCrewBinding((ConstraintLayout) rootView, ivCastAvatar, tvCastName,
          tvCastRole);
    }
    // For example, with the avatar and name present but no role view, id is R.id.tvCastRole here
    // and the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
