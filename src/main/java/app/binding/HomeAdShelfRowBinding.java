/*
 * Binds the item_ad_home_shelf_row layout: a native ad wrapper view found under a ConstraintLayout
 * root, with the root itself also exposed as homeAdRowContainer. inflate builds the row and hands
 * it to bind, which fails with a NullPointerException naming the ad view if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.transsion.ad.view.native_ad.NativeWrapperAdView;
import com.transsion.tvui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomeAdShelfRowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final NativeWrapperAdView homeAdNativeView;

  @NonNull
  public final ConstraintLayout homeAdRowContainer;

  public HomeAdShelfRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull NativeWrapperAdView homeAdNativeView,
      @NonNull ConstraintLayout homeAdContainer) {
    this.root = rootView;
    this.homeAdNativeView = homeAdNativeView;
    // The constructor parameter homeAdContainer feeds the homeAdRowContainer field. bind passes
    // the root for it, so root and homeAdRowContainer refer to one view.
    this.homeAdRowContainer = homeAdContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static HomeAdShelfRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ad_home_shelf_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeAdShelfRowBinding bind(@NonNull View rootView) {
    // Assigned only on the failure branch below, since there is a single lookup and the id is
    // needed only for the error message.
    int id;
    missingId: {
      NativeWrapperAdView homeAdNativeView = ViewBindings.findChildViewById(rootView, R.id.homeAdNativeView);
      if (homeAdNativeView == null) {
        id = R.id.homeAdNativeView;
        break missingId;
      }

      ConstraintLayout homeAdContainer = (ConstraintLayout) rootView;

      return new HomeAdShelfRowBinding((ConstraintLayout) rootView, homeAdNativeView,
          homeAdContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
