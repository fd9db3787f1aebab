/*
 * Binds the item_content_grid_card layout. inflate creates the view tree from resources, and bind
 * finds the background view and the poster panel beneath the root, which is also kept as cardRoot.
 * The lookups run in order and the first one that returns null ends the block, so a completed
 * binding always has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.noober.background.view.BLFrameLayout;
import com.noober.background.view.BLView;
import com.transsion.tvui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ContentGridCardBinding implements ViewBinding {
  @NonNull
  public final BLFrameLayout root;

  @NonNull
  public final BLView contentCardBackground;

  @NonNull
  public final BLFrameLayout cardRoot;

  @NonNull
  public final PosterCardPanelBinding posterCard;

  public ContentGridCardBinding(@NonNull BLFrameLayout rootView,
      @NonNull BLView contentCardBackground, @NonNull BLFrameLayout cardRoot,
      @NonNull PosterCardPanelBinding posterCard) {
    this.root = rootView;
    this.contentCardBackground = contentCardBackground;
    this.cardRoot = cardRoot;
    this.posterCard = posterCard;
  }

  @Override
  @NonNull
  public BLFrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ContentGridCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; with attachToParent true, addView attaches the
    // root and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_content_grid_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentGridCardBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.contentCardBackground;
      BLView contentCardBackground = ViewBindings.findChildViewById(rootView, id);
      if (contentCardBackground == null) {
        break missingId;
      }

      // No lookup is needed for cardRoot because it is the root; it and root hold the same object.
      BLFrameLayout cardRoot = (BLFrameLayout) rootView;

      id = R.id.posterCardPanel;
      View posterCard = ViewBindings.findChildViewById(rootView, id);
      if (posterCard == null) {
        break missingId;
      }
      PosterCardPanelBinding binding_posterCard = PosterCardPanelBinding.bind(posterCard);

      return new ContentGridCardBinding((BLFrameLayout) rootView, contentCardBackground, cardRoot,
          binding_posterCard);
    }
    // getResourceName turns the failing id into its full resource name for the message. For
    // example, when the background was found but the panel was not, the message names the
    // posterCardPanel id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
