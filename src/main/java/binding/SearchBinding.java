/*
 * Holds the search page's keyboard panel, suggestion panel and result panel, with their inner
 * views. The constructor fills every field through find, which fails on the first missing id. A
 * SearchBinding therefore exists only when all thirteen children were found. find is
 * package-private so that SearchResultBinding can use the same lookup and error message.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/** The views of the search page (fragment_search) that SearchFragment reads. */
public final class SearchBinding implements ViewBinding {
  @NonNull public final LinearLayout root;
  @NonNull public final LinearLayout keyboardPanel;
  @NonNull public final ImageView searchInputIcon;
  @NonNull public final TextView searchInputEditText;
  @NonNull public final RecyclerView searchKeyboardRecycler;
  @NonNull public final LinearLayout actionClear;
  @NonNull public final LinearLayout actionDelete;
  @NonNull public final LinearLayout suggestPanel;
  @NonNull public final TextView suggestTitle;
  @NonNull public final RecyclerView hotWordRecycler;
  @NonNull public final LinearLayout resultPanel;
  @NonNull public final TextView tvPageTitle;
  @NonNull public final RecyclerView searchTabRecycler;
  @NonNull public final FragmentContainerView searchResultFragmentContainer;

  /**
   * The root is cast to LinearLayout, and the children are looked up in declaration order. The
   * first missing one throws, and no binding is created.
   */
  private SearchBinding(@NonNull View root) {
    this.root = (LinearLayout) root;
    keyboardPanel = find(root, R.id.keyboardPanel);
    searchInputIcon = find(root, R.id.searchInputIcon);
    searchInputEditText = find(root, R.id.searchInputEditText);
    searchKeyboardRecycler = find(root, R.id.searchKeyboardRecycler);
    actionClear = find(root, R.id.actionClear);
    actionDelete = find(root, R.id.actionDelete);
    suggestPanel = find(root, R.id.suggestPanel);
    suggestTitle = find(root, R.id.suggestTitle);
    hotWordRecycler = find(root, R.id.hotWordRecycler);
    resultPanel = find(root, R.id.resultPanel);
    tvPageTitle = find(root, R.id.tvPageTitle);
    searchTabRecycler = find(root, R.id.searchTabRecycler);
    searchResultFragmentContainer = find(root, R.id.searchResultFragmentContainer);
  }

  /** The view with the given id; a missing one throws, naming it. */
  static <V extends View> V find(View root, int id) {
    // V is inferred from the field the result is assigned to. A view found under the right id but
    // of another type fails with ClassCastException at that assignment, not here.
    V view = root.findViewById(id);
    if (view == null) {
      // The message carries the full resource name of the id, so the missing view can be traced to
      // the layout.
      throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
    return view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching. The caller places the root, for example by returning it from a
    // fragment's onCreateView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done by hand after inflating, so attachToParent set to true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new SearchBinding(root);
  }
}
