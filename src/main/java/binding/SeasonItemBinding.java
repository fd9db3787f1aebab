/*
 * Binds one season tab, a root with a single label TextView. inflate creates the tab from its
 * layout, attaches it only on request, and passes the root to bind. bind checks the label before
 * constructing, so a returned binding always has it.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.transsion.tvui.R;

/** View binding for item_season, one season tab of the detail page. */
public final class SeasonItemBinding implements ViewBinding {
  @NonNull
  public final View root;

  /** The view tvSeasonLabel. */
  @NonNull
  public final TextView title;

  public SeasonItemBinding(@NonNull View rootView, @NonNull TextView title) {
    this.root = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static SeasonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_season, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeasonItemBinding bind(@NonNull View rootView) {
    // findChildViewById looks under rootView for the label. A null result stops here with the
    // label's resource name in the message.
    TextView title = ViewBindings.findChildViewById(rootView, R.id.tvSeasonLabel);
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.tvSeasonLabel)));
    }
    // The constructor is public, so code that already holds both views can skip the lookup.
    return new SeasonItemBinding(rootView, title);
  }
}
