/*
 * Binds the web page layout. inflate creates it and passes the root to bind, which resolves the
 * three children by id and returns a binding only when all three are present. Its constructor is
 * public, so a caller can also build one from views it already holds.
 */
package pk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.transsion.subroom.R;

/**
 * Holds the views of the web page layout (activity_web_view): the WebView, a title and a back
 * button.
 */
public final class WebViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final WebView webView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView backButton;

  public WebViewBinding(@NonNull FrameLayout rootView, @NonNull WebView webView,
      @NonNull TextView title, @NonNull TextView backButton) {
    this.root = rootView;
    this.webView = webView;
    this.title = title;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewBinding bind(@NonNull View rootView) {
    int id;
    // A labelled block. Each missing child breaks out while id still holds that child's id, so the
    // code after the block names exactly which view was absent.
    missingId: {
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      // Reached only when all three lookups succeeded. The root must be a FrameLayout, or the cast
      // throws.
      return new WebViewBinding((FrameLayout) rootView, webView, title, backButton);
    }
    // Runs only after a break. For example, a layout without the title view reports the resource
    // name of R.id.title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
