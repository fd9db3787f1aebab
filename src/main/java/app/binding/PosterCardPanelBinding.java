package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.imageview.ShapeableImageView;
import com.noober.background.view.BLTextView;
import com.transsion.tvui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for tv_poster_card_inner, the inside of a poster card (included as posterCardPanel):
 * the cover and the title under it.
 */
public final class PosterCardPanelBinding implements ViewBinding {
  @NonNull
  public final View root;

  @NonNull
  public final ShapeableImageView posterCardCover;

  /** The view posterCardTitle. */
  @NonNull
  public final BLTextView title;

  public PosterCardPanelBinding(@NonNull View rootView, @NonNull ShapeableImageView posterCardCover,
      @NonNull BLTextView title) {
    this.root = rootView;
    this.posterCardCover = posterCardCover;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static PosterCardPanelBinding bind(@NonNull View rootView) {
    int id = R.id.posterCardCover;
    ShapeableImageView posterCardCover = ViewBindings.findChildViewById(rootView, id);
    if (posterCardCover != null) {
      id = R.id.posterCardTitle;
      BLTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title != null) {
        return new PosterCardPanelBinding(rootView, posterCardCover, title);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
