/*
 * Binds the poster panel inside a card: cover image, corner badge and title, all required. It has
 * no inflate; bind receives the panel's root, found by ItemPosterBinding, and either returns a
 * complete binding or throws.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.noober.background.view.BLTextView;
import com.transsion.tvui.R;
import com.transsion.tvui.widget.TvPosterMemberTextBadge;

/**
 * Holds the views of the poster card inside (tv_poster_card_inner, included as posterCardPanel):
 * cover, corner badge and title.
 */
public final class PosterCardPanelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ShapeableImageView posterCardCover;

  @NonNull
  public final TvPosterMemberTextBadge badge;

  @NonNull
  public final BLTextView title;

  private PosterCardPanelBinding(@NonNull ConstraintLayout root,
      @NonNull ShapeableImageView posterCardCover, @NonNull TvPosterMemberTextBadge badge,
      @NonNull BLTextView title) {
    this.root = root;
    this.posterCardCover = posterCardCover;
    this.badge = badge;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PosterCardPanelBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so the exception below names the view that was
    // missing. Example: the cover is found and the badge is absent, so id is left at
    // posterCornerBadge and the message names that id.
    int id = R.id.posterCardCover;
    ShapeableImageView cover = ViewBindings.findChildViewById(rootView, id);
    if (cover != null) {
      id = R.id.posterCornerBadge;
      TvPosterMemberTextBadge badge = ViewBindings.findChildViewById(rootView, id);
      if (badge != null) {
        id = R.id.posterCardTitle;
        BLTextView title = ViewBindings.findChildViewById(rootView, id);
        if (title != null) {
          return new PosterCardPanelBinding((ConstraintLayout) rootView, cover, badge, title);
        }
      }
    }
    // Reached only when a lookup returned null; lookups stop at the first miss, so later ids are
    // not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
