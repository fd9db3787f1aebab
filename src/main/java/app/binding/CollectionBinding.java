/*
 * Binds activity_collection: inflate builds the view tree and hands it to bind, which finds the
 * single fragment container by id and throws at once if it is absent, so every instance holds both
 * views.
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

/**
 * View binding for activity_collection: the My List host, one fragment container.
 */
public final class CollectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FragmentContainerView collectionFragmentContainer;

  public CollectionBinding(@NonNull ConstraintLayout rootView, @NonNull FragmentContainerView collectionFragmentContainer) {
    this.root = rootView;
    this.collectionFragmentContainer = collectionFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static CollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent serves only for layout params; attaching is done by addView below, so bind always
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionBinding bind(@NonNull View rootView) {
    FragmentContainerView collectionFragmentContainer = ViewBindings.findChildViewById(rootView, R.id.collectionFragmentContainer);
    if (collectionFragmentContainer == null) {
      // The message names the absent id through the view's resources, ending in
      // "id/collectionFragmentContainer".
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.collectionFragmentContainer)));
    }
    // The layout's root must be a ConstraintLayout or the cast throws.
    return new CollectionBinding((ConstraintLayout) rootView, collectionFragmentContainer);
  }
}
