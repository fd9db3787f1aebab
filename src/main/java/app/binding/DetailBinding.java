/*
 * Binds fragment_detail: inflate builds the layout without a parent and the private constructor
 * takes the NestedScrollView root and looks up each view of the info column, player area, season,
 * episode and recommendation sections by id. getRoot returns that scroll view, which the caller
 * attaches itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/** View binding for fragment_detail: info column, player area, seasons, episodes and recommendations. */
public final class DetailBinding implements ViewBinding {
  /**
   * Root of the layout; returned by getRoot.
   */
  @NonNull public final NestedScrollView scrollView;
  @NonNull public final TextView tvTitle;
  @NonNull public final TextView tvYear;
  @NonNull public final TextView tvGenre;
  @NonNull public final TextView tvRating;
  @NonNull public final TextView tvSeasonsCount;
  @NonNull public final TextView tvMoviePreviewing;
  @NonNull public final TextView tvDescription;
  /**
   * The two buttons are typed LinearLayout and btnMoreDetails TextView, so each id must name a
   * view of that type in fragment_detail.
   */
  @NonNull public final LinearLayout btnPlayFullScreen;
  @NonNull public final ImageView ivPlayPremium;
  @NonNull public final LinearLayout btnCollection;
  @NonNull public final ImageView ivCollection;
  @NonNull public final TextView tvCollection;
  @NonNull public final TextView btnMoreDetails;
  /**
   * playerAnchor and playerClickArea are plain View, so any view type under those ids fits.
   */
  @NonNull public final View playerAnchor;
  @NonNull public final ImageView ivPlayerCover;
  @NonNull public final View playerClickArea;
  @NonNull public final TextView tvSeasonLabel;
  @NonNull public final RecyclerView rvSeasons;
  @NonNull public final TextView tvEpisodesTitle;
  @NonNull public final RecyclerView rvEpisodes;
  @NonNull public final TextView tvForYouTitle;
  @NonNull public final RecyclerView rvRecommend;

  /**
   * Private, reached only through inflate; the root is cast to NestedScrollView and every lookup
   * searches the tree below it.
   */
  private DetailBinding(View view) {
    scrollView = (NestedScrollView) view;
    tvTitle = view.findViewById(R.id.tvTitle);
    tvYear = view.findViewById(R.id.tvYear);
    tvGenre = view.findViewById(R.id.tvGenre);
    tvRating = view.findViewById(R.id.tvRating);
    tvSeasonsCount = view.findViewById(R.id.tvSeasonsCount);
    tvMoviePreviewing = view.findViewById(R.id.tvMoviePreviewing);
    tvDescription = view.findViewById(R.id.tvDescription);
    btnPlayFullScreen = view.findViewById(R.id.btnPlayFullScreen);
    ivPlayPremium = view.findViewById(R.id.ivPlayPremium);
    btnCollection = view.findViewById(R.id.btnCollection);
    ivCollection = view.findViewById(R.id.ivCollection);
    tvCollection = view.findViewById(R.id.tvCollection);
    btnMoreDetails = view.findViewById(R.id.btnMoreDetails);
    playerAnchor = view.findViewById(R.id.playerAnchor);
    ivPlayerCover = view.findViewById(R.id.ivPlayerCover);
    playerClickArea = view.findViewById(R.id.playerClickArea);
    tvSeasonLabel = view.findViewById(R.id.tvSeasonLabel);
    rvSeasons = view.findViewById(R.id.rvSeasons);
    tvEpisodesTitle = view.findViewById(R.id.tvEpisodesTitle);
    rvEpisodes = view.findViewById(R.id.rvEpisodes);
    tvForYouTitle = view.findViewById(R.id.tvForYouTitle);
    rvRecommend = view.findViewById(R.id.rvRecommend);
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return scrollView;
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not resolved against any container.
    return new DetailBinding(inflater.inflate(R.layout.fragment_detail, null, false));
  }
}
