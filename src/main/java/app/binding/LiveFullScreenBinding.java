/*
 * Inflates the live full-screen page and binds its controls panel, match title and line list, plus
 * the hint, preview-expired, finished and error overlays with their retry button. inflate builds
 * the tree with no parent, and the constructor finds each view by id beneath the FrameLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;
// Ids added with this layout are not pinned in com.transsion.tvui.R: they are read from the generated R.

/** Holds the views of the live full screen (fragment_live_fullscreen): controls, hint and overlays. */
public final class LiveFullScreenBinding implements ViewBinding {
  @NonNull public final FrameLayout root;
  @NonNull public final View controlsPanel;
  @NonNull public final TextView tvMatchTitle;
  @NonNull public final RecyclerView lineList;
  @NonNull public final View layoutPressOkHint;
  @NonNull public final View layoutPreviewExpired;
  @NonNull public final View layoutLiveFinished;
  @NonNull public final View layoutErrorOverlay;
  @NonNull public final View btnRetry;

  private LiveFullScreenBinding(@NonNull FrameLayout root) {
    this.root = root;
    // This id comes from com.transsion.baseui.R, not from the tvui R used for every other view
    // here.
    controlsPanel = root.findViewById(com.transsion.baseui.R.id.liveControlsPanel);
    tvMatchTitle = root.findViewById(R.id.tvMatchTitle);
    // The line list is read from the id rvLiveLines.
    lineList = root.findViewById(R.id.rvLiveLines);
    layoutPressOkHint = root.findViewById(R.id.layoutPressOkHint);
    layoutPreviewExpired = root.findViewById(R.id.layoutPreviewExpired);
    layoutLiveFinished = root.findViewById(R.id.layoutLiveFinished);
    layoutErrorOverlay = root.findViewById(R.id.layoutErrorOverlay);
    btnRetry = root.findViewById(R.id.btnRetry);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static LiveFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // The inflated root is cast to FrameLayout before the constructor runs, so a different root
    // class throws here.
    return new LiveFullScreenBinding((FrameLayout) inflater.inflate(R.layout.fragment_live_fullscreen, null, false));
  }
}
