/*
 * Wraps one inflated watch-history card and exposes its delete mark, background, title, progress
 * text, progress track and fill, and cover as typed fields. inflate builds the card from its
 * layout without attaching it, attaches by hand if asked, and passes the root to bind. bind
 * resolves every child before constructing anything, so callers never get a half-filled binding.
 * The binding only holds the views: it keeps no progress value and sets no text, and the caller
 * fills them.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.tvui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for item_history_edit_card, a watch-history card: cover, title, progress text and
 * bar, and the delete mark.
 */
public final class ItemHistoryBinding implements ViewBinding {
  @NonNull
  public final View root;

  /** The view ivDelete. */
  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final View cardBackground;

  /** The view historyCardTitle. */
  @NonNull
  public final TextView titleText;

  /** The view historyWatchProgress. */
  @NonNull
  public final TextView progressText;

  /** The view historyProgressTrack. */
  @NonNull
  public final View progressTrack;

  @NonNull
  public final View historyProgressFill;

  @NonNull
  public final ImageView historyCardCover;

  public ItemHistoryBinding(@NonNull View rootView, @NonNull ImageView deleteIcon,
      @NonNull View cardBackground, @NonNull TextView titleText, @NonNull TextView progressText,
      @NonNull View progressTrack, @NonNull View historyProgressFill,
      @NonNull ImageView historyCardCover) {
    this.root = rootView;
    this.deleteIcon = deleteIcon;
    this.cardBackground = cardBackground;
    this.titleText = titleText;
    this.progressText = progressText;
    this.progressTrack = progressTrack;
    this.historyProgressFill = historyProgressFill;
    this.historyCardCover = historyCardCover;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. If attachToParent is true, the parent must
    // be non-null for the addView below.
    View root = inflater.inflate(R.layout.item_history_edit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryBinding bind(@NonNull View rootView) {
    int id;
    // The seven lookups run in a fixed order, and id is updated before each one. A break therefore
    // always names the first child that is absent. For example, if both the title and the cover
    // are missing, the message names historyCardTitle.
    missingId: {
      id = R.id.ivDelete;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) break missingId;
      id = R.id.cardBackground;
      View cardBackground = ViewBindings.findChildViewById(rootView, id);
      if (cardBackground == null) break missingId;
      id = R.id.historyCardTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) break missingId;
      id = R.id.historyWatchProgress;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) break missingId;
      id = R.id.historyProgressTrack;
      View progressTrack = ViewBindings.findChildViewById(rootView, id);
      if (progressTrack == null) break missingId;
      id = R.id.historyProgressFill;
      View historyProgressFill = ViewBindings.findChildViewById(rootView, id);
      if (historyProgressFill == null) break missingId;
      id = R.id.historyCardCover;
      ImageView historyCardCover = ViewBindings.findChildViewById(rootView, id);
      if (historyCardCover == null) break missingId;
      return new ItemHistoryBinding(rootView, deleteIcon, cardBackground, titleText, progressText,
          progressTrack, historyProgressFill, historyCardCover);
    }
    // Runs only after a break. The resource name of the failed id goes into a
    // NullPointerException, which keeps the failure unchecked for callers.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
