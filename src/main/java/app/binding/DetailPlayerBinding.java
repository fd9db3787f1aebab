/*
 * Binds the activity_detail_player layout into 20 typed child references plus the ConstraintLayout
 * root. The children are containers for ads, fragments and the player, a loading indicator, and
 * the views of a sticky header with its backgrounds, anchor, click area, icons and text fields.
 * inflate builds the layout with or without a parent, then hands the root to bind. bind looks the
 * children up one by one in a fixed order and constructs the binding only once every lookup has
 * succeeded; the first absent view aborts the rest and is reported by name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.transsion.tvui.R;
import com.transsion.tvui.widget.VideoLoadingIndicatorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailPlayerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatImageView ivStickyStar;

  @NonNull
  public final AppCompatImageView ivStickyVideoType;

  @NonNull
  public final VideoLoadingIndicatorView ivVideoLoading;

  @NonNull
  public final ConstraintLayout layoutStickyHeader;

  @NonNull
  public final ConstraintLayout layoutStickyInfo;

  @NonNull
  public final LinearLayout layoutStickyMeta;

  @NonNull
  public final FrameLayout playerViewContainer;

  @NonNull
  public final View stickyInfoBackground;

  @NonNull
  public final View stickyLeftBottomBackground;

  @NonNull
  public final View stickyLeftMiddleBackground;

  @NonNull
  public final View stickyLeftTopBackground;

  @NonNull
  public final View stickyPlayerAnchor;

  @NonNull
  public final FrameLayout stickyPlayerClickArea;

  @NonNull
  public final TextView tvStickyDescription;

  @NonNull
  public final TextView tvStickyGenre;

  @NonNull
  public final TextView tvStickyRating;

  @NonNull
  public final TextView tvStickyTitle;

  @NonNull
  public final TextView tvStickyYear;

  /**
   * Stores the given views without checks. bind is the path that ensures each argument was
   * actually found, so direct callers must supply non-null views themselves.
   */
  public DetailPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull FrameLayout fragmentContainer,
      @NonNull AppCompatImageView ivStickyStar, @NonNull AppCompatImageView ivStickyVideoType,
      @NonNull VideoLoadingIndicatorView ivVideoLoading,
      @NonNull ConstraintLayout layoutStickyHeader, @NonNull ConstraintLayout layoutStickyInfo,
      @NonNull LinearLayout layoutStickyMeta, @NonNull FrameLayout playerViewContainer,
      @NonNull View stickyInfoBackground, @NonNull View stickyLeftBottomBackground,
      @NonNull View stickyLeftMiddleBackground, @NonNull View stickyLeftTopBackground,
      @NonNull View stickyPlayerAnchor, @NonNull FrameLayout stickyPlayerClickArea,
      @NonNull TextView tvStickyDescription, @NonNull TextView tvStickyGenre,
      @NonNull TextView tvStickyRating, @NonNull TextView tvStickyTitle,
      @NonNull TextView tvStickyYear) {
    this.root = rootView;
    this.adContainer = adContainer;
    this.fragmentContainer = fragmentContainer;
    this.ivStickyStar = ivStickyStar;
    this.ivStickyVideoType = ivStickyVideoType;
    this.ivVideoLoading = ivVideoLoading;
    this.layoutStickyHeader = layoutStickyHeader;
    this.layoutStickyInfo = layoutStickyInfo;
    this.layoutStickyMeta = layoutStickyMeta;
    this.playerViewContainer = playerViewContainer;
    this.stickyInfoBackground = stickyInfoBackground;
    this.stickyLeftBottomBackground = stickyLeftBottomBackground;
    this.stickyLeftMiddleBackground = stickyLeftMiddleBackground;
    this.stickyLeftTopBackground = stickyLeftTopBackground;
    this.stickyPlayerAnchor = stickyPlayerAnchor;
    this.stickyPlayerClickArea = stickyPlayerClickArea;
    this.tvStickyDescription = tvStickyDescription;
    this.tvStickyGenre = tvStickyGenre;
    this.tvStickyRating = tvStickyRating;
    this.tvStickyTitle = tvStickyTitle;
    this.tvStickyYear = tvStickyYear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DetailPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment, so the root is returned detached and
    // carries no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToParent false lets the parent generate the root's
    // layout params, while attachment is left to the explicit addView below.
    View root = inflater.inflate(R.layout.activity_detail_player, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every child of an already inflated tree. It can be used on a view inflated elsewhere,
   * provided its root is a ConstraintLayout and every id below is present beneath it.
   */
  @NonNull
  public static DetailPlayerBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.adContainer;
      // findChildViewById searches the root's descendants, not the root itself. The result is cast
      // to the declared type on assignment, so a view with this id but another class fails with
      // ClassCastException rather than the missing-view error.
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // If adContainer and fragmentContainer resolve but this returns null, id is
      // R.id.ivStickyStar at the break, and the thrown message names that resource.
      id = R.id.ivStickyStar;
      AppCompatImageView ivStickyStar = ViewBindings.findChildViewById(rootView, id);
      if (ivStickyStar == null) {
        break missingId;
      }

      id = R.id.ivStickyVideoType;
      AppCompatImageView ivStickyVideoType = ViewBindings.findChildViewById(rootView, id);
      if (ivStickyVideoType == null) {
        break missingId;
      }

      id = R.id.ivVideoLoading;
      // The assignment casts the found view, so the layout must declare this widget class, or a
      // subclass of it, at this id.
      VideoLoadingIndicatorView ivVideoLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoLoading == null) {
        break missingId;
      }

      id = R.id.layoutStickyHeader;
      ConstraintLayout layoutStickyHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutStickyHeader == null) {
        break missingId;
      }

      id = R.id.layoutStickyInfo;
      ConstraintLayout layoutStickyInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutStickyInfo == null) {
        break missingId;
      }

      id = R.id.layoutStickyMeta;
      LinearLayout layoutStickyMeta = ViewBindings.findChildViewById(rootView, id);
      if (layoutStickyMeta == null) {
        break missingId;
      }

      id = R.id.playerViewContainer;
      FrameLayout playerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerViewContainer == null) {
        break missingId;
      }

      // The four sticky background views and the anchor are held as plain View, so any view class
      // at these ids satisfies the binding; only presence is required.
      id = R.id.stickyInfoBackground;
      View stickyInfoBackground = ViewBindings.findChildViewById(rootView, id);
      if (stickyInfoBackground == null) {
        break missingId;
      }

      id = R.id.stickyLeftBottomBackground;
      View stickyLeftBottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (stickyLeftBottomBackground == null) {
        break missingId;
      }

      id = R.id.stickyLeftMiddleBackground;
      View stickyLeftMiddleBackground = ViewBindings.findChildViewById(rootView, id);
      if (stickyLeftMiddleBackground == null) {
        break missingId;
      }

      id = R.id.stickyLeftTopBackground;
      View stickyLeftTopBackground = ViewBindings.findChildViewById(rootView, id);
      if (stickyLeftTopBackground == null) {
        break missingId;
      }

      id = R.id.stickyPlayerAnchor;
      View stickyPlayerAnchor = ViewBindings.findChildViewById(rootView, id);
      if (stickyPlayerAnchor == null) {
        break missingId;
      }

      id = R.id.stickyPlayerClickArea;
      FrameLayout stickyPlayerClickArea = ViewBindings.findChildViewById(rootView, id);
      if (stickyPlayerClickArea == null) {
        break missingId;
      }

      id = R.id.tvStickyDescription;
      TextView tvStickyDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyDescription == null) {
        break missingId;
      }

      id = R.id.tvStickyGenre;
      TextView tvStickyGenre = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyGenre == null) {
        break missingId;
      }

      id = R.id.tvStickyRating;
      TextView tvStickyRating = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyRating == null) {
        break missingId;
      }

      id = R.id.tvStickyTitle;
      TextView tvStickyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyTitle == null) {
        break missingId;
      }

      id = R.id.tvStickyYear;
      TextView tvStickyYear = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyYear == null) {
        break missingId;
      }

      // Reached only after all 20 lookups succeed, so every field of the returned binding is
      // non-null. The root is cast to ConstraintLayout here, after the lookups, so a wrong root
      // type surfaces only when all children exist.
      return new DetailPlayerBinding((ConstraintLayout) rootView, adContainer, fragmentContainer,
          ivStickyStar, ivStickyVideoType, ivVideoLoading, layoutStickyHeader, layoutStickyInfo,
          layoutStickyMeta, playerViewContainer, stickyInfoBackground, stickyLeftBottomBackground,
          stickyLeftMiddleBackground, stickyLeftTopBackground, stickyPlayerAnchor,
          stickyPlayerClickArea, tvStickyDescription, tvStickyGenre, tvStickyRating, tvStickyTitle,
          tvStickyYear);
    }
    // Reached only by a break. getResourceName expands the numeric id into its package:type/name
    // form for the message, and the failure is raised as NullPointerException rather than
    // returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
