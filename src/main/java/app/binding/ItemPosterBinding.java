/*
 * Binds a home shelf poster card: the outer BLFrameLayout and the included poster panel, whose own
 * children PosterCardPanelBinding checks. inflate creates the card and funnels into bind, so a
 * fresh card and an already inflated view go through the same checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.noober.background.view.BLFrameLayout;
import com.transsion.tvui.R;

/**
 * View binding for item_home_shelf_card: a focusable poster card of a shelf row, holding the poster
 * panel (tv_poster_card_inner, included as posterCardPanel).
 */
public final class ItemPosterBinding implements ViewBinding {
  @NonNull
  public final BLFrameLayout root;

  @NonNull
  public final PosterCardPanelBinding posterCardPanel;

  private ItemPosterBinding(@NonNull BLFrameLayout root,
      @NonNull PosterCardPanelBinding posterCardPanel) {
    this.root = root;
    this.posterCardPanel = posterCardPanel;
  }

  @Override
  @NonNull
  public BLFrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_shelf_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPosterBinding bind(@NonNull View rootView) {
    // posterCardPanel is the id of the include, so the view found is the panel's root, which is
    // what PosterCardPanelBinding.bind expects.
    View panel = ViewBindings.findChildViewById(rootView, R.id.posterCardPanel);
    if (panel == null) {
      String missingId = rootView.getResources().getResourceName(R.id.posterCardPanel);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast without a check; a root of another class throws ClassCastException.
    return new ItemPosterBinding((BLFrameLayout) rootView, PosterCardPanelBinding.bind(panel));
  }
}
