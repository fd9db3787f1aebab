/*
 * Binds one Home sports card. The constructor resolves each view through find, which fails at once
 * with the missing id's resource name rather than leaving a null field. inflate creates the card
 * layout, optionally adds it to the parent and wraps it. Several fields are named for their role
 * (league, live and upcoming groups and frames) while the ids keep the layout's names. The
 * constructor is the only place that maps one onto the other.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.transsion.tvui.R;
import com.transsion.tvui.widget.TvGradientTextView;
import com.transsion.tvui.widget.TvLiveIconView;

/**
 * View binding for item_home_sport_card: a card of the Home sports row (league, teams, score or kick-off time,
 * status strip, the live / upcoming frames and the focus stroke).
 */
public final class SportCardBinding implements ViewBinding {
  @NonNull public final ConstraintLayout root;
  /** The score block between the teams (id sportCenterContent). */
  @NonNull public final View sportCenterGroup;
  /** id sportRoundText. */
  @NonNull public final TextView sportLeagueName;
  @NonNull public final TextView sportTeamHomeName;
  @NonNull public final TextView sportTeamAwayName;
  @NonNull public final TextView sportCenterPrimaryText;
  @NonNull public final TvGradientTextView sportCenterSecondaryText;
  @NonNull public final View sportFocusStroke;
  @NonNull public final ImageView sportTeamHomeLogo;
  @NonNull public final ImageView sportTeamAwayLogo;
  /** id sportBottomStatusText. */
  @NonNull public final TvGradientTextView sportStatusText;
  @NonNull public final TvLiveIconView sportLiveIcon;
  /** The status strip's live background (id sportBottomLiveBackground). */
  @NonNull public final View sportLiveGroup;
  /** The status strip's upcoming background (id sportBottomStatusBackground). */
  @NonNull public final View sportUpcomingGroup;
  /** id sportCardUpcomingBackground. */
  @NonNull public final View sportUpcomingFrame;
  /** id sportCardLiveBackground. */
  @NonNull public final View sportLiveFrame;

  /**
   * Lookups run in field order, so when several ids are missing, the exception names the first one
   * in this list.
   */
  private SportCardBinding(View root) {
    this.root = (ConstraintLayout) root;
    sportCenterGroup = find(root, R.id.sportCenterContent);
    sportLeagueName = find(root, R.id.sportRoundText);
    sportTeamHomeName = find(root, R.id.sportTeamHomeName);
    sportTeamAwayName = find(root, R.id.sportTeamAwayName);
    sportCenterPrimaryText = find(root, R.id.sportCenterPrimaryText);
    sportCenterSecondaryText = find(root, R.id.sportCenterSecondaryText);
    sportFocusStroke = find(root, R.id.sportFocusStroke);
    sportTeamHomeLogo = find(root, R.id.sportTeamHomeLogo);
    sportTeamAwayLogo = find(root, R.id.sportTeamAwayLogo);
    sportStatusText = find(root, R.id.sportBottomStatusText);
    sportLiveIcon = find(root, R.id.sportLiveIcon);
    sportLiveGroup = find(root, R.id.sportBottomLiveBackground);
    sportUpcomingGroup = find(root, R.id.sportBottomStatusBackground);
    sportUpcomingFrame = find(root, R.id.sportCardUpcomingBackground);
    sportLiveFrame = find(root, R.id.sportCardLiveBackground);
  }

  /** Throws NullPointerException naming the first missing id. */
  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View root, int id) {
    // The cast to T is unchecked here. A view of the wrong class therefore surfaces as
    // ClassCastException at the field assignment in the constructor, not inside find.
    View view = root.findViewById(id);
    if (view == null) {
      // getResourceName turns the int id into its full package:type/name form, so the message
      // points at the exact layout entry that is missing.
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    return (T) view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SportCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, so the wrapped root is the card itself rather than the parent. addView
    // attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_home_sport_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new SportCardBinding(root);
  }
}
