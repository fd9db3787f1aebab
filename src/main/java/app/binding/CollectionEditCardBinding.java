/*
 * Binds the item_collection_edit_card layout into typed fields: a background view, a delete icon,
 * the nested poster panel, and the root itself, which also serves as cardRoot. inflate builds the
 * layout and passes its root to bind. bind resolves each child in turn and either returns a
 * complete binding or throws, naming the first child it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.noober.background.view.BLFrameLayout;
import com.transsion.tvui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CollectionEditCardBinding implements ViewBinding {
  @NonNull
  public final BLFrameLayout root;

  @NonNull
  public final View bgView;

  @NonNull
  public final BLFrameLayout cardRoot;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final PosterCardPanelBinding posterCard;

  public CollectionEditCardBinding(@NonNull BLFrameLayout rootView, @NonNull View bgView,
      @NonNull BLFrameLayout cardRoot, @NonNull ImageView ivDelete,
      @NonNull PosterCardPanelBinding posterCard) {
    this.root = rootView;
    this.bgView = bgView;
    this.cardRoot = cardRoot;
    this.ivDelete = ivDelete;
    this.posterCard = posterCard;
  }

  @Override
  @NonNull
  public BLFrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static CollectionEditCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent's layout params apply without attaching; the
    // manual addView then requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_collection_edit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionEditCardBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.bgView;
      View bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      // cardRoot is the root view itself, so root and cardRoot always refer to the same
      // BLFrameLayout. A wrong root type throws ClassCastException here, once bgView is found but
      // before the remaining lookups run.
      BLFrameLayout cardRoot = (BLFrameLayout) rootView;

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.posterCardPanel;
      View posterCard = ViewBindings.findChildViewById(rootView, id);
      if (posterCard == null) {
        break missingId;
      }
      PosterCardPanelBinding binding_posterCard = PosterCardPanelBinding.bind(posterCard);

      return new CollectionEditCardBinding((BLFrameLayout) rootView, bgView, cardRoot, ivDelete,
          binding_posterCard);
    }
    // Reached only by a break, with id still holding the lookup that failed. For example, if
    // bgView was found but the delete icon was not, id is R.id.ivDelete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
