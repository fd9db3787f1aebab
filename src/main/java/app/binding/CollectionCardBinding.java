/*
 * Holds typed references to the views of the item_collection_card layout. inflate builds the
 * layout from resources and hands the root to bind, which looks up the one required child and
 * wraps it. The root doubles as cardRoot, so both fields name the same BLFrameLayout, and the
 * nested poster panel is handed on to PosterCardPanelBinding.bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.noober.background.view.BLFrameLayout;
import com.transsion.tvui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CollectionCardBinding implements ViewBinding {
  @NonNull
  public final BLFrameLayout root;

  @NonNull
  public final BLFrameLayout cardRoot;

  @NonNull
  public final PosterCardPanelBinding posterCard;

  public CollectionCardBinding(@NonNull BLFrameLayout rootView,
      @NonNull BLFrameLayout cardRoot, @NonNull PosterCardPanelBinding posterCard) {
    this.root = rootView;
    this.cardRoot = cardRoot;
    this.posterCard = posterCard;
  }

  @Override
  @NonNull
  public BLFrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static CollectionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout params; attaching is
    // done by hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_collection_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionCardBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that breaking out of the labelled block can name
    // the view that was missing.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a BLFrameLayout fails with
      // ClassCastException rather than with the missing-view error.
      BLFrameLayout cardRoot = (BLFrameLayout) rootView;

      id = R.id.posterCardPanel;
      View posterCard = ViewBindings.findChildViewById(rootView, id);
      if (posterCard == null) {
        break missingId;
      }
      PosterCardPanelBinding binding_posterCard = PosterCardPanelBinding.bind(posterCard);

      return new CollectionCardBinding((BLFrameLayout) rootView, cardRoot, binding_posterCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
