/*
 * Holds typed references to the views of the fragment_settings layout, one public final field per
 * id, so callers reach each view without their own lookups. Views come either from inflate, which
 * builds the layout and then calls bind, or from bind directly on a hierarchy that already exists.
 * bind looks up every id under the root, stops at the first one absent and throws, and otherwise
 * passes the root and all found views to the constructor. The result does not change after it is
 * built, and getRoot returns the root view that the caller attaches or displays.
 */
package tordador.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.noober.background.view.BLConstraintLayout;
import com.noober.background.view.BLFrameLayout;
import com.noober.background.view.BLLinearLayout;
import com.noober.background.view.BLTextView;
import com.transsion.subroom.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Final and without setters: once built, every field points at the same view object for the life
 * of the binding, so inflating the layout again needs a new SettingsBinding rather than an update
 * of this one.
 */
public final class SettingsBinding implements ViewBinding {
  /**
   * The top of the inflated hierarchy. It is typed ConstraintLayout because bind casts the view it
   * is given to that class, and all other fields are descendants found under it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BLTextView btnExitExit;

  @NonNull
  public final BLTextView btnLogoutCancel;

  @NonNull
  public final BLTextView btnLogoutConfirm;

  @NonNull
  public final BLTextView btnTransferAdd;

  @NonNull
  public final BLTextView btnTransferSkip;

  @NonNull
  public final BLTextView btnUpdate;

  /**
   * The logout, transfer and update containers, with their title and description views, live in
   * this one layout alongside the settings rows. They are found and held whatever their
   * visibility, since an id lookup ignores visibility, and showing or hiding them is left to the
   * code using this binding.
   */
  @NonNull
  public final BLConstraintLayout logoutDialogContainer;

  @NonNull
  public final TextView logoutDialogDesc;

  @NonNull
  public final TextView logoutDialogTitle;

  /**
   * Plain ConstraintLayout, unlike the BL-prefixed containers elsewhere. The field type must match
   * the class the layout declares for this id, because a view of another class makes the
   * assignment in bind throw ClassCastException.
   */
  @NonNull
  public final ConstraintLayout settingDownloadCard;

  @NonNull
  public final ShapeableImageView settingDownloadCardBg;

  @NonNull
  public final TextView settingDownloadCardDesc;

  @NonNull
  public final ImageView settingDownloadCardQr;

  @NonNull
  public final TextView settingDownloadCardTitle;

  @NonNull
  public final ImageView settingFeedbackArrow;

  @NonNull
  public final ImageView settingFeedbackIcon;

  @NonNull
  public final BLConstraintLayout settingFeedbackItem;

  @NonNull
  public final TextView settingFeedbackText;

  @NonNull
  public final ImageView settingLanguageArrow;

  @NonNull
  public final ImageView settingLanguageIcon;

  @NonNull
  public final BLConstraintLayout settingLanguageItem;

  @NonNull
  public final LinearLayout settingLanguageRight;

  @NonNull
  public final TextView settingLanguageText;

  @NonNull
  public final TextView settingLanguageValue;

  /**
   * The settingMember views and settingMembershipCard each get their own field even if nested
   * inside the card, so callers set avatar, name, id, tag and expiry directly without walking the
   * hierarchy.
   */
  @NonNull
  public final ShapeableImageView settingMemberAvatar;

  @NonNull
  public final TextView settingMemberId;

  @NonNull
  public final BLTextView settingMemberLoginAction;

  @NonNull
  public final TextView settingMemberName;

  @NonNull
  public final BLTextView settingMemberRestoreAction;

  @NonNull
  public final BLLinearLayout settingMemberTag;

  @NonNull
  public final ImageView settingMemberTagIcon;

  @NonNull
  public final TextView settingMemberTagText;

  @NonNull
  public final TextView settingMemberVipExpire;

  @NonNull
  public final BLConstraintLayout settingMembershipCard;

  @NonNull
  public final ImageView settingPrivacyArrow;

  @NonNull
  public final ImageView settingPrivacyIcon;

  @NonNull
  public final BLConstraintLayout settingPrivacyItem;

  @NonNull
  public final TextView settingPrivacyText;

  @NonNull
  public final ImageView settingRegionArrow;

  @NonNull
  public final TextView settingRegionDesc;

  @NonNull
  public final ImageView settingRegionIcon;

  @NonNull
  public final BLConstraintLayout settingRegionItem;

  @NonNull
  public final LinearLayout settingRegionRight;

  @NonNull
  public final TextView settingRegionText;

  @NonNull
  public final ConstraintLayout settingRegionTextGroup;

  @NonNull
  public final TextView settingRegionValue;

  @NonNull
  public final ImageView settingVersionIcon;

  @NonNull
  public final TextView settingVersionText;

  @NonNull
  public final BLConstraintLayout settingVersionUpdateItem;

  /**
   * settingsBackHint is grouped with an icon and prefix and suffix text views. The icon is typed
   * AppCompatImageView rather than ImageView, so the layout must declare that class or a subclass
   * for its lookup in bind to succeed.
   */
  @NonNull
  public final LinearLayout settingsBackHint;

  @NonNull
  public final AppCompatImageView settingsBackHintIcon;

  @NonNull
  public final TextView settingsBackHintPrefix;

  @NonNull
  public final TextView settingsBackHintSuffix;

  /**
   * settingsMainList and settingRegionTextGroup are held as plain ConstraintLayout containers.
   * Like every field they are looked up on their own by id, so where they sit in the layout's
   * nesting does not change how bind finds them.
   */
  @NonNull
  public final ConstraintLayout settingsMainList;

  @NonNull
  public final TextView settingsTitle;

  @NonNull
  public final BLConstraintLayout transferDialogContainer;

  @NonNull
  public final TextView transferDialogDesc;

  @NonNull
  public final TextView transferDialogTitle;

  /**
   * updateDialogContainer and updateDialogMask share the class BLFrameLayout and are told apart
   * only by id. Two views in the layout must not share either id, because the lookup returns the
   * first match its search reaches.
   */
  @NonNull
  public final BLFrameLayout updateDialogContainer;

  @NonNull
  public final BLFrameLayout updateDialogMask;

  @NonNull
  public final TextView updateDialogTitle;

  /**
   * Last in both field order and lookup order, so it is the final id checked before the binding is
   * built.
   */
  @NonNull
  public final TextView versionNameTv;

  public SettingsBinding(@NonNull ConstraintLayout rootView, @NonNull BLTextView btnExitExit,
      @NonNull BLTextView btnLogoutCancel, @NonNull BLTextView btnLogoutConfirm,
      @NonNull BLTextView btnTransferAdd, @NonNull BLTextView btnTransferSkip,
      @NonNull BLTextView btnUpdate, @NonNull BLConstraintLayout logoutDialogContainer,
      @NonNull TextView logoutDialogDesc, @NonNull TextView logoutDialogTitle,
      @NonNull ConstraintLayout settingDownloadCard,
      @NonNull ShapeableImageView settingDownloadCardBg,
      @NonNull TextView settingDownloadCardDesc, @NonNull ImageView settingDownloadCardQr,
      @NonNull TextView settingDownloadCardTitle, @NonNull ImageView settingFeedbackArrow,
      @NonNull ImageView settingFeedbackIcon, @NonNull BLConstraintLayout settingFeedbackItem,
      @NonNull TextView settingFeedbackText, @NonNull ImageView settingLanguageArrow,
      @NonNull ImageView settingLanguageIcon, @NonNull BLConstraintLayout settingLanguageItem,
      @NonNull LinearLayout settingLanguageRight, @NonNull TextView settingLanguageText,
      @NonNull TextView settingLanguageValue, @NonNull ShapeableImageView settingMemberAvatar,
      @NonNull TextView settingMemberId, @NonNull BLTextView settingMemberLoginAction,
      @NonNull TextView settingMemberName, @NonNull BLTextView settingMemberRestoreAction,
      @NonNull BLLinearLayout settingMemberTag, @NonNull ImageView settingMemberTagIcon,
      @NonNull TextView settingMemberTagText, @NonNull TextView settingMemberVipExpire,
      @NonNull BLConstraintLayout settingMembershipCard, @NonNull ImageView settingPrivacyArrow,
      @NonNull ImageView settingPrivacyIcon, @NonNull BLConstraintLayout settingPrivacyItem,
      @NonNull TextView settingPrivacyText, @NonNull ImageView settingRegionArrow,
      @NonNull TextView settingRegionDesc, @NonNull ImageView settingRegionIcon,
      @NonNull BLConstraintLayout settingRegionItem, @NonNull LinearLayout settingRegionRight,
      @NonNull TextView settingRegionText, @NonNull ConstraintLayout settingRegionTextGroup,
      @NonNull TextView settingRegionValue, @NonNull ImageView settingVersionIcon,
      @NonNull TextView settingVersionText,
      @NonNull BLConstraintLayout settingVersionUpdateItem,
      @NonNull LinearLayout settingsBackHint,
      @NonNull AppCompatImageView settingsBackHintIcon,
      @NonNull TextView settingsBackHintPrefix, @NonNull TextView settingsBackHintSuffix,
      @NonNull ConstraintLayout settingsMainList, @NonNull TextView settingsTitle,
      @NonNull BLConstraintLayout transferDialogContainer, @NonNull TextView transferDialogDesc,
      @NonNull TextView transferDialogTitle, @NonNull BLFrameLayout updateDialogContainer,
      @NonNull BLFrameLayout updateDialogMask, @NonNull TextView updateDialogTitle,
      @NonNull TextView versionNameTv) {
    this.rootView = rootView;
    this.btnExitExit = btnExitExit;
    this.btnLogoutCancel = btnLogoutCancel;
    this.btnLogoutConfirm = btnLogoutConfirm;
    this.btnTransferAdd = btnTransferAdd;
    this.btnTransferSkip = btnTransferSkip;
    this.btnUpdate = btnUpdate;
    this.logoutDialogContainer = logoutDialogContainer;
    this.logoutDialogDesc = logoutDialogDesc;
    this.logoutDialogTitle = logoutDialogTitle;
    this.settingDownloadCard = settingDownloadCard;
    this.settingDownloadCardBg = settingDownloadCardBg;
    this.settingDownloadCardDesc = settingDownloadCardDesc;
    this.settingDownloadCardQr = settingDownloadCardQr;
    this.settingDownloadCardTitle = settingDownloadCardTitle;
    this.settingFeedbackArrow = settingFeedbackArrow;
    this.settingFeedbackIcon = settingFeedbackIcon;
    this.settingFeedbackItem = settingFeedbackItem;
    this.settingFeedbackText = settingFeedbackText;
    this.settingLanguageArrow = settingLanguageArrow;
    this.settingLanguageIcon = settingLanguageIcon;
    this.settingLanguageItem = settingLanguageItem;
    this.settingLanguageRight = settingLanguageRight;
    this.settingLanguageText = settingLanguageText;
    this.settingLanguageValue = settingLanguageValue;
    this.settingMemberAvatar = settingMemberAvatar;
    this.settingMemberId = settingMemberId;
    this.settingMemberLoginAction = settingMemberLoginAction;
    this.settingMemberName = settingMemberName;
    this.settingMemberRestoreAction = settingMemberRestoreAction;
    this.settingMemberTag = settingMemberTag;
    this.settingMemberTagIcon = settingMemberTagIcon;
    this.settingMemberTagText = settingMemberTagText;
    this.settingMemberVipExpire = settingMemberVipExpire;
    this.settingMembershipCard = settingMembershipCard;
    this.settingPrivacyArrow = settingPrivacyArrow;
    this.settingPrivacyIcon = settingPrivacyIcon;
    this.settingPrivacyItem = settingPrivacyItem;
    this.settingPrivacyText = settingPrivacyText;
    this.settingRegionArrow = settingRegionArrow;
    this.settingRegionDesc = settingRegionDesc;
    this.settingRegionIcon = settingRegionIcon;
    this.settingRegionItem = settingRegionItem;
    this.settingRegionRight = settingRegionRight;
    this.settingRegionText = settingRegionText;
    this.settingRegionTextGroup = settingRegionTextGroup;
    this.settingRegionValue = settingRegionValue;
    this.settingVersionIcon = settingVersionIcon;
    this.settingVersionText = settingVersionText;
    this.settingVersionUpdateItem = settingVersionUpdateItem;
    this.settingsBackHint = settingsBackHint;
    this.settingsBackHintIcon = settingsBackHintIcon;
    this.settingsBackHintPrefix = settingsBackHintPrefix;
    this.settingsBackHintSuffix = settingsBackHintSuffix;
    this.settingsMainList = settingsMainList;
    this.settingsTitle = settingsTitle;
    this.transferDialogContainer = transferDialogContainer;
    this.transferDialogDesc = transferDialogDesc;
    this.transferDialogTitle = transferDialogTitle;
    this.updateDialogContainer = updateDialogContainer;
    this.updateDialogMask = updateDialogMask;
    this.updateDialogTitle = updateDialogTitle;
    this.versionNameTv = versionNameTv;
  }

  /**
   * Narrows the View return type declared by ViewBinding to ConstraintLayout, so callers get the
   * concrete root class without a cast. It is the same object that bind was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment. Without a parent, the layout
   * parameters that the layout file sets on its root are not applied, so the caller supplies them
   * when it adds the root to a container.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies layout parameters for the root even when attachToParent is false.
   * If attachToParent is true and parent is null, the call fails at addView with a
   * NullPointerException.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToRoot false so that the layout's own root is returned. Passing
    // true would return the parent instead, and the ConstraintLayout cast and the id lookups in
    // bind would then run on the wrong view.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // Attachment is done here by hand after inflation, and addView without an index appends the
    // root as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing id throws while the root is already added to
    // the parent.
    return bind(root);
  }

  /**
   * Works on any hierarchy that is already built and never inflates or attaches anything. It
   * returns only when all sixty-two ids are found below rootView and throws otherwise.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The labeled block lets any failed lookup jump straight past the constructor call to the
    // error code below. id is declared outside the block and reassigned before each lookup, so
    // after a break it still holds the id that was not found.
    missingId: {
      id = R.id.btnExitExit;
      // findChildViewById searches the descendants of rootView but not rootView itself, and
      // returns null when nothing has the id. The result is cast to the declared local type, so a
      // view with the right id but the wrong class throws ClassCastException instead of reaching
      // the missing-id path.
      BLTextView btnExitExit = ViewBindings.findChildViewById(rootView, id);
      // Example: if btnExitExit is present but btnLogoutCancel is not, id holds
      // R.id.btnLogoutCancel at the break, and the message names that id even if later ids are
      // missing too.
      if (btnExitExit == null) {
        break missingId;
      }

      id = R.id.btnLogoutCancel;
      BLTextView btnLogoutCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoutCancel == null) {
        break missingId;
      }

      id = R.id.btnLogoutConfirm;
      BLTextView btnLogoutConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoutConfirm == null) {
        break missingId;
      }

      id = R.id.btnTransferAdd;
      BLTextView btnTransferAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnTransferAdd == null) {
        break missingId;
      }

      id = R.id.btnTransferSkip;
      BLTextView btnTransferSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnTransferSkip == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      BLTextView btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      // Lookups follow the field order and the constructor's parameter order. Adding a view means
      // adding a field, a parameter, an assignment and a lookup block here, each in its matching
      // position.
      id = R.id.logoutDialogContainer;
      BLConstraintLayout logoutDialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoutDialogContainer == null) {
        break missingId;
      }

      id = R.id.logoutDialogDesc;
      TextView logoutDialogDesc = ViewBindings.findChildViewById(rootView, id);
      if (logoutDialogDesc == null) {
        break missingId;
      }

      id = R.id.logoutDialogTitle;
      TextView logoutDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (logoutDialogTitle == null) {
        break missingId;
      }

      id = R.id.settingDownloadCard;
      ConstraintLayout settingDownloadCard = ViewBindings.findChildViewById(rootView, id);
      if (settingDownloadCard == null) {
        break missingId;
      }

      id = R.id.settingDownloadCardBg;
      ShapeableImageView settingDownloadCardBg = ViewBindings.findChildViewById(rootView, id);
      if (settingDownloadCardBg == null) {
        break missingId;
      }

      id = R.id.settingDownloadCardDesc;
      TextView settingDownloadCardDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingDownloadCardDesc == null) {
        break missingId;
      }

      id = R.id.settingDownloadCardQr;
      ImageView settingDownloadCardQr = ViewBindings.findChildViewById(rootView, id);
      if (settingDownloadCardQr == null) {
        break missingId;
      }

      id = R.id.settingDownloadCardTitle;
      TextView settingDownloadCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingDownloadCardTitle == null) {
        break missingId;
      }

      id = R.id.settingFeedbackArrow;
      ImageView settingFeedbackArrow = ViewBindings.findChildViewById(rootView, id);
      if (settingFeedbackArrow == null) {
        break missingId;
      }

      id = R.id.settingFeedbackIcon;
      ImageView settingFeedbackIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingFeedbackIcon == null) {
        break missingId;
      }

      id = R.id.settingFeedbackItem;
      BLConstraintLayout settingFeedbackItem = ViewBindings.findChildViewById(rootView, id);
      if (settingFeedbackItem == null) {
        break missingId;
      }

      id = R.id.settingFeedbackText;
      TextView settingFeedbackText = ViewBindings.findChildViewById(rootView, id);
      if (settingFeedbackText == null) {
        break missingId;
      }

      id = R.id.settingLanguageArrow;
      ImageView settingLanguageArrow = ViewBindings.findChildViewById(rootView, id);
      if (settingLanguageArrow == null) {
        break missingId;
      }

      id = R.id.settingLanguageIcon;
      ImageView settingLanguageIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingLanguageIcon == null) {
        break missingId;
      }

      id = R.id.settingLanguageItem;
      BLConstraintLayout settingLanguageItem = ViewBindings.findChildViewById(rootView, id);
      if (settingLanguageItem == null) {
        break missingId;
      }

      id = R.id.settingLanguageRight;
      LinearLayout settingLanguageRight = ViewBindings.findChildViewById(rootView, id);
      if (settingLanguageRight == null) {
        break missingId;
      }

      id = R.id.settingLanguageText;
      TextView settingLanguageText = ViewBindings.findChildViewById(rootView, id);
      if (settingLanguageText == null) {
        break missingId;
      }

      id = R.id.settingLanguageValue;
      TextView settingLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (settingLanguageValue == null) {
        break missingId;
      }

      id = R.id.settingMemberAvatar;
      ShapeableImageView settingMemberAvatar = ViewBindings.findChildViewById(rootView, id);
      if (settingMemberAvatar == null) {
        break missingId;
      }

      id = R.id.settingMemberId;
      TextView settingMemberId = ViewBindings.findChildViewById(rootView, id);
      if (settingMemberId == null) {
        break missingId;
      }

      id = R.id.settingMemberLoginAction;
      BLTextView settingMemberLoginAction = ViewBindings.findChildViewById(rootView, id);
      if (settingMemberLoginAction == null) {
        break missingId;
      }

      id = R.id.settingMemberName;
      TextView settingMemberName = ViewBindings.findChildViewById(rootView, id);
      if (settingMemberName == null) {
        break missingId;
      }

      id = R.id.settingMemberRestoreAction;
      BLTextView settingMemberRestoreAction = ViewBindings.findChildViewById(rootView, id);
      if (settingMemberRestoreAction == null) {
        break missingId;
      }

      id = R.id.settingMemberTag;
      BLLinearLayout settingMemberTag = ViewBindings.findChildViewById(rootView, id);
      if (settingMemberTag == null) {
        break missingId;
      }

      id = R.id.settingMemberTagIcon;
      ImageView settingMemberTagIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingMemberTagIcon == null) {
        break missingId;
      }

      id = R.id.settingMemberTagText;
      TextView settingMemberTagText = ViewBindings.findChildViewById(rootView, id);
      if (settingMemberTagText == null) {
        break missingId;
      }

      id = R.id.settingMemberVipExpire;
      TextView settingMemberVipExpire = ViewBindings.findChildViewById(rootView, id);
      if (settingMemberVipExpire == null) {
        break missingId;
      }

      id = R.id.settingMembershipCard;
      BLConstraintLayout settingMembershipCard = ViewBindings.findChildViewById(rootView, id);
      if (settingMembershipCard == null) {
        break missingId;
      }

      id = R.id.settingPrivacyArrow;
      ImageView settingPrivacyArrow = ViewBindings.findChildViewById(rootView, id);
      if (settingPrivacyArrow == null) {
        break missingId;
      }

      id = R.id.settingPrivacyIcon;
      ImageView settingPrivacyIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingPrivacyIcon == null) {
        break missingId;
      }

      id = R.id.settingPrivacyItem;
      BLConstraintLayout settingPrivacyItem = ViewBindings.findChildViewById(rootView, id);
      if (settingPrivacyItem == null) {
        break missingId;
      }

      id = R.id.settingPrivacyText;
      TextView settingPrivacyText = ViewBindings.findChildViewById(rootView, id);
      if (settingPrivacyText == null) {
        break missingId;
      }

      id = R.id.settingRegionArrow;
      ImageView settingRegionArrow = ViewBindings.findChildViewById(rootView, id);
      if (settingRegionArrow == null) {
        break missingId;
      }

      id = R.id.settingRegionDesc;
      TextView settingRegionDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingRegionDesc == null) {
        break missingId;
      }

      id = R.id.settingRegionIcon;
      ImageView settingRegionIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingRegionIcon == null) {
        break missingId;
      }

      id = R.id.settingRegionItem;
      BLConstraintLayout settingRegionItem = ViewBindings.findChildViewById(rootView, id);
      if (settingRegionItem == null) {
        break missingId;
      }

      id = R.id.settingRegionRight;
      LinearLayout settingRegionRight = ViewBindings.findChildViewById(rootView, id);
      if (settingRegionRight == null) {
        break missingId;
      }

      id = R.id.settingRegionText;
      TextView settingRegionText = ViewBindings.findChildViewById(rootView, id);
      if (settingRegionText == null) {
        break missingId;
      }

      id = R.id.settingRegionTextGroup;
      ConstraintLayout settingRegionTextGroup = ViewBindings.findChildViewById(rootView, id);
      if (settingRegionTextGroup == null) {
        break missingId;
      }

      id = R.id.settingRegionValue;
      TextView settingRegionValue = ViewBindings.findChildViewById(rootView, id);
      if (settingRegionValue == null) {
        break missingId;
      }

      id = R.id.settingVersionIcon;
      ImageView settingVersionIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingVersionIcon == null) {
        break missingId;
      }

      id = R.id.settingVersionText;
      TextView settingVersionText = ViewBindings.findChildViewById(rootView, id);
      if (settingVersionText == null) {
        break missingId;
      }

      id = R.id.settingVersionUpdateItem;
      BLConstraintLayout settingVersionUpdateItem = ViewBindings.findChildViewById(rootView, id);
      if (settingVersionUpdateItem == null) {
        break missingId;
      }

      id = R.id.settingsBackHint;
      LinearLayout settingsBackHint = ViewBindings.findChildViewById(rootView, id);
      if (settingsBackHint == null) {
        break missingId;
      }

      id = R.id.settingsBackHintIcon;
      AppCompatImageView settingsBackHintIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsBackHintIcon == null) {
        break missingId;
      }

      id = R.id.settingsBackHintPrefix;
      TextView settingsBackHintPrefix = ViewBindings.findChildViewById(rootView, id);
      if (settingsBackHintPrefix == null) {
        break missingId;
      }

      id = R.id.settingsBackHintSuffix;
      TextView settingsBackHintSuffix = ViewBindings.findChildViewById(rootView, id);
      if (settingsBackHintSuffix == null) {
        break missingId;
      }

      id = R.id.settingsMainList;
      ConstraintLayout settingsMainList = ViewBindings.findChildViewById(rootView, id);
      if (settingsMainList == null) {
        break missingId;
      }

      id = R.id.settingsTitle;
      TextView settingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsTitle == null) {
        break missingId;
      }

      id = R.id.transferDialogContainer;
      BLConstraintLayout transferDialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (transferDialogContainer == null) {
        break missingId;
      }

      id = R.id.transferDialogDesc;
      TextView transferDialogDesc = ViewBindings.findChildViewById(rootView, id);
      if (transferDialogDesc == null) {
        break missingId;
      }

      id = R.id.transferDialogTitle;
      TextView transferDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (transferDialogTitle == null) {
        break missingId;
      }

      id = R.id.updateDialogContainer;
      BLFrameLayout updateDialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (updateDialogContainer == null) {
        break missingId;
      }

      id = R.id.updateDialogMask;
      BLFrameLayout updateDialogMask = ViewBindings.findChildViewById(rootView, id);
      if (updateDialogMask == null) {
        break missingId;
      }

      id = R.id.updateDialogTitle;
      TextView updateDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateDialogTitle == null) {
        break missingId;
      }

      // Final lookup: reaching the return below means each of the sixty-two lookups returned a
      // view.
      id = R.id.versionNameTv;
      TextView versionNameTv = ViewBindings.findChildViewById(rootView, id);
      if (versionNameTv == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout, and any other root class throws
      // ClassCastException here, after all lookups have succeeded. Arguments must stay in the
      // constructor's parameter order, and many share a type, so swapping two TextViews would
      // still compile and bind the wrong views.
      return new SettingsBinding((ConstraintLayout) rootView, btnExitExit, btnLogoutCancel,
          btnLogoutConfirm, btnTransferAdd, btnTransferSkip, btnUpdate, logoutDialogContainer,
          logoutDialogDesc, logoutDialogTitle, settingDownloadCard, settingDownloadCardBg,
          settingDownloadCardDesc, settingDownloadCardQr, settingDownloadCardTitle,
          settingFeedbackArrow, settingFeedbackIcon, settingFeedbackItem, settingFeedbackText,
          settingLanguageArrow, settingLanguageIcon, settingLanguageItem, settingLanguageRight,
          settingLanguageText, settingLanguageValue, settingMemberAvatar, settingMemberId,
          settingMemberLoginAction, settingMemberName, settingMemberRestoreAction, settingMemberTag,
          settingMemberTagIcon, settingMemberTagText, settingMemberVipExpire, settingMembershipCard,
          settingPrivacyArrow, settingPrivacyIcon, settingPrivacyItem, settingPrivacyText,
          settingRegionArrow, settingRegionDesc, settingRegionIcon, settingRegionItem,
          settingRegionRight, settingRegionText, settingRegionTextGroup, settingRegionValue,
          settingVersionIcon, settingVersionText, settingVersionUpdateItem, settingsBackHint,
          settingsBackHintIcon, settingsBackHintPrefix, settingsBackHintSuffix, settingsMainList,
          settingsTitle, transferDialogContainer, transferDialogDesc, transferDialogTitle,
          updateDialogContainer, updateDialogMask, updateDialogTitle, versionNameTv);
    }
    // getResourceName turns the numeric id into its full name, of the form package:type/entry, so
    // the message names the view rather than a number. It throws Resources.NotFoundException if
    // the id has no resource in rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding. The
    // message reads "Missing required view with ID:" followed by that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
