/*
 * Inflates the Home shelf ad popup and binds its WebView, Close button and back hint, failing at
 * once when one is absent. inflate builds the tree and optionally adds it to the parent, then the
 * constructor resolves the three ids through find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/**
 * View binding for fragment_ad_home_shelf_popup: the Home shelf ad's H5 page, its Close button and the back hint.
 */
public final class HomeShelfAdPopupBinding implements ViewBinding {
  @NonNull public final ConstraintLayout root;
  /** id homeAdPopupWebView. */
  @NonNull public final WebView webView;
  /** id homeAdPopupCloseButton. */
  @NonNull public final TextView closeButton;
  /** id homeAdPopupBackHint. */
  @NonNull public final TextView hintText;

  private HomeShelfAdPopupBinding(View root) {
    this.root = (ConstraintLayout) root;
    // Ids are checked in this order, so when several are absent the exception names the first of
    // them in this order.
    webView = find(root, R.id.homeAdPopupWebView);
    closeButton = find(root, R.id.homeAdPopupCloseButton);
    hintText = find(root, R.id.homeAdPopupBackHint);
  }

  /** Throws NullPointerException naming the first missing id. */
  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View root, int id) {
    View view = root.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    // The cast is unchecked here; a view of the wrong class surfaces as ClassCastException where
    // the constructor assigns it to its typed field.
    return (T) view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static HomeShelfAdPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent gives the root that parent's LayoutParams, while attaching is left to the
    // next step; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_ad_home_shelf_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new HomeShelfAdPopupBinding(root);
  }
}
