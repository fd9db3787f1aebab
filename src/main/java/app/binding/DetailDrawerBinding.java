/*
 * Inflates fragment_detail_drawer and resolves its title, meta, overview, cast and recommendation
 * views once, so screens read them from final fields. The static inflate is the only entry point:
 * it builds the view tree with no parent and hands it to the private constructor, which casts the
 * root and looks up each id beneath it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/** View binding for fragment_detail_drawer: title and meta, overview, cast & crew, recommendations. */
public final class DetailDrawerBinding implements ViewBinding {
  @NonNull public final FrameLayout root;
  @NonNull public final TextView tvDrawerTitle;
  @NonNull public final TextView tvDrawerRating;
  @NonNull public final TextView tvDrawerYear;
  @NonNull public final TextView tvDrawerGenre;
  @NonNull public final TextView tvOverviewContent;
  @NonNull public final TextView tvCastLabel;
  @NonNull public final RecyclerView rvDrawerCast;
  @NonNull public final TextView tvForYouTitle;
  @NonNull public final RecyclerView rvRecommend;

  private DetailDrawerBinding(View view) {
    // The layout's root has to be a FrameLayout; any other root class makes this cast throw
    // ClassCastException.
    root = (FrameLayout) view;
    tvDrawerTitle = view.findViewById(R.id.tvDrawerTitle);
    tvDrawerRating = view.findViewById(R.id.tvDrawerRating);
    tvDrawerYear = view.findViewById(R.id.tvDrawerYear);
    tvDrawerGenre = view.findViewById(R.id.tvDrawerGenre);
    tvOverviewContent = view.findViewById(R.id.tvOverviewContent);
    tvCastLabel = view.findViewById(R.id.tvCastLabel);
    rvDrawerCast = view.findViewById(R.id.rvDrawerCast);
    tvForYouTitle = view.findViewById(R.id.tvForYouTitle);
    rvRecommend = view.findViewById(R.id.rvRecommend);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static DetailDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root stays detached and its own layout_ attributes get no
    // LayoutParams; whoever takes getRoot() places it.
    return new DetailDrawerBinding(inflater.inflate(R.layout.fragment_detail_drawer, null, false));
  }
}
