/*
 * Gives typed access to the region switch screen: the search title and input with the on-screen
 * keyboard and its clear and delete actions, the region list, and an empty-state view. Both
 * inflate overloads create the layout and hand its root to bind. bind looks up each child once by
 * id and wraps the included empty state in its own nested binding. The one-argument inflate leaves
 * the root unattached, so whoever holds the binding places getRoot() itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.transsion.subroom.R;

/** The views of the region switch (fragment_region_switch). */
public final class RegionSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View backArea;

  @NonNull
  public final ConstraintLayout regionPanel;

  @NonNull
  public final TextView searchTitle;

  @NonNull
  public final TextView searchInput;

  @NonNull
  public final RecyclerView keyboardGrid;

  @NonNull
  public final FrameLayout actionClear;

  @NonNull
  public final TextView actionClearText;

  @NonNull
  public final FrameLayout actionDelete;

  @NonNull
  public final TextView actionDeleteText;

  @NonNull
  public final RecyclerView regionList;

  @NonNull
  public final EmptyState emptyState;

  /**
   * Private, so every instance comes from bind, which fills all twelve fields in this order.
   */
  private RegionSwitchBinding(@NonNull ConstraintLayout rootView, @NonNull View backArea,
      @NonNull ConstraintLayout regionPanel, @NonNull TextView searchTitle,
      @NonNull TextView searchInput, @NonNull RecyclerView keyboardGrid,
      @NonNull FrameLayout actionClear, @NonNull TextView actionClearText,
      @NonNull FrameLayout actionDelete, @NonNull TextView actionDeleteText,
      @NonNull RecyclerView regionList, @NonNull EmptyState emptyState) {
    this.rootView = rootView;
    this.backArea = backArea;
    this.regionPanel = regionPanel;
    this.searchTitle = searchTitle;
    this.searchInput = searchInput;
    this.keyboardGrid = keyboardGrid;
    this.actionClear = actionClear;
    this.actionClearText = actionClearText;
    this.actionDelete = actionDelete;
    this.actionDeleteText = actionDeleteText;
    this.regionList = regionList;
    this.emptyState = emptyState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegionSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated standalone and the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegionSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here. When inflate attaches, it returns the parent instead of the new
    // view, so the explicit addView afterwards keeps root as the layout's own root for bind.
    View root = inflater.inflate(R.layout.fragment_region_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegionSwitchBinding bind(@NonNull View rootView) {
    // Each lookup searches only below the root. The root itself must be a ConstraintLayout, or the
    // cast throws ClassCastException.
    return new RegionSwitchBinding((ConstraintLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.backArea),
        ViewBindings.findChildViewById(rootView, R.id.regionPanel),
        ViewBindings.findChildViewById(rootView, R.id.searchTitle),
        ViewBindings.findChildViewById(rootView, R.id.searchInput),
        ViewBindings.findChildViewById(rootView, R.id.keyboardGrid),
        ViewBindings.findChildViewById(rootView, R.id.actionClear),
        ViewBindings.findChildViewById(rootView, R.id.actionClearText),
        ViewBindings.findChildViewById(rootView, R.id.actionDelete),
        ViewBindings.findChildViewById(rootView, R.id.actionDeleteText),
        ViewBindings.findChildViewById(rootView, R.id.regionList),
        new EmptyState(ViewBindings.findChildViewById(rootView, R.id.emptyState)));
  }

  /** The included empty state (layout_region_switch_empty). */
  public static final class EmptyState implements ViewBinding {
    @NonNull
    private final TextView rootView;

    /**
     * Package-private, so only bind creates it. Its root is the TextView found under the
     * emptyState id.
     */
    EmptyState(@NonNull TextView rootView) {
      this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
      return rootView;
    }
  }
}
