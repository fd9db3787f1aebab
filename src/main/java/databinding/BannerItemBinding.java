package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.transsion.tvui.R;
import com.transsion.tvui.widget.TvPosterMemberTextBadge;

/**
 * View binding for item_home_banner_card: a focusable thumbnail of the banner strip with its cover,
 * corner badge, and the mask and stroke shown while it has focus.
 */
public final class BannerItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ImageView bannerCardCover;

  @NonNull
  public final TvPosterMemberTextBadge bannerCardBadge;

  @NonNull
  public final View bannerCardFocusMask;

  @NonNull
  public final View bannerCardFocusStroke;

  private BannerItemBinding(@NonNull FrameLayout root, @NonNull ImageView bannerCardCover,
      @NonNull TvPosterMemberTextBadge bannerCardBadge, @NonNull View bannerCardFocusMask,
      @NonNull View bannerCardFocusStroke) {
    this.root = root;
    this.bannerCardCover = bannerCardCover;
    this.bannerCardBadge = bannerCardBadge;
    this.bannerCardFocusMask = bannerCardFocusMask;
    this.bannerCardFocusStroke = bannerCardFocusStroke;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static BannerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_banner_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bannerCardCover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }
      id = com.transsion.subroom.R.id.bannerCardBadge;
      TvPosterMemberTextBadge badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }
      id = com.transsion.subroom.R.id.bannerCardFocusMask;
      View mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }
      id = R.id.bannerFocusStroke;
      View stroke = ViewBindings.findChildViewById(rootView, id);
      if (stroke == null) {
        break missingId;
      }
      return new BannerItemBinding((FrameLayout) rootView, cover, badge, mask, stroke);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
