/*
 * Inflates the movie list page and binds its page title and content grid. inflate builds the tree
 * with no parent and casts the root to LinearLayout, and the constructor finds the two children.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/** Holds the views of the movie list page (fragment_movie_list): title and poster grid. */
public final class MovieListFragmentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView tvPageTitle;

  @NonNull
  public final RecyclerView contentGridRecycler;

  private MovieListFragmentBinding(@NonNull LinearLayout root) {
    this.root = root;
    this.tvPageTitle = root.findViewById(R.id.tvPageTitle);
    this.contentGridRecycler = root.findViewById(R.id.contentGridRecycler);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static MovieListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent, so the root's layout_ attributes are not turned into LayoutParams here.
    View root = inflater.inflate(R.layout.fragment_movie_list, null, false);
    // Any root other than LinearLayout makes this cast throw ClassCastException.
    return new MovieListFragmentBinding((LinearLayout) root);
  }
}
