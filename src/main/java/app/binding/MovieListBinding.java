/*
 * Binds the activity_movie_list screen: a ConstraintLayout root and the single
 * FragmentContainerView below it. The one-argument inflate yields a detached root, and the
 * three-argument form may attach it to a parent. Either way, bind looks up the container and
 * returns the binding or throws, naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.transsion.tvui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MovieListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FragmentContainerView movieListFragmentContainer;

  public MovieListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView movieListFragmentContainer) {
    this.root = rootView;
    this.movieListFragmentContainer = movieListFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MovieListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MovieListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root the parent's layout params without adding it; the
    // addView below does the attaching and needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_movie_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MovieListBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.movieListFragmentContainer;
      FragmentContainerView movieListFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (movieListFragmentContainer == null) {
        break missingId;
      }

      // Reached only when the container exists; the root cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new MovieListBinding((ConstraintLayout) rootView, movieListFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
