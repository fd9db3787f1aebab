/*
 * Holds typed references to the views of the fragment_collection layout. These include clear and
 * edit controls, each with an icon and text, five tab views, a recycler, a confirmation panel with
 * two buttons and an included empty-state block. inflate builds the tree and passes its root to
 * bind. bind finds each required child by ID and stops at the first one missing, with an exception
 * naming it. The empty-state block is wrapped in its own nested binding, so callers reach its
 * inner views through collectionEmptyHint rather than through fields of this class.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.noober.background.view.BLConstraintLayout;
import com.noober.background.view.BLTextView;
import com.transsion.tvui.R;

import common.ContentEmptyStateBinding;

/**
 * Every other field is a view; collectionEmptyHint is the one field that holds a binding object.
 */
public final class CollectionFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BLConstraintLayout actionClear;

  @NonNull
  public final ImageView actionClearIcon;

  @NonNull
  public final TextView actionClearText;

  @NonNull
  public final BLConstraintLayout actionEdit;

  @NonNull
  public final ImageView actionEditIcon;

  @NonNull
  public final TextView actionEditText;

  @NonNull
  public final BLTextView btnCollectionConfirmCancel;

  @NonNull
  public final BLTextView btnCollectionConfirmClear;

  @NonNull
  public final BLConstraintLayout collectionConfirmDialog;

  @NonNull
  public final TextView collectionConfirmTitle;

  /**
   * Built by passing the view found under R.id.collectionEmptyHint to
   * ContentEmptyStateBinding.bind, so this field holds that binding rather than the view itself.
   */
  @NonNull
  public final ContentEmptyStateBinding collectionEmptyHint;

  @NonNull
  public final RecyclerView collectionRecycler;

  @NonNull
  public final TextView collectionTitle;

  @NonNull
  public final BLTextView tabAll;

  @NonNull
  public final BLTextView tabKids;

  @NonNull
  public final BLTextView tabMovie;

  @NonNull
  public final BLTextView tabShortTv;

  @NonNull
  public final BLTextView tabTvShow;

  @NonNull
  public final ConstraintLayout topLayout;

  /**
   * The eleventh parameter takes the nested empty-state binding, not a View; bind performs that
   * conversion before calling here.
   */
  public CollectionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull BLConstraintLayout actionClear, @NonNull ImageView actionClearIcon,
      @NonNull TextView actionClearText, @NonNull BLConstraintLayout actionEdit,
      @NonNull ImageView actionEditIcon, @NonNull TextView actionEditText,
      @NonNull BLTextView btnCollectionConfirmCancel, @NonNull BLTextView btnCollectionConfirmClear,
      @NonNull BLConstraintLayout collectionConfirmDialog,
      @NonNull TextView collectionConfirmTitle, @NonNull ContentEmptyStateBinding collectionEmptyHint,
      @NonNull RecyclerView collectionRecycler, @NonNull TextView collectionTitle,
      @NonNull BLTextView tabAll, @NonNull BLTextView tabKids, @NonNull BLTextView tabMovie,
      @NonNull BLTextView tabShortTv, @NonNull BLTextView tabTvShow,
      @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.actionClear = actionClear;
    this.actionClearIcon = actionClearIcon;
    this.actionClearText = actionClearText;
    this.actionEdit = actionEdit;
    this.actionEditIcon = actionEditIcon;
    this.actionEditText = actionEditText;
    this.btnCollectionConfirmCancel = btnCollectionConfirmCancel;
    this.btnCollectionConfirmClear = btnCollectionConfirmClear;
    this.collectionConfirmDialog = collectionConfirmDialog;
    this.collectionConfirmTitle = collectionConfirmTitle;
    this.collectionEmptyHint = collectionEmptyHint;
    this.collectionRecycler = collectionRecycler;
    this.collectionTitle = collectionTitle;
    this.tabAll = tabAll;
    this.tabKids = tabKids;
    this.tabMovie = tabMovie;
    this.tabShortTv = tabShortTv;
    this.tabTvShow = tabTvShow;
    this.topLayout = topLayout;
  }

  /**
   * Returns the outer ConstraintLayout, typed as such so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and is attached nowhere.
   */
  @NonNull
  public static CollectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true LayoutInflater returns parent rather than the new
    // root, and bind needs the root. parent still supplies layout params, and addView below does
    // the attaching.
    View root = inflater.inflate(R.layout.fragment_collection, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before every search, so after a break it holds the ID that was not found. For
   * example, if tabAll is present but tabKids is absent, the lookups through tabAll succeed, the
   * tabKids lookup returns null, and the exception names the tabKids resource. Views later in the
   * order are never checked in that case.
   */
  @NonNull
  public static CollectionFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actionClear;
      BLConstraintLayout actionClear = ViewBindings.findChildViewById(rootView, id);
      if (actionClear == null) {
        break missingId;
      }

      id = R.id.actionClearIcon;
      ImageView actionClearIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionClearIcon == null) {
        break missingId;
      }

      id = R.id.actionClearText;
      TextView actionClearText = ViewBindings.findChildViewById(rootView, id);
      if (actionClearText == null) {
        break missingId;
      }

      id = R.id.actionEdit;
      BLConstraintLayout actionEdit = ViewBindings.findChildViewById(rootView, id);
      if (actionEdit == null) {
        break missingId;
      }

      id = R.id.actionEditIcon;
      ImageView actionEditIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionEditIcon == null) {
        break missingId;
      }

      id = R.id.actionEditText;
      TextView actionEditText = ViewBindings.findChildViewById(rootView, id);
      if (actionEditText == null) {
        break missingId;
      }

      id = R.id.btnCollectionConfirmCancel;
      BLTextView btnCollectionConfirmCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCollectionConfirmCancel == null) {
        break missingId;
      }

      id = R.id.btnCollectionConfirmClear;
      BLTextView btnCollectionConfirmClear = ViewBindings.findChildViewById(rootView, id);
      if (btnCollectionConfirmClear == null) {
        break missingId;
      }

      id = R.id.collectionConfirmDialog;
      BLConstraintLayout collectionConfirmDialog = ViewBindings.findChildViewById(rootView, id);
      if (collectionConfirmDialog == null) {
        break missingId;
      }

      id = R.id.collectionConfirmTitle;
      TextView collectionConfirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionConfirmTitle == null) {
        break missingId;
      }

      id = R.id.collectionEmptyHint;
      // Looked up as a plain View because the next step wraps it; a null here breaks out like any
      // other missing ID.
      View collectionEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (collectionEmptyHint == null) {
        break missingId;
      }
      // Runs in the middle of the lookups, so the nested bind is called even if a later ID such as
      // topLayout later proves missing and bind throws anyway.
      ContentEmptyStateBinding binding_collectionEmptyHint = ContentEmptyStateBinding.bind(collectionEmptyHint);

      id = R.id.collectionRecycler;
      RecyclerView collectionRecycler = ViewBindings.findChildViewById(rootView, id);
      if (collectionRecycler == null) {
        break missingId;
      }

      id = R.id.collectionTitle;
      TextView collectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionTitle == null) {
        break missingId;
      }

      id = R.id.tabAll;
      BLTextView tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
        break missingId;
      }

      id = R.id.tabKids;
      BLTextView tabKids = ViewBindings.findChildViewById(rootView, id);
      if (tabKids == null) {
        break missingId;
      }

      id = R.id.tabMovie;
      BLTextView tabMovie = ViewBindings.findChildViewById(rootView, id);
      if (tabMovie == null) {
        break missingId;
      }

      id = R.id.tabShortTv;
      BLTextView tabShortTv = ViewBindings.findChildViewById(rootView, id);
      if (tabShortTv == null) {
        break missingId;
      }

      id = R.id.tabTvShow;
      BLTextView tabTvShow = ViewBindings.findChildViewById(rootView, id);
      if (tabTvShow == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found a view. The root is cast to ConstraintLayout
      // here, which throws ClassCastException if the inflated root is another type.
      return new CollectionFragmentBinding((ConstraintLayout) rootView, actionClear, actionClearIcon,
          actionClearText, actionEdit, actionEditIcon, actionEditText, btnCollectionConfirmCancel,
          btnCollectionConfirmClear, collectionConfirmDialog, collectionConfirmTitle,
          binding_collectionEmptyHint, collectionRecycler, collectionTitle, tabAll, tabKids, tabMovie,
          tabShortTv, tabTvShow, topLayout);
    }
    // getResourceName turns the failing integer ID into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing fast here means a returned binding never carries a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
