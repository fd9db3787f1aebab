/*
 * Holds the three views of the phone login's country picker: the back button, the country list and
 * the letter SideBar. Both inflate overloads build the view from the layout and hand the root to
 * bind. bind casts the root and passes the three lookups straight to the private constructor.
 * getRoot returns the ConstraintLayout kept in the private rootView field.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galviza.login.country.widget.SideBar;
import com.transsion.subroom.R;

/** The views of the phone login's country picker (activity_login_select_country). */
public final class LoginSelectCountryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SideBar sideBar;

  private LoginSelectCountryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
      @NonNull RecyclerView recyclerView, @NonNull SideBar sideBar) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.recyclerView = recyclerView;
    this.sideBar = sideBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginSelectCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller adds the root itself, for example
    // through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSelectCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. Attaching waits for the check below, so
    // attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login_select_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginSelectCountryBinding bind(@NonNull View rootView) {
    // The root must be a ConstraintLayout for this cast. Children are passed in constructor order:
    // ivBack, recyclerView, sideBar.
    return new LoginSelectCountryBinding((ConstraintLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.ivBack),
        ViewBindings.findChildViewById(rootView, R.id.recyclerView),
        ViewBindings.findChildViewById(rootView, R.id.sideBar));
  }
}
