/*
 * Binds the Short TV detail screen's views to typed fields in one pass. The private constructor
 * looks up every view by id, and inflate is the only way to get an instance. Several fields carry
 * names that differ from their layout ids, and some ids come from the base UI module's R rather
 * than this module's. A renamed or moved id must therefore be changed in the matching lookup line.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/**
 * View binding for fragment_short_tv_detail: top navigation, player area (anchor, cover, remove-ads focus area),
 * title and meta, the three buttons and the episode grid.
 */
public final class ShortTvDetailBinding implements ViewBinding {
  @NonNull public final ConstraintLayout root;
  @NonNull public final NestedScrollView scrollView;
  @NonNull public final View playerAnchor;
  @NonNull public final ImageView ivPlayerCover;
  @NonNull public final View viewTopGradient;
  @NonNull public final View viewBottomGradient;
  @NonNull public final TextView tvStickyHint;
  /** The focusable player area (id removeAdsArea). */
  @NonNull public final View btnRemoveAds;
  @NonNull public final TextView tvTitle;
  /** Release year (id tvYear). */
  @NonNull public final TextView tvReleaseDate;
  @NonNull public final TextView tvGenre;
  @NonNull public final TextView tvRating;
  @NonNull public final TextView tvBadge;
  @NonNull public final TextView tvTags;
  @NonNull public final TextView tvDescription;
  @NonNull public final LinearLayout btnPlayFullScreen;
  /** ids ivPlayFullScreen, tvPlayFullScreen, ivPlayPremium. */
  @NonNull public final ImageView ivFullscreen;
  @NonNull public final TextView tvFullscreen;
  @NonNull public final ImageView ivFullscreenBadge;
  @NonNull public final LinearLayout btnCollection;
  @NonNull public final ImageView ivCollection;
  @NonNull public final TextView tvCollection;
  /** "More details" (id btnMoreDetails). */
  @NonNull public final TextView btnDrawer;
  @NonNull public final RecyclerView rvEpisodes;
  @NonNull public final LinearLayout layoutNavBar;
  /** ids btnNavHome, btnNavSearch, btnNavHistory, btnNavRemoveAds (ivNavRemoveAds, tvNavRemoveAds). */
  @NonNull public final TextView navBack;
  @NonNull public final TextView navSearch;
  @NonNull public final TextView navHistory;
  @NonNull public final LinearLayout navVip;
  @NonNull public final ImageView ivNavIcon;
  @NonNull public final TextView tvNavLabel;

  /**
   * Runs once per inflate and maps each id to its field. findViewById returns the first match in
   * the subtree, so an id repeated in two included layouts resolves to whichever is found first.
   */
  private ShortTvDetailBinding(View view) {
    // The layout's root must be a ConstraintLayout, or construction fails with ClassCastException.
    root = (ConstraintLayout) view;
    scrollView = view.findViewById(R.id.scrollView);
    playerAnchor = view.findViewById(R.id.playerAnchor);
    ivPlayerCover = view.findViewById(R.id.ivPlayerCover);
    // The gradient, sticky-hint, badge and tag ids resolve through the base UI module's resources,
    // not this module's R.
    viewTopGradient = view.findViewById(com.transsion.baseui.R.id.viewTopGradient);
    viewBottomGradient = view.findViewById(com.transsion.baseui.R.id.viewBottomGradient);
    tvStickyHint = view.findViewById(com.transsion.baseui.R.id.tvStickyHint);
    btnRemoveAds = view.findViewById(R.id.removeAdsArea);
    tvTitle = view.findViewById(R.id.tvTitle);
    tvReleaseDate = view.findViewById(R.id.tvYear);
    tvGenre = view.findViewById(R.id.tvGenre);
    tvRating = view.findViewById(R.id.tvRating);
    tvBadge = view.findViewById(com.transsion.baseui.R.id.tvBadge);
    tvTags = view.findViewById(com.transsion.baseui.R.id.tvTags);
    tvDescription = view.findViewById(R.id.tvDescription);
    btnPlayFullScreen = view.findViewById(R.id.btnPlayFullScreen);
    ivFullscreen = view.findViewById(R.id.ivPlayFullScreen);
    tvFullscreen = view.findViewById(R.id.tvPlayFullScreen);
    ivFullscreenBadge = view.findViewById(R.id.ivPlayPremium);
    btnCollection = view.findViewById(R.id.btnCollection);
    ivCollection = view.findViewById(R.id.ivCollection);
    tvCollection = view.findViewById(R.id.tvCollection);
    btnDrawer = view.findViewById(R.id.btnMoreDetails);
    rvEpisodes = view.findViewById(R.id.rvEpisodes);
    layoutNavBar = view.findViewById(R.id.layoutNavBar);
    // Field names follow the role on screen rather than the id: navBack reads the home button and
    // navVip the remove-ads button.
    navBack = view.findViewById(R.id.btnNavHome);
    navSearch = view.findViewById(R.id.btnNavSearch);
    navHistory = view.findViewById(R.id.btnNavHistory);
    navVip = view.findViewById(R.id.btnNavRemoveAds);
    ivNavIcon = view.findViewById(R.id.ivNavRemoveAds);
    tvNavLabel = view.findViewById(R.id.tvNavRemoveAds);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ShortTvDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is neither attached nor given parent layout params. The screen
    // holding this binding places getRoot() itself.
    return new ShortTvDetailBinding(inflater.inflate(R.layout.fragment_short_tv_detail, null, false));
  }
}
