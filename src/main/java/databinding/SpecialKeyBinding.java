/*
 * Holds the inflated space key of the search keyboard as a plain View root, so unlike the
 * character key it has no text field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/** The space key of the search keyboard (item_search_keyboard_space_key): the root view is the key. */
public final class SpecialKeyBinding implements ViewBinding {
  @NonNull
  public final View root;

  private SpecialKeyBinding(@NonNull View root) {
    this.root = root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static SpecialKeyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Same pattern as the character key: inflate against parent unattached, add only when asked,
    // and wrap the root without a cast.
    View root = inflater.inflate(R.layout.item_search_keyboard_space_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new SpecialKeyBinding(root);
  }
}
