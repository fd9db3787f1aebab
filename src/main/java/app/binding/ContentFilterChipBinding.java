/*
 * Wraps the single-view item_content_filter_chip layout, whose root BLTextView is exposed both as
 * root and as chipView; inflate builds it, and bind only checks and casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.noober.background.view.BLTextView;
import com.transsion.tvui.R;

import androidx.viewbinding.ViewBinding;

public final class ContentFilterChipBinding implements ViewBinding {
  @NonNull
  public final BLTextView root;

  @NonNull
  public final BLTextView chipView;

  public ContentFilterChipBinding(@NonNull BLTextView rootView, @NonNull BLTextView chipView) {
    this.root = rootView;
    this.chipView = chipView;
  }

  @Override
  @NonNull
  public BLTextView getRoot() {
    return root;
  }

  @NonNull
  public static ContentFilterChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_content_filter_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFilterChipBinding bind(@NonNull View rootView) {
    // No children are looked up, so the only failures are this null test and the BLTextView cast,
    // which throws ClassCastException for any other root type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The chip is the root view itself.
    return new ContentFilterChipBinding((BLTextView) rootView, (BLTextView) rootView);
  }
}
