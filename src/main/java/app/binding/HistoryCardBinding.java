/*
 * Holds typed references to the views of the item_home_history_card layout, whose root is a frame
 * layout. The only inflate variant takes a parent and an attach flag and forwards the new root to
 * bind. bind finds ten required children by ID, throws naming the first one missing, and stores
 * the root twice, as rootView and as cardRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.noober.background.view.BLFrameLayout;
import com.noober.background.view.BLView;
import com.transsion.tvui.R;

public final class HistoryCardBinding implements ViewBinding {
  @NonNull
  public final BLFrameLayout rootView;

  @NonNull
  public final ImageView allHistoryIcon;

  @NonNull
  public final TextView allHistoryTitle;

  /**
   * When bind builds the binding, this is the same object as rootView, because bind casts the root
   * and passes it for both.
   */
  @NonNull
  public final BLFrameLayout cardRoot;

  @NonNull
  public final BLFrameLayout historyActionIcon;

  @NonNull
  public final BLView historyCardBackground;

  @NonNull
  public final ShapeableImageView historyCardCover;

  @NonNull
  public final TextView historyCardTitle;

  @NonNull
  public final View historyFocusRing;

  @NonNull
  public final BLView historyProgressFill;

  @NonNull
  public final BLView historyProgressTrack;

  @NonNull
  public final TextView historyWatchProgress;

  /**
   * Parameter order differs from field order: cardRoot comes after historyCardCover, so direct
   * callers must follow this signature.
   */
  public HistoryCardBinding(@NonNull BLFrameLayout rootView, @NonNull ImageView allHistoryIcon,
      @NonNull TextView allHistoryTitle, @NonNull BLFrameLayout historyActionIcon,
      @NonNull BLView historyCardBackground, @NonNull ShapeableImageView historyCardCover,
      @NonNull BLFrameLayout cardRoot, @NonNull TextView historyCardTitle,
      @NonNull View historyFocusRing, @NonNull BLView historyProgressFill,
      @NonNull BLView historyProgressTrack, @NonNull TextView historyWatchProgress) {
    this.rootView = rootView;
    this.allHistoryIcon = allHistoryIcon;
    this.allHistoryTitle = allHistoryTitle;
    this.historyActionIcon = historyActionIcon;
    this.historyCardBackground = historyCardBackground;
    this.historyCardCover = historyCardCover;
    this.cardRoot = cardRoot;
    this.historyCardTitle = historyCardTitle;
    this.historyFocusRing = historyFocusRing;
    this.historyProgressFill = historyProgressFill;
    this.historyProgressTrack = historyProgressTrack;
    this.historyWatchProgress = historyWatchProgress;
  }

  @Override
  @NonNull
  public BLFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true LayoutInflater returns parent instead of the new
    // root, and bind must receive the root. parent still provides layout params.
    View root = inflater.inflate(R.layout.item_home_history_card, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is assigned before each search, so after a break it names the missing view. For example, if
   * historyFocusRing is absent, the earlier lookups succeed, the focus ring lookup returns null,
   * and the exception names the historyFocusRing resource; later IDs are never checked.
   */
  @NonNull
  public static HistoryCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.allHistoryIcon;
      ImageView allHistoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (allHistoryIcon == null) {
        break missingId;
      }

      id = R.id.allHistoryTitle;
      TextView allHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (allHistoryTitle == null) {
        break missingId;
      }

      id = R.id.historyActionIcon;
      BLFrameLayout historyActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyActionIcon == null) {
        break missingId;
      }

      id = R.id.historyCardBackground;
      BLView historyCardBackground = ViewBindings.findChildViewById(rootView, id);
      if (historyCardBackground == null) {
        break missingId;
      }

      id = R.id.historyCardCover;
      ShapeableImageView historyCardCover = ViewBindings.findChildViewById(rootView, id);
      if (historyCardCover == null) {
        break missingId;
      }

      // No lookup: the root itself fills the cardRoot role. The cast throws ClassCastException if
      // the root is not a BLFrameLayout.
      BLFrameLayout cardRoot = (BLFrameLayout) rootView;

      id = R.id.historyCardTitle;
      TextView historyCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyCardTitle == null) {
        break missingId;
      }

      id = R.id.historyFocusRing;
      View historyFocusRing = ViewBindings.findChildViewById(rootView, id);
      if (historyFocusRing == null) {
        break missingId;
      }

      id = R.id.historyProgressFill;
      BLView historyProgressFill = ViewBindings.findChildViewById(rootView, id);
      if (historyProgressFill == null) {
        break missingId;
      }

      id = R.id.historyProgressTrack;
      BLView historyProgressTrack = ViewBindings.findChildViewById(rootView, id);
      if (historyProgressTrack == null) {
        break missingId;
      }

      id = R.id.historyWatchProgress;
      TextView historyWatchProgress = ViewBindings.findChildViewById(rootView, id);
      if (historyWatchProgress == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view; the root is cast again for rootView, so
      // rootView and cardRoot share one object.
      return new HistoryCardBinding((BLFrameLayout) rootView, allHistoryIcon, allHistoryTitle,
          historyActionIcon, historyCardBackground, historyCardCover, cardRoot, historyCardTitle,
          historyFocusRing, historyProgressFill, historyProgressTrack, historyWatchProgress);
    }
    // getResourceName turns the failing integer ID into its package:type/entry name for the
    // message, so a returned binding never has a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
