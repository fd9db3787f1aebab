package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;
import com.transsion.tvui.widget.BottomActionView;
import com.transsion.tvui.widget.TvFocusStableNestedScrollView;

/**
 * View binding for fragment_home: the banner panel (big card and thumbnail list), the continue-watching
 * list ({@link #sectionList}), the operating rows' container, the bottom actions and the state host.
 */
public final class HomeBinding implements ViewBinding {
  @NonNull public final ConstraintLayout homeRoot;
  @NonNull public final TvFocusStableNestedScrollView homeScrollView;
  @NonNull public final ConstraintLayout bannerPanel;
  @NonNull public final View bannerMainCard;
  @NonNull public final ImageView bannerMainCover;
  @NonNull public final TextView bannerTitle;
  @NonNull public final RecyclerView bannerRecycler;
  @NonNull public final TextView historyTitle;
  /** The continue-watching list (id historyRecycler). */
  @NonNull public final RecyclerView sectionList;
  @NonNull public final LinearLayout sectionContainer;
  @NonNull public final BottomActionView homeBottomActions;
  @NonNull public final FragmentContainerView homeStateHost;

  private HomeBinding(View root) {
    homeRoot = (ConstraintLayout) root;
    homeScrollView = find(root, R.id.homeScrollView);
    bannerPanel = find(root, R.id.bannerPanel);
    bannerMainCard = find(root, R.id.bannerMainCard);
    bannerMainCover = find(root, R.id.bannerMainCover);
    bannerTitle = find(root, R.id.bannerTitle);
    bannerRecycler = find(root, R.id.bannerRecycler);
    historyTitle = find(root, R.id.historyTitle);
    sectionList = find(root, R.id.historyRecycler);
    sectionContainer = find(root, R.id.sectionContainer);
    homeBottomActions = find(root, R.id.homeBottomActions);
    homeStateHost = find(root, R.id.homeStateHost);
  }

  /** Throws NullPointerException naming the first missing id. */
  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View root, int id) {
    View view = root.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    return (T) view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return homeRoot;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new HomeBinding(root);
  }
}
