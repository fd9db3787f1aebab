package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.transsion.subroom.R;

/**
 * Holds the views of activity_main (MainActivity): the tab page host and the top bar.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull public final ConstraintLayout root;
  @NonNull public final FrameLayout contentLayout;
  @NonNull public final View topBarBackground;
  @NonNull public final View topBarSpacer;
  @NonNull public final View topBar;
  @NonNull public final FrameLayout searchContainer;
  @NonNull public final ImageView ivSearch;
  @NonNull public final HorizontalScrollView tabScrollView;
  @NonNull public final LinearLayout tabContainer;
  @NonNull public final FrameLayout favoriteContainer;
  @NonNull public final ImageView ivFavorite;
  @NonNull public final FrameLayout premiumContainer;
  @NonNull public final ImageView ivPremium;
  @NonNull public final FrameLayout settingContainer;
  @NonNull public final ImageView ivSetting;

  private ActivityMainBinding(@NonNull View root) {
    this.root = (ConstraintLayout) root;
    contentLayout = root.findViewById(R.id.contentLayout);
    topBarBackground = root.findViewById(R.id.topBarBackground);
    topBarSpacer = root.findViewById(R.id.topBarSpacer);
    topBar = root.findViewById(R.id.topBar);
    searchContainer = root.findViewById(R.id.searchContainer);
    ivSearch = root.findViewById(R.id.ivSearch);
    tabScrollView = root.findViewById(R.id.tabScrollView);
    tabContainer = root.findViewById(R.id.tabContainer);
    favoriteContainer = root.findViewById(R.id.favoriteContainer);
    ivFavorite = root.findViewById(R.id.ivFavorite);
    premiumContainer = root.findViewById(R.id.premiumContainer);
    ivPremium = root.findViewById(R.id.ivPremium);
    settingContainer = root.findViewById(R.id.settingContainer);
    ivSetting = root.findViewById(R.id.ivSetting);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
  }
}
