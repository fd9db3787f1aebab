/*
 * Inflates fragment_full_screen and keeps its player view, loading indicator and paid-preview
 * entry in final fields. inflate builds the tree with no parent, then the private constructor
 * casts the root and finds each child by id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvplayer.TvPlayerView;
import com.transsion.tvui.R;
import com.transsion.tvui.widget.VideoLoadingIndicatorView;

/** View binding for fragment_full_screen: the player overlay, the loading indicator and the paid-preview entry. */
public final class FullScreenBinding implements ViewBinding {
  @NonNull public final FrameLayout root;
  @NonNull public final TvPlayerView tvPlayerView;
  @NonNull public final VideoLoadingIndicatorView loadingIndicatorView;
  /** The paid-preview entry (id vipTrialEntryArea). */
  @NonNull public final View trialEntryView;

  private FullScreenBinding(View view) {
    // Throws ClassCastException if the layout's root is not a FrameLayout.
    root = (FrameLayout) view;
    tvPlayerView = view.findViewById(R.id.tvPlayerView);
    // The field name differs from the id: the indicator is read from ivVideoLoading.
    loadingIndicatorView = view.findViewById(R.id.ivVideoLoading);
    trialEntryView = view.findViewById(R.id.vipTrialEntryArea);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return new FullScreenBinding(inflater.inflate(R.layout.fragment_full_screen, null, false));
  }
}
