/*
 * Inflates one live line row and keeps its name label and playing mark. inflate casts the inflated
 * root and optionally attaches it, and the constructor finds both children under it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/** Holds the views of one live line (item_live_line): its name and the playing mark. */
public final class ItemSportLineBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView tvLineName;

  @NonNull
  public final ImageView ivLinePlaying;

  private ItemSportLineBinding(@NonNull FrameLayout root) {
    this.root = root;
    // The label is read from the id tvLineButton, not from an id named after the field.
    this.tvLineName = root.findViewById(R.id.tvLineButton);
    this.ivLinePlaying = root.findViewById(R.id.ivLinePlaying);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemSportLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent supplies LayoutParams even when not attaching; attachToParent true requires a
    // non-null parent.
    FrameLayout root = (FrameLayout) inflater.inflate(R.layout.item_live_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ItemSportLineBinding(root);
  }
}
