/*
 * Binds one search tab's result layout: a FrameLayout root holding the result grid and a single
 * TextView used for the empty or error line. Lookups go through SearchBinding.find, so a missing
 * child throws with the same message format as the search page. Only inflate constructs the
 * binding.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/** The result grid of one search tab (fragment_search_result) and its empty / error line. */
public final class SearchResultBinding implements ViewBinding {
  @NonNull public final FrameLayout root;
  @NonNull public final RecyclerView searchResultGridRecycler;
  @NonNull public final TextView resultStateHost;

  private SearchResultBinding(@NonNull View root) {
    this.root = (FrameLayout) root;
    // Both lookups go through SearchBinding.find, so this binding reports missing views with the
    // same message format.
    searchResultGridRecycler = SearchBinding.find(root, R.id.searchResultGridRecycler);
    resultStateHost = SearchBinding.find(root, R.id.resultStateHost);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true, the view is added to the parent, which must then be non-null.
    View root = inflater.inflate(R.layout.fragment_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new SearchResultBinding(root);
  }
}
