/*
 * Collects the views of the live match page in one object by looking each id up once when the page
 * is inflated. The fields fall into groups: the navigation tabs, the full-screen button, the
 * player area with its overlays (not started, finished, preview expired, error and retry), the
 * match card, and the list of stream lines. Five fields are aliases of others, so two names reach
 * the same view object. Only inflate can create an instance, and it supplies the root the
 * constructor searches.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;
// Ids added with this layout are not pinned in com.transsion.tvui.R: they are read from the generated R.

/**
 * Holds the views of the live match page (fragment_live_detail). Some views go by two names, as
 * the page and its observers call them: previewLabel = tvPreviewTimer, scoreText = tvPenaltyScore,
 * infoText = tvMatchDate, sourceSwitcher = linesGroup, loadingView = lineContainer (the match card,
 * shown once the first request starts).
 */
public final class LiveDetailBinding implements ViewBinding {
  /**
   * The ConstraintLayout returned by inflate. Every lookup in the constructor searches its
   * subtree.
   */
  @NonNull public final ConstraintLayout root;

  /**
   * Each tab container uses this module's id, while its icon and text children use ids from the
   * base UI module's R. A tab and its children are therefore resolved through two resource
   * classes.
   */
  @NonNull public final View navHome;
  @NonNull public final ImageView navHomeIcon;
  @NonNull public final TextView navHomeText;
  @NonNull public final View navSearch;
  @NonNull public final ImageView navSearchIcon;
  @NonNull public final TextView navSearchText;
  @NonNull public final View navHistory;
  @NonNull public final ImageView navHistoryIcon;
  @NonNull public final TextView navHistoryText;
  @NonNull public final View navPremiumTab;
  @NonNull public final ImageView navPremiumIcon;
  @NonNull public final TextView navPremiumText;

  @NonNull public final View btnFullScreen;
  @NonNull public final ImageView progressThumb;
  @NonNull public final ImageView btnFullScreenIcon;
  @NonNull public final TextView elapsedLabel;

  @NonNull public final ConstraintLayout playerAnchor;
  @NonNull public final ImageView ivPlayerPlaceholder;
  @NonNull public final TextView tvNotStartedHint;
  @NonNull public final View layoutLiveFinished;
  @NonNull public final View layoutPreviewExpired;
  @NonNull public final TextView promoTitle;
  @NonNull public final View actionUnlockPremium;
  @NonNull public final ImageView unlockPremiumIcon;
  @NonNull public final TextView unlockPremiumText;
  @NonNull public final View premiumBadge;
  @NonNull public final TextView tvPreviewTimer;
  @NonNull public final TextView previewLabel;
  @NonNull public final View playerBottomGradient;
  @NonNull public final TextView subtitleView;
  @NonNull public final View layoutPressOkHint;
  @NonNull public final View vPlayerMask;
  @NonNull public final TextView tvErrorInfo;
  @NonNull public final View btnRetry;
  @NonNull public final TextView retryText;

  @NonNull public final View lineContainer;
  @NonNull public final View loadingView;
  @NonNull public final TextView titleText;
  @NonNull public final TextView quaternaryTextView;
  @NonNull public final ImageView primaryImageView;
  @NonNull public final TextView primaryTextView;
  @NonNull public final ImageView secondaryImageView;
  @NonNull public final TextView secondaryTextView;
  @NonNull public final TextView tertiaryTextView;
  @NonNull public final TextView tvPenaltyScore;
  @NonNull public final TextView scoreText;
  @NonNull public final View cardSeparator;
  @NonNull public final View countdownGroup;
  @NonNull public final TextView tvCountdownValue;
  @NonNull public final TextView tvMatchDate;
  @NonNull public final TextView infoText;

  @NonNull public final View linesGroup;
  @NonNull public final View sourceSwitcher;
  @NonNull public final RecyclerView lineList;

  /**
   * Private, so inflate is the only way in. Each field gets one findViewById on root, which
   * searches the subtree depth-first. If an id appeared twice, the first match would be kept.
   */
  private LiveDetailBinding(@NonNull ConstraintLayout root) {
    this.root = root;
    navHome = root.findViewById(R.id.navHome);
    navHomeIcon = root.findViewById(com.transsion.baseui.R.id.navHomeIcon);
    navHomeText = root.findViewById(com.transsion.baseui.R.id.navHomeText);
    navSearch = root.findViewById(R.id.navSearch);
    navSearchIcon = root.findViewById(com.transsion.baseui.R.id.navSearchIcon);
    navSearchText = root.findViewById(com.transsion.baseui.R.id.navSearchText);
    navHistory = root.findViewById(R.id.navHistory);
    navHistoryIcon = root.findViewById(com.transsion.baseui.R.id.navHistoryIcon);
    navHistoryText = root.findViewById(com.transsion.baseui.R.id.navHistoryText);
    navPremiumTab = root.findViewById(R.id.navPremiumTab);
    navPremiumIcon = root.findViewById(com.transsion.baseui.R.id.navPremiumIcon);
    navPremiumText = root.findViewById(com.transsion.baseui.R.id.navPremiumText);
    btnFullScreen = root.findViewById(R.id.btnFullScreen);
    // Field names here don't match their ids. progressThumb reads ivFullScreenPremium,
    // btnFullScreenIcon reads ivFullScreenIcon, and elapsedLabel reads tvFullScreen.
    progressThumb = root.findViewById(R.id.ivFullScreenPremium);
    btnFullScreenIcon = root.findViewById(R.id.ivFullScreenIcon);
    elapsedLabel = root.findViewById(R.id.tvFullScreen);
    playerAnchor = root.findViewById(R.id.playerAnchor);
    ivPlayerPlaceholder = root.findViewById(R.id.ivPlayerPlaceholder);
    tvNotStartedHint = root.findViewById(R.id.tvNotStartedHint);
    layoutLiveFinished = root.findViewById(R.id.layoutLiveFinished);
    layoutPreviewExpired = root.findViewById(R.id.layoutPreviewExpired);
    promoTitle = root.findViewById(R.id.tvPreviewExpiredTitle);
    actionUnlockPremium = root.findViewById(R.id.btnGoPremium);
    unlockPremiumIcon = root.findViewById(R.id.ivGoPremiumIcon);
    unlockPremiumText = root.findViewById(R.id.tvGoPremiumText);
    premiumBadge = root.findViewById(R.id.premiumBadge);
    tvPreviewTimer = root.findViewById(R.id.tvPreviewTimer);
    // An alias, not a second view. Text or visibility set through previewLabel changes
    // tvPreviewTimer as well.
    previewLabel = tvPreviewTimer;
    playerBottomGradient = root.findViewById(R.id.playerBottomGradient);
    // subtitleView comes from the base UI module's ids, like the tab icons and texts.
    subtitleView = root.findViewById(com.transsion.baseui.R.id.subtitleView);
    layoutPressOkHint = root.findViewById(R.id.layoutPressOkHint);
    vPlayerMask = root.findViewById(R.id.vPlayerMask);
    tvErrorInfo = root.findViewById(R.id.tvErrorInfo);
    btnRetry = root.findViewById(R.id.btnRetry);
    retryText = root.findViewById(R.id.tvRetryText);
    lineContainer = root.findViewById(R.id.infoCard);
    // loadingView and lineContainer are the same infoCard view, so showing or hiding one affects
    // both names.
    loadingView = lineContainer;
    titleText = root.findViewById(R.id.tvMatchTitle);
    // The card fields use generic names. quaternaryTextView is tvRound, primaryImageView and
    // primaryTextView are the home team, secondaryImageView and secondaryTextView are the away
    // team, and tertiaryTextView is tvMatchTime.
    quaternaryTextView = root.findViewById(R.id.tvRound);
    primaryImageView = root.findViewById(R.id.ivHomeTeamLogo);
    primaryTextView = root.findViewById(R.id.tvHomeTeamName);
    secondaryImageView = root.findViewById(R.id.ivAwayTeamLogo);
    secondaryTextView = root.findViewById(R.id.tvAwayTeamName);
    tertiaryTextView = root.findViewById(R.id.tvMatchTime);
    tvPenaltyScore = root.findViewById(R.id.tvPenaltyScore);
    // scoreText aliases tvPenaltyScore, so both names write to one TextView.
    scoreText = tvPenaltyScore;
    cardSeparator = root.findViewById(R.id.cardSeparator);
    countdownGroup = root.findViewById(R.id.countdownGroup);
    tvCountdownValue = root.findViewById(R.id.tvCountdownValue);
    tvMatchDate = root.findViewById(R.id.tvMatchDate);
    infoText = tvMatchDate;
    linesGroup = root.findViewById(R.id.linesGroup);
    // sourceSwitcher aliases linesGroup. lineList is the RecyclerView inside the page that lists
    // the lines.
    sourceSwitcher = linesGroup;
    lineList = root.findViewById(R.id.rvLiveLines);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LiveDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is not attached and gets no layout params from a container. The
    // cast requires the layout's root element to be a ConstraintLayout; otherwise it fails here
    // with ClassCastException.
    return new LiveDetailBinding((ConstraintLayout) inflater.inflate(R.layout.fragment_live_detail, null, false));
  }
}
