/*
 * Binds fragment_content_list: inflate builds the layout without a parent, and the private
 * constructor looks up the page title, the four filter lists and the poster grid by id below the
 * root.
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

/**
 * Holds the views of the content list page (fragment_content_list): title, the four filter chip
 * rows and the poster grid.
 */
public final class ContentListFragmentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView tvPageTitle;

  @NonNull
  public final RecyclerView genreFilterRecycler;

  @NonNull
  public final RecyclerView countryFilterRecycler;

  @NonNull
  public final RecyclerView yearFilterRecycler;

  @NonNull
  public final RecyclerView sortFilterRecycler;

  @NonNull
  public final RecyclerView contentGridRecycler;

  /**
   * Private, so inflate is the only way to get one; every lookup searches below the LinearLayout
   * root.
   */
  private ContentListFragmentBinding(@NonNull LinearLayout root) {
    this.root = root;
    this.tvPageTitle = root.findViewById(R.id.tvPageTitle);
    this.genreFilterRecycler = root.findViewById(R.id.genreFilterRecycler);
    this.countryFilterRecycler = root.findViewById(R.id.countryFilterRecycler);
    this.yearFilterRecycler = root.findViewById(R.id.yearFilterRecycler);
    this.sortFilterRecycler = root.findViewById(R.id.sortFilterRecycler);
    this.contentGridRecycler = root.findViewById(R.id.contentGridRecycler);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ContentListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent means the root's layout params are not resolved; the caller attaches the root
    // where it is needed.
    View root = inflater.inflate(R.layout.fragment_content_list, null, false);
    // The layout's root must be a LinearLayout or the cast throws.
    return new ContentListFragmentBinding((LinearLayout) root);
  }
}
