/*
 * Binds one recommended title on the detail page: cover, overlay, corner badge and title text.
 * inflate creates the view and passes it to bind, which can also be called on an existing view;
 * bind requires all four children and either returns a binding or throws naming the first missing
 * id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.transsion.baseui.R;
import com.transsion.tvui.widget.TvPosterMemberTextBadge;

/** View binding for item_detail_recommend, a recommended title on the detail page. */
public final class SubjectItemBinding implements ViewBinding {
  /**
   * root is a plain View, so bind accepts a root of any class without a cast.
   */
  @NonNull
  public final View root;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final View overlayView;

  /** The view posterCornerBadge. */
  @NonNull
  public final TvPosterMemberTextBadge badgeView;

  @NonNull
  public final TextView tvTitle;

  /**
   * This constructor is public and checks nothing, so a binding can also be built from views found
   * elsewhere.
   */
  public SubjectItemBinding(@NonNull View rootView, @NonNull ImageView ivCover,
      @NonNull View overlayView, @NonNull TvPosterMemberTextBadge badgeView,
      @NonNull TextView tvTitle) {
    this.root = rootView;
    this.ivCover = ivCover;
    this.overlayView = overlayView;
    this.badgeView = badgeView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static SubjectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // R here is com.transsion.baseui.R, so the layout and every id below come from that module's
    // resources.
    View root = inflater.inflate(R.layout.item_detail_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubjectItemBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the labeled block with id still set to the lookup that failed, skipping
    // the return. Example: cover, overlay and badge are found and tvTitle is absent, so the throw
    // names tvTitle.
    missingId: {
      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) break missingId;
      id = R.id.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) break missingId;
      id = R.id.posterCornerBadge;
      TvPosterMemberTextBadge badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) break missingId;
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) break missingId;
      return new SubjectItemBinding(rootView, ivCover, overlayView, badgeView, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
