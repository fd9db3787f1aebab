/*
 * Holds typed references to the views of the fragment_channel layout, so callers can reach them
 * without repeated lookups. A caller either inflates the layout through inflate, which hands the
 * new root to bind, or passes an already inflated root straight to bind. bind looks up each
 * required child by ID in a fixed order. If one is absent it throws, naming the first missing ID;
 * otherwise it passes every view it found to the constructor. The object only stores references,
 * so each field points at a live view inside the same tree that getRoot returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.noober.background.view.BLFrameLayout;
import com.transsion.tvui.R;
import com.transsion.tvui.widget.BottomActionView;
import com.transsion.tvui.widget.TvFocusStableNestedScrollView;

/**
 * All fields are final and set once in the constructor, with no setters, so a binding keeps
 * pointing at the tree it was built from.
 */
public final class ChannelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * When bind creates the binding, this is the same object as rootView: bind casts the root to
   * ConstraintLayout and passes it for both fields.
   */
  @NonNull
  public final ConstraintLayout channelRoot;

  @NonNull
  public final BLFrameLayout bannerMainCard;

  @NonNull
  public final ShapeableImageView bannerMainCover;

  @NonNull
  public final LinearLayout bannerMetaContainer;

  @NonNull
  public final View bannerMetaDividerAfterRating;

  @NonNull
  public final View bannerMetaDividerAfterType;

  @NonNull
  public final View bannerMetaDividerAfterYear;

  @NonNull
  public final TextView bannerMetaGenre;

  @NonNull
  public final TextView bannerMetaRating;

  @NonNull
  public final AppCompatImageView bannerMetaStar;

  @NonNull
  public final AppCompatImageView bannerMetaVideoType;

  @NonNull
  public final TextView bannerMetaYear;

  @NonNull
  public final ConstraintLayout bannerPanel;

  @NonNull
  public final RecyclerView bannerRecycler;

  @NonNull
  public final TextView bannerTitle;

  @NonNull
  public final BottomActionView channelBottomActions;

  @NonNull
  public final TvFocusStableNestedScrollView channelScrollView;

  @NonNull
  public final FragmentContainerView channelStateHost;

  @NonNull
  public final View channelTopOverlay;

  @NonNull
  public final LinearLayout sectionContainer;

  public ChannelBinding(@NonNull ConstraintLayout rootView,
      @NonNull BLFrameLayout bannerMainCard, @NonNull ShapeableImageView bannerMainCover,
      @NonNull LinearLayout bannerMetaContainer, @NonNull View bannerMetaDividerAfterRating,
      @NonNull View bannerMetaDividerAfterType, @NonNull View bannerMetaDividerAfterYear,
      @NonNull TextView bannerMetaGenre, @NonNull TextView bannerMetaRating,
      @NonNull AppCompatImageView bannerMetaStar, @NonNull AppCompatImageView bannerMetaVideoType,
      @NonNull TextView bannerMetaYear, @NonNull ConstraintLayout bannerPanel,
      @NonNull RecyclerView bannerRecycler, @NonNull TextView bannerTitle,
      @NonNull BottomActionView channelBottomActions, @NonNull ConstraintLayout channelRoot,
      @NonNull TvFocusStableNestedScrollView channelScrollView,
      @NonNull FragmentContainerView channelStateHost, @NonNull View channelTopOverlay,
      @NonNull LinearLayout sectionContainer) {
    this.rootView = rootView;
    this.channelRoot = channelRoot;
    this.bannerMainCard = bannerMainCard;
    this.bannerMainCover = bannerMainCover;
    this.bannerMetaContainer = bannerMetaContainer;
    this.bannerMetaDividerAfterRating = bannerMetaDividerAfterRating;
    this.bannerMetaDividerAfterType = bannerMetaDividerAfterType;
    this.bannerMetaDividerAfterYear = bannerMetaDividerAfterYear;
    this.bannerMetaGenre = bannerMetaGenre;
    this.bannerMetaRating = bannerMetaRating;
    this.bannerMetaStar = bannerMetaStar;
    this.bannerMetaVideoType = bannerMetaVideoType;
    this.bannerMetaYear = bannerMetaYear;
    this.bannerPanel = bannerPanel;
    this.bannerRecycler = bannerRecycler;
    this.bannerTitle = bannerTitle;
    this.channelBottomActions = channelBottomActions;
    this.channelScrollView = channelScrollView;
    this.channelStateHost = channelStateHost;
    this.channelTopOverlay = channelTopOverlay;
    this.sectionContainer = sectionContainer;
  }

  /**
   * The covariant ConstraintLayout return type saves callers a cast from View when they need the
   * root's layout type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere until the caller adds it.
   */
  @NonNull
  public static ChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. With true, LayoutInflater returns
    // parent instead of the new root, and bind would then search the wrong tree. parent still
    // supplies layout params, and the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_channel, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores its ID in id before searching, so when a break leaves the labeled block, id
   * still names the view that was not found. For example, if bannerMetaStar is absent, the lookups
   * up to bannerMetaRating succeed, the star lookup returns null, and the exception names the
   * bannerMetaStar resource. If several views are missing, only the first in this order is
   * reported.
   */
  @NonNull
  public static ChannelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bannerMainCard;
      // findChildViewById searches the views under rootView; a null result means no descendant
      // carries this ID.
      BLFrameLayout bannerMainCard = ViewBindings.findChildViewById(rootView, id);
      if (bannerMainCard == null) {
        break missingId;
      }

      id = R.id.bannerMainCover;
      ShapeableImageView bannerMainCover = ViewBindings.findChildViewById(rootView, id);
      if (bannerMainCover == null) {
        break missingId;
      }

      id = R.id.bannerMetaContainer;
      LinearLayout bannerMetaContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerMetaContainer == null) {
        break missingId;
      }

      id = R.id.bannerMetaDividerAfterRating;
      View bannerMetaDividerAfterRating = ViewBindings.findChildViewById(rootView, id);
      if (bannerMetaDividerAfterRating == null) {
        break missingId;
      }

      id = R.id.bannerMetaDividerAfterType;
      View bannerMetaDividerAfterType = ViewBindings.findChildViewById(rootView, id);
      if (bannerMetaDividerAfterType == null) {
        break missingId;
      }

      id = R.id.bannerMetaDividerAfterYear;
      View bannerMetaDividerAfterYear = ViewBindings.findChildViewById(rootView, id);
      if (bannerMetaDividerAfterYear == null) {
        break missingId;
      }

      id = R.id.bannerMetaGenre;
      TextView bannerMetaGenre = ViewBindings.findChildViewById(rootView, id);
      if (bannerMetaGenre == null) {
        break missingId;
      }

      id = R.id.bannerMetaRating;
      TextView bannerMetaRating = ViewBindings.findChildViewById(rootView, id);
      if (bannerMetaRating == null) {
        break missingId;
      }

      id = R.id.bannerMetaStar;
      AppCompatImageView bannerMetaStar = ViewBindings.findChildViewById(rootView, id);
      if (bannerMetaStar == null) {
        break missingId;
      }

      id = R.id.bannerMetaVideoType;
      AppCompatImageView bannerMetaVideoType = ViewBindings.findChildViewById(rootView, id);
      if (bannerMetaVideoType == null) {
        break missingId;
      }

      id = R.id.bannerMetaYear;
      TextView bannerMetaYear = ViewBindings.findChildViewById(rootView, id);
      if (bannerMetaYear == null) {
        break missingId;
      }

      id = R.id.bannerPanel;
      ConstraintLayout bannerPanel = ViewBindings.findChildViewById(rootView, id);
      if (bannerPanel == null) {
        break missingId;
      }

      id = R.id.bannerRecycler;
      RecyclerView bannerRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bannerRecycler == null) {
        break missingId;
      }

      id = R.id.bannerTitle;
      TextView bannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (bannerTitle == null) {
        break missingId;
      }

      id = R.id.channelBottomActions;
      BottomActionView channelBottomActions = ViewBindings.findChildViewById(rootView, id);
      if (channelBottomActions == null) {
        break missingId;
      }

      // No lookup here: the root itself fills the channelRoot role. The cast throws
      // ClassCastException if the inflated root is not a ConstraintLayout.
      ConstraintLayout channelRoot = (ConstraintLayout) rootView;

      id = R.id.channelScrollView;
      TvFocusStableNestedScrollView channelScrollView = ViewBindings.findChildViewById(rootView, id);
      if (channelScrollView == null) {
        break missingId;
      }

      id = R.id.channelStateHost;
      FragmentContainerView channelStateHost = ViewBindings.findChildViewById(rootView, id);
      if (channelStateHost == null) {
        break missingId;
      }

      id = R.id.channelTopOverlay;
      View channelTopOverlay = ViewBindings.findChildViewById(rootView, id);
      if (channelTopOverlay == null) {
        break missingId;
      }

      id = R.id.sectionContainer;
      LinearLayout sectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (sectionContainer == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found a view. The root is cast again for rootView
      // and is also passed as channelRoot, so both fields share one object.
      return new ChannelBinding((ConstraintLayout) rootView, bannerMainCard,
          bannerMainCover, bannerMetaContainer, bannerMetaDividerAfterRating,
          bannerMetaDividerAfterType, bannerMetaDividerAfterYear, bannerMetaGenre, bannerMetaRating,
          bannerMetaStar, bannerMetaVideoType, bannerMetaYear, bannerPanel, bannerRecycler,
          bannerTitle, channelBottomActions, channelRoot, channelScrollView, channelStateHost,
          channelTopOverlay, sectionContainer);
    }
    // getResourceName turns the integer ID into its full package:type/entry name for the message.
    // It throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in an exception instead of a binding with null fields, so every field of
    // a returned binding is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
