package common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for a page's empty-state block (an icon over a line of text); the page only shows
 * or hides it, so the root is its one view.
 */
public final class ContentEmptyStateBinding implements ViewBinding {
  @NonNull
  public final View root;

  public ContentEmptyStateBinding(@NonNull View rootView) {
    this.root = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static ContentEmptyStateBinding bind(@NonNull View rootView) {
    return new ContentEmptyStateBinding(rootView);
  }
}
