/*
 * Holds one inflated character key of the search keyboard. The root TextView is the whole key, so
 * callers set its text and focus directly on root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/** A character key of the search keyboard (item_search_keyboard_key): the root TextView is the key. */
public final class CharKeyBinding implements ViewBinding {
  @NonNull
  public final TextView root;

  private CharKeyBinding(@NonNull TextView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return root;
  }

  @NonNull
  public static CharKeyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated against parent without attaching it, so the root takes its layout
    // params from parent. The addView below attaches it only when asked. The cast requires the
    // layout's root to be a TextView.
    View root = inflater.inflate(R.layout.item_search_keyboard_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new CharKeyBinding((TextView) root);
  }
}
