/*
 * Binds activity_collection_edit the same way: inflate builds the tree and passes it to bind,
 * which finds the single fragment container by id and throws if it is absent, so an instance
 * always holds both views.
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
 * View binding for activity_collection_edit: the My List edit host, one fragment container.
 */
public final class CollectionEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FragmentContainerView collectionEditFragmentContainer;

  public CollectionEditBinding(@NonNull ConstraintLayout rootView, @NonNull FragmentContainerView collectionEditFragmentContainer) {
    this.root = rootView;
    this.collectionEditFragmentContainer = collectionEditFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static CollectionEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is false here so the root is returned as inflated; addView below then
    // attaches it when asked.
    View root = inflater.inflate(R.layout.activity_collection_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionEditBinding bind(@NonNull View rootView) {
    FragmentContainerView collectionEditFragmentContainer = ViewBindings.findChildViewById(rootView, R.id.collectionEditFragmentContainer);
    if (collectionEditFragmentContainer == null) {
      // The message ends with the resource name of the absent id, looked up through the view's
      // resources.
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.collectionEditFragmentContainer)));
    }
    // Throws ClassCastException unless the layout's root is a ConstraintLayout.
    return new CollectionEditBinding((ConstraintLayout) rootView, collectionEditFragmentContainer);
  }
}
