/*
 * Holds the VIP pay screen's FrameLayout root and the FragmentContainerView that hosts the VIP
 * page fragment. inflate is the only way to create it.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;

/**
 * Holds the views of activity_vip_pay: the root and the container of the VIP page fragment.
 */
public final class VipPayBinding implements ViewBinding {
  @NonNull
  public final FrameLayout vipPayRoot;

  @NonNull
  public final FragmentContainerView vipPayFragmentContainer;

  private VipPayBinding(@NonNull FrameLayout vipPayRoot,
      @NonNull FragmentContainerView vipPayFragmentContainer) {
    this.vipPayRoot = vipPayRoot;
    this.vipPayFragmentContainer = vipPayFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return vipPayRoot;
  }

  @NonNull
  public static VipPayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is not attached and gets no container layout params.
    View root = inflater.inflate(R.layout.activity_vip_pay, null, false);
    // The root must be a FrameLayout for this cast. The container is found by id under it.
    return new VipPayBinding((FrameLayout) root, root.findViewById(R.id.vipPayFragmentContainer));
  }
}
