/*
 * Wraps one inflated episode cell and exposes its number text, playing icon and lock icon as typed
 * fields. inflate builds the cell from its layout and hands the root to bind. bind looks up the
 * three children and stops at the first missing id, naming it in the exception. A binding that
 * bind returns therefore holds all three views.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.transsion.tvui.R;

/** View binding for item_short_tv_episode, one episode cell of the short-TV grid. */
public final class ItemEpisodeBinding implements ViewBinding {
  @NonNull
  public final View root;

  /** The view tvEpisodeNum. */
  @NonNull
  public final TextView numberText;

  /** The view ivPlayingIndicator. */
  @NonNull
  public final ImageView playingIcon;

  /** The view ivEpisodeMemberIcon. */
  @NonNull
  public final ImageView lockIcon;

  public ItemEpisodeBinding(@NonNull View rootView, @NonNull TextView numberText,
      @NonNull ImageView playingIcon, @NonNull ImageView lockIcon) {
    this.root = rootView;
    this.numberText = numberText;
    this.playingIcon = playingIcon;
    this.lockIcon = lockIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params without attaching the view. Attaching is
    // then done by hand, so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_short_tv_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so a break reports the first child that was not
    // found. When several are absent, the lookup order below decides which one is named.
    missingId: {
      id = R.id.tvEpisodeNum;
      TextView numberText = ViewBindings.findChildViewById(rootView, id);
      if (numberText == null) break missingId;
      id = R.id.ivPlayingIndicator;
      ImageView playingIcon = ViewBindings.findChildViewById(rootView, id);
      if (playingIcon == null) break missingId;
      id = R.id.ivEpisodeMemberIcon;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) break missingId;
      return new ItemEpisodeBinding(rootView, numberText, playingIcon, lockIcon);
    }
    // Reached only through a break. It turns the failed id into its full resource name for the
    // message. An id the resources don't know would make getResourceName throw its own
    // NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
