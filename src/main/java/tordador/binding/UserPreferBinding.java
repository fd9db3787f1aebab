/*
 * Wraps the fragment_user_prefer layout, whose only bound view is its FrameLayout root. inflate
 * builds it without attaching by default and then calls bind, which exposes the same root under
 * two fields.
 */
package tordador.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.subroom.R;

import androidx.viewbinding.ViewBinding;

public final class UserPreferBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootAlias;

  public UserPreferBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootAlias) {
    this.rootView = rootView;
    this.rootAlias = rootAlias;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserPreferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserPreferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_user_prefer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserPreferBinding bind(@NonNull View rootView) {
    // Checked explicitly because, with no child lookups, nothing else uses rootView before the
    // casts. rootAlias is the same object as rootView, and a root that is not a FrameLayout throws
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout rootAlias = (FrameLayout) rootView;

    return new UserPreferBinding((FrameLayout) rootView, rootAlias);
  }
}
