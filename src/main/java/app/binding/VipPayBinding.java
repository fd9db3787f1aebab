/*
 * Binds the fragment_vip_pay layout to typed fields so callers can reach each of its views without
 * repeated id lookups. A binding is created by inflate, which inflates the layout and can attach
 * it to a parent, and then by bind. bind resolves each required child id under the root in a fixed
 * order and passes the views to the constructor. The first id that can't be found stops the
 * lookups, and bind throws a NullPointerException that names that id, so a binding returned by
 * bind has a non-null view in every field. Beyond these final references the class keeps no state,
 * and the root is stored twice: rootLayout and rootContainer point at the same view when the
 * binding is built through bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.noober.background.view.BLConstraintLayout;
import com.noober.background.view.BLFrameLayout;
import com.noober.background.view.BLTextView;
import com.transsion.tvui.R;

/**
 * Every field is final and set once in the constructor, so a binding stays tied to the one view
 * tree it was built from. To bind a newly inflated tree, create a new instance through inflate or
 * bind. Holding a binding keeps all of these views reachable.
 */
public final class VipPayBinding implements ViewBinding {
  /**
   * Outermost view of the layout and the value getRoot returns. bind fills it by casting the view
   * it was given, so the layout's top element must be a ConstraintLayout or a subclass, or bind
   * fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Buttons of the logout dialog. Like every view field here, bind finds it by id somewhere under
   * the root rather than by position, so moving it in the layout's hierarchy doesn't break
   * binding.
   */
  @NonNull
  public final BLTextView btnLogoutCancel;

  @NonNull
  public final BLTextView btnLogoutConfirm;

  @NonNull
  public final BLTextView btnPaymentFailedOk;

  @NonNull
  public final BLTextView btnProtectLater;

  @NonNull
  public final BLTextView btnProtectLogin;

  @NonNull
  public final BLTextView btnTransferAdd;

  @NonNull
  public final BLTextView btnTransferSkip;

  @NonNull
  public final BLTextView btnVipLogin;

  @NonNull
  public final BLTextView btnVipRestore;

  /**
   * Declared as ImageView, so the view with this id may be an ImageView or any subclass. A view of
   * another class fails the cast in bind.
   */
  @NonNull
  public final ImageView monthlyHotTag;

  /**
   * The monthly, quarterly and yearly cards each have a title and a price TextView, stored in the
   * fields below and looked up separately by id. Adding or removing one of these children in the
   * layout needs the matching field, parameter and lookup changed together.
   */
  @NonNull
  public final BLFrameLayout skuMonthlyCard;

  @NonNull
  public final BLFrameLayout skuQuarterlyCard;

  @NonNull
  public final BLFrameLayout skuYearlyCard;

  @NonNull
  public final TextView tvMonthlyPrice;

  @NonNull
  public final TextView tvMonthlyTitle;

  @NonNull
  public final TextView tvQuarterlyPrice;

  @NonNull
  public final TextView tvQuarterlyTitle;

  @NonNull
  public final TextView tvYearlyPrice;

  @NonNull
  public final TextView tvYearlyTitle;

  @NonNull
  public final TextView vipBackHint;

  @NonNull
  public final BLConstraintLayout vipBenefitCard;

  @NonNull
  public final View vipBenefitDivider1;

  @NonNull
  public final View vipBenefitDivider2;

  @NonNull
  public final LinearLayout vipBenefitGroupNoAds;

  @NonNull
  public final LinearLayout vipBenefitGroupQuality;

  @NonNull
  public final LinearLayout vipBenefitGroupUnlimited;

  /**
   * Guideline is a ConstraintLayout helper that other views constrain against. It is never drawn,
   * and is kept here only as a reference taken from the layout.
   */
  @NonNull
  public final Guideline vipBenefitGuideOneThird;

  @NonNull
  public final Guideline vipBenefitGuideTwoThird;

  @NonNull
  public final ImageView vipBenefitIconNoAds;

  @NonNull
  public final ImageView vipBenefitIconQuality;

  @NonNull
  public final ImageView vipBenefitIconUnlimited;

  @NonNull
  public final TextView vipBenefitNoAds;

  @NonNull
  public final TextView vipBenefitQuality;

  @NonNull
  public final TextView vipBenefitUnlimited;

  /**
   * Typed as plain View, so any view class with this id passes the lookup in bind.
   */
  @NonNull
  public final View vipDialogMask;

  @NonNull
  public final BLConstraintLayout vipInfoCard;

  @NonNull
  public final TextView vipLoginTip;

  /**
   * Four dialog containers live inside this one layout, each with its own title and description
   * TextViews: logout, payment failed, protect login and transfer. They are found under the root
   * like any other child, so they are part of this view tree, not separate windows.
   */
  @NonNull
  public final BLConstraintLayout vipLogoutDialog;

  @NonNull
  public final TextView vipLogoutDialogDesc;

  @NonNull
  public final TextView vipLogoutDialogTitle;

  /**
   * When built by bind this is the same object as rootLayout, since both come from casting
   * rootView. It has no id lookup of its own, so it can never be missing, only of the wrong class.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final TextView vipPayTitle;

  @NonNull
  public final BLConstraintLayout vipPaymentFailedDialog;

  @NonNull
  public final TextView vipPaymentFailedDialogDesc;

  @NonNull
  public final TextView vipPaymentFailedDialogTitle;

  /**
   * The plan tag comes in a plain and a logged text form and in two premium containers. Each
   * premium container has an icon, a text and a validity view, all bound separately.
   */
  @NonNull
  public final BLTextView vipPlanTag;

  @NonNull
  public final BLTextView vipPlanTagLogged;

  @NonNull
  public final BLConstraintLayout vipPlanTagPremiumGuest;

  @NonNull
  public final ImageView vipPlanTagPremiumGuestIcon;

  @NonNull
  public final TextView vipPlanTagPremiumGuestText;

  @NonNull
  public final TextView vipPlanTagPremiumGuestValidity;

  @NonNull
  public final BLConstraintLayout vipPlanTagPremiumLogged;

  @NonNull
  public final ImageView vipPlanTagPremiumLoggedIcon;

  @NonNull
  public final TextView vipPlanTagPremiumLoggedText;

  @NonNull
  public final TextView vipPlanTagPremiumLoggedValidity;

  @NonNull
  public final BLConstraintLayout vipProtectLoginDialog;

  @NonNull
  public final TextView vipProtectLoginDialogDesc;

  @NonNull
  public final TextView vipProtectLoginDialogTitle;

  @NonNull
  public final TextView vipQrAmount;

  /**
   * The QR card's image, amount and tip are separate fields. bind doesn't check that they sit
   * inside this card, only that each id exists under the root.
   */
  @NonNull
  public final BLFrameLayout vipQrCard;

  @NonNull
  public final ImageView vipQrImage;

  @NonNull
  public final TextView vipQrTip;

  @NonNull
  public final ImageView vipSkuArrow;

  @NonNull
  public final BLConstraintLayout vipTransferDialog;

  @NonNull
  public final TextView vipTransferDialogDesc;

  @NonNull
  public final TextView vipTransferDialogTitle;

  /**
   * ShapeableImageView is the Material ImageView subclass that draws its content clipped to a
   * shape. A plain ImageView with this id would fail the cast in bind.
   */
  @NonNull
  public final ShapeableImageView vipUserAvatar;

  @NonNull
  public final TextView vipUserId;

  @NonNull
  public final TextView vipUserName;

  @NonNull
  public final TextView vipVisitorId;

  public VipPayBinding(@NonNull ConstraintLayout rootLayout, @NonNull BLTextView btnLogoutCancel,
      @NonNull BLTextView btnLogoutConfirm, @NonNull BLTextView btnPaymentFailedOk,
      @NonNull BLTextView btnProtectLater, @NonNull BLTextView btnProtectLogin,
      @NonNull BLTextView btnTransferAdd, @NonNull BLTextView btnTransferSkip,
      @NonNull BLTextView btnVipLogin, @NonNull BLTextView btnVipRestore,
      @NonNull ImageView monthlyHotTag, @NonNull BLFrameLayout skuMonthlyCard,
      @NonNull BLFrameLayout skuQuarterlyCard, @NonNull BLFrameLayout skuYearlyCard,
      @NonNull TextView tvMonthlyPrice, @NonNull TextView tvMonthlyTitle,
      @NonNull TextView tvQuarterlyPrice, @NonNull TextView tvQuarterlyTitle,
      @NonNull TextView tvYearlyPrice, @NonNull TextView tvYearlyTitle,
      @NonNull TextView vipBackHint, @NonNull BLConstraintLayout vipBenefitCard,
      @NonNull View vipBenefitDivider1, @NonNull View vipBenefitDivider2,
      @NonNull LinearLayout vipBenefitGroupNoAds, @NonNull LinearLayout vipBenefitGroupQuality,
      @NonNull LinearLayout vipBenefitGroupUnlimited, @NonNull Guideline vipBenefitGuideOneThird,
      @NonNull Guideline vipBenefitGuideTwoThird, @NonNull ImageView vipBenefitIconNoAds,
      @NonNull ImageView vipBenefitIconQuality, @NonNull ImageView vipBenefitIconUnlimited,
      @NonNull TextView vipBenefitNoAds, @NonNull TextView vipBenefitQuality,
      @NonNull TextView vipBenefitUnlimited, @NonNull View vipDialogMask,
      @NonNull BLConstraintLayout vipInfoCard, @NonNull TextView vipLoginTip,
      @NonNull BLConstraintLayout vipLogoutDialog, @NonNull TextView vipLogoutDialogDesc,
      @NonNull TextView vipLogoutDialogTitle, @NonNull ConstraintLayout rootContainer,
      @NonNull TextView vipPayTitle, @NonNull BLConstraintLayout vipPaymentFailedDialog,
      @NonNull TextView vipPaymentFailedDialogDesc, @NonNull TextView vipPaymentFailedDialogTitle,
      @NonNull BLTextView vipPlanTag, @NonNull BLTextView vipPlanTagLogged,
      @NonNull BLConstraintLayout vipPlanTagPremiumGuest,
      @NonNull ImageView vipPlanTagPremiumGuestIcon, @NonNull TextView vipPlanTagPremiumGuestText,
      @NonNull TextView vipPlanTagPremiumGuestValidity,
      @NonNull BLConstraintLayout vipPlanTagPremiumLogged,
      @NonNull ImageView vipPlanTagPremiumLoggedIcon, @NonNull TextView vipPlanTagPremiumLoggedText,
      @NonNull TextView vipPlanTagPremiumLoggedValidity,
      @NonNull BLConstraintLayout vipProtectLoginDialog,
      @NonNull TextView vipProtectLoginDialogDesc, @NonNull TextView vipProtectLoginDialogTitle,
      @NonNull TextView vipQrAmount, @NonNull BLFrameLayout vipQrCard,
      @NonNull ImageView vipQrImage, @NonNull TextView vipQrTip, @NonNull ImageView vipSkuArrow,
      @NonNull BLConstraintLayout vipTransferDialog, @NonNull TextView vipTransferDialogDesc,
      @NonNull TextView vipTransferDialogTitle, @NonNull ShapeableImageView vipUserAvatar,
      @NonNull TextView vipUserId, @NonNull TextView vipUserName, @NonNull TextView vipVisitorId) {
    // Each field is final, so this is the only place it gets a value.
    this.rootLayout = rootLayout;
    this.btnLogoutCancel = btnLogoutCancel;
    this.btnLogoutConfirm = btnLogoutConfirm;
    this.btnPaymentFailedOk = btnPaymentFailedOk;
    this.btnProtectLater = btnProtectLater;
    this.btnProtectLogin = btnProtectLogin;
    this.btnTransferAdd = btnTransferAdd;
    this.btnTransferSkip = btnTransferSkip;
    this.btnVipLogin = btnVipLogin;
    this.btnVipRestore = btnVipRestore;
    this.monthlyHotTag = monthlyHotTag;
    this.skuMonthlyCard = skuMonthlyCard;
    this.skuQuarterlyCard = skuQuarterlyCard;
    this.skuYearlyCard = skuYearlyCard;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvMonthlyTitle = tvMonthlyTitle;
    this.tvQuarterlyPrice = tvQuarterlyPrice;
    this.tvQuarterlyTitle = tvQuarterlyTitle;
    this.tvYearlyPrice = tvYearlyPrice;
    this.tvYearlyTitle = tvYearlyTitle;
    this.vipBackHint = vipBackHint;
    this.vipBenefitCard = vipBenefitCard;
    this.vipBenefitDivider1 = vipBenefitDivider1;
    this.vipBenefitDivider2 = vipBenefitDivider2;
    this.vipBenefitGroupNoAds = vipBenefitGroupNoAds;
    this.vipBenefitGroupQuality = vipBenefitGroupQuality;
    this.vipBenefitGroupUnlimited = vipBenefitGroupUnlimited;
    this.vipBenefitGuideOneThird = vipBenefitGuideOneThird;
    this.vipBenefitGuideTwoThird = vipBenefitGuideTwoThird;
    this.vipBenefitIconNoAds = vipBenefitIconNoAds;
    this.vipBenefitIconQuality = vipBenefitIconQuality;
    this.vipBenefitIconUnlimited = vipBenefitIconUnlimited;
    this.vipBenefitNoAds = vipBenefitNoAds;
    this.vipBenefitQuality = vipBenefitQuality;
    this.vipBenefitUnlimited = vipBenefitUnlimited;
    this.vipDialogMask = vipDialogMask;
    this.vipInfoCard = vipInfoCard;
    this.vipLoginTip = vipLoginTip;
    this.vipLogoutDialog = vipLogoutDialog;
    this.vipLogoutDialogDesc = vipLogoutDialogDesc;
    this.vipLogoutDialogTitle = vipLogoutDialogTitle;
    this.rootContainer = rootContainer;
    this.vipPayTitle = vipPayTitle;
    this.vipPaymentFailedDialog = vipPaymentFailedDialog;
    this.vipPaymentFailedDialogDesc = vipPaymentFailedDialogDesc;
    this.vipPaymentFailedDialogTitle = vipPaymentFailedDialogTitle;
    this.vipPlanTag = vipPlanTag;
    this.vipPlanTagLogged = vipPlanTagLogged;
    this.vipPlanTagPremiumGuest = vipPlanTagPremiumGuest;
    this.vipPlanTagPremiumGuestIcon = vipPlanTagPremiumGuestIcon;
    this.vipPlanTagPremiumGuestText = vipPlanTagPremiumGuestText;
    this.vipPlanTagPremiumGuestValidity = vipPlanTagPremiumGuestValidity;
    this.vipPlanTagPremiumLogged = vipPlanTagPremiumLogged;
    this.vipPlanTagPremiumLoggedIcon = vipPlanTagPremiumLoggedIcon;
    this.vipPlanTagPremiumLoggedText = vipPlanTagPremiumLoggedText;
    this.vipPlanTagPremiumLoggedValidity = vipPlanTagPremiumLoggedValidity;
    this.vipProtectLoginDialog = vipProtectLoginDialog;
    this.vipProtectLoginDialogDesc = vipProtectLoginDialogDesc;
    this.vipProtectLoginDialogTitle = vipProtectLoginDialogTitle;
    this.vipQrAmount = vipQrAmount;
    this.vipQrCard = vipQrCard;
    this.vipQrImage = vipQrImage;
    this.vipQrTip = vipQrTip;
    this.vipSkuArrow = vipSkuArrow;
    this.vipTransferDialog = vipTransferDialog;
    this.vipTransferDialogDesc = vipTransferDialogDesc;
    this.vipTransferDialogTitle = vipTransferDialogTitle;
    this.vipUserAvatar = vipUserAvatar;
    this.vipUserId = vipUserId;
    this.vipUserName = vipUserName;
    this.vipVisitorId = vipVisitorId;
  }

  /**
   * ViewBinding requires getRoot to return the outermost view of the bound layout. When built by
   * bind, this is the exact view that was passed in.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Same as calling the three-argument form with no parent and no attaching. With a null parent,
   * LayoutInflater can't turn the root element's layout_ attributes into LayoutParams, so those
   * attributes are ignored until the view is added somewhere.
   */
  @NonNull
  public static VipPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new view tree on every call, so two calls give two independent bindings. parent
   * must be non-null whenever attachToParent is true, because it is then used to add the view.
   */
  @NonNull
  public static VipPayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent lets LayoutInflater build LayoutParams for the root from the parent's type.
    // Passing false keeps it from attaching, so the return value is the layout's own top view and
    // not the parent.
    View root = inflater.inflate(R.layout.fragment_vip_pay, parent, false);
    // Attaching by hand here, rather than through LayoutInflater's own flag, keeps root as the
    // layout's top view, which bind needs. With the flag set, inflate would return the parent
    // instead.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attaching, so if a required id is missing, the view has already been
    // added to parent when the exception is thrown.
    return bind(root);
  }

  /**
   * rootView must be the top view of fragment_vip_pay, or any ConstraintLayout whose descendants
   * carry all the ids below with compatible view classes. Success returns from inside the labeled
   * block, and failure falls out of it to the throw at the end.
   */
  @NonNull
  public static VipPayBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A break out of this labeled block skips the return and reaches the code after the block with
    // id still set to the lookup that failed. id needs no initial value because it is assigned
    // before the first break; adding a check that can break before this first assignment would no
    // longer compile.
    missingId: {
      // Lookups run in a fixed order and stop at the first missing id, so only one missing view is
      // reported even if several are absent.
      id = R.id.btnLogoutCancel;
      // findChildViewById is generic, so the result is cast to the declared type at this
      // assignment. A view with this id but of another class fails here with a ClassCastException,
      // not with the missing-id message.
      BLTextView btnLogoutCancel = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view under rootView has this id.
      if (btnLogoutCancel == null) {
        break missingId;
      }

      id = R.id.btnLogoutConfirm;
      BLTextView btnLogoutConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoutConfirm == null) {
        break missingId;
      }

      id = R.id.btnPaymentFailedOk;
      BLTextView btnPaymentFailedOk = ViewBindings.findChildViewById(rootView, id);
      if (btnPaymentFailedOk == null) {
        break missingId;
      }

      id = R.id.btnProtectLater;
      BLTextView btnProtectLater = ViewBindings.findChildViewById(rootView, id);
      if (btnProtectLater == null) {
        break missingId;
      }

      id = R.id.btnProtectLogin;
      BLTextView btnProtectLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnProtectLogin == null) {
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

      id = R.id.btnVipLogin;
      BLTextView btnVipLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnVipLogin == null) {
        break missingId;
      }

      id = R.id.btnVipRestore;
      BLTextView btnVipRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnVipRestore == null) {
        break missingId;
      }

      id = R.id.monthlyHotTag;
      ImageView monthlyHotTag = ViewBindings.findChildViewById(rootView, id);
      if (monthlyHotTag == null) {
        break missingId;
      }

      id = R.id.skuMonthlyCard;
      BLFrameLayout skuMonthlyCard = ViewBindings.findChildViewById(rootView, id);
      if (skuMonthlyCard == null) {
        break missingId;
      }

      // Example: if every lookup through skuMonthlyCard succeeds but skuQuarterlyCard is absent,
      // id holds R.id.skuQuarterlyCard at the break. The lookups after it never run, and the
      // message names skuQuarterlyCard.
      id = R.id.skuQuarterlyCard;
      BLFrameLayout skuQuarterlyCard = ViewBindings.findChildViewById(rootView, id);
      if (skuQuarterlyCard == null) {
        break missingId;
      }

      id = R.id.skuYearlyCard;
      BLFrameLayout skuYearlyCard = ViewBindings.findChildViewById(rootView, id);
      if (skuYearlyCard == null) {
        break missingId;
      }

      id = R.id.tvMonthlyPrice;
      TextView tvMonthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tvMonthlyTitle;
      TextView tvMonthlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyTitle == null) {
        break missingId;
      }

      id = R.id.tvQuarterlyPrice;
      TextView tvQuarterlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarterlyPrice == null) {
        break missingId;
      }

      id = R.id.tvQuarterlyTitle;
      TextView tvQuarterlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarterlyTitle == null) {
        break missingId;
      }

      id = R.id.tvYearlyPrice;
      TextView tvYearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyPrice == null) {
        break missingId;
      }

      id = R.id.tvYearlyTitle;
      TextView tvYearlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyTitle == null) {
        break missingId;
      }

      id = R.id.vipBackHint;
      TextView vipBackHint = ViewBindings.findChildViewById(rootView, id);
      if (vipBackHint == null) {
        break missingId;
      }

      id = R.id.vipBenefitCard;
      BLConstraintLayout vipBenefitCard = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitCard == null) {
        break missingId;
      }

      // Plain View target, so any class carrying this id is accepted. Only its absence can make
      // bind fail.
      id = R.id.vipBenefitDivider1;
      View vipBenefitDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitDivider1 == null) {
        break missingId;
      }

      id = R.id.vipBenefitDivider2;
      View vipBenefitDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitDivider2 == null) {
        break missingId;
      }

      id = R.id.vipBenefitGroupNoAds;
      LinearLayout vipBenefitGroupNoAds = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitGroupNoAds == null) {
        break missingId;
      }

      id = R.id.vipBenefitGroupQuality;
      LinearLayout vipBenefitGroupQuality = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitGroupQuality == null) {
        break missingId;
      }

      id = R.id.vipBenefitGroupUnlimited;
      LinearLayout vipBenefitGroupUnlimited = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitGroupUnlimited == null) {
        break missingId;
      }

      // A Guideline is a real child view of a ConstraintLayout, so it is found like any other id.
      // If it is removed from the layout, bind throws even though it draws nothing.
      id = R.id.vipBenefitGuideOneThird;
      Guideline vipBenefitGuideOneThird = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitGuideOneThird == null) {
        break missingId;
      }

      id = R.id.vipBenefitGuideTwoThird;
      Guideline vipBenefitGuideTwoThird = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitGuideTwoThird == null) {
        break missingId;
      }

      id = R.id.vipBenefitIconNoAds;
      ImageView vipBenefitIconNoAds = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitIconNoAds == null) {
        break missingId;
      }

      id = R.id.vipBenefitIconQuality;
      ImageView vipBenefitIconQuality = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitIconQuality == null) {
        break missingId;
      }

      id = R.id.vipBenefitIconUnlimited;
      ImageView vipBenefitIconUnlimited = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitIconUnlimited == null) {
        break missingId;
      }

      id = R.id.vipBenefitNoAds;
      TextView vipBenefitNoAds = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitNoAds == null) {
        break missingId;
      }

      id = R.id.vipBenefitQuality;
      TextView vipBenefitQuality = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitQuality == null) {
        break missingId;
      }

      id = R.id.vipBenefitUnlimited;
      TextView vipBenefitUnlimited = ViewBindings.findChildViewById(rootView, id);
      if (vipBenefitUnlimited == null) {
        break missingId;
      }

      // The mask, the info card and the login tip are looked up exactly like the rest. Their order
      // in this sequence only decides which missing id gets reported first.
      id = R.id.vipDialogMask;
      View vipDialogMask = ViewBindings.findChildViewById(rootView, id);
      if (vipDialogMask == null) {
        break missingId;
      }

      id = R.id.vipInfoCard;
      BLConstraintLayout vipInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (vipInfoCard == null) {
        break missingId;
      }

      id = R.id.vipLoginTip;
      TextView vipLoginTip = ViewBindings.findChildViewById(rootView, id);
      if (vipLoginTip == null) {
        break missingId;
      }

      id = R.id.vipLogoutDialog;
      BLConstraintLayout vipLogoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (vipLogoutDialog == null) {
        break missingId;
      }

      id = R.id.vipLogoutDialogDesc;
      TextView vipLogoutDialogDesc = ViewBindings.findChildViewById(rootView, id);
      if (vipLogoutDialogDesc == null) {
        break missingId;
      }

      id = R.id.vipLogoutDialogTitle;
      TextView vipLogoutDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (vipLogoutDialogTitle == null) {
        break missingId;
      }

      // The root is cast, not looked up. If rootView isn't a ConstraintLayout, a
      // ClassCastException surfaces here, and only after all earlier lookups have succeeded.
      // Moving this line changes only which of the two failures a broken layout reports first.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      // Lookups resume after the root cast. The cast sits in the same slot that rootContainer
      // takes in the constructor's parameter list.
      id = R.id.vipPayTitle;
      TextView vipPayTitle = ViewBindings.findChildViewById(rootView, id);
      if (vipPayTitle == null) {
        break missingId;
      }

      id = R.id.vipPaymentFailedDialog;
      BLConstraintLayout vipPaymentFailedDialog = ViewBindings.findChildViewById(rootView, id);
      if (vipPaymentFailedDialog == null) {
        break missingId;
      }

      id = R.id.vipPaymentFailedDialogDesc;
      TextView vipPaymentFailedDialogDesc = ViewBindings.findChildViewById(rootView, id);
      if (vipPaymentFailedDialogDesc == null) {
        break missingId;
      }

      id = R.id.vipPaymentFailedDialogTitle;
      TextView vipPaymentFailedDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (vipPaymentFailedDialogTitle == null) {
        break missingId;
      }

      // The two BLTextView tags and the two BLConstraintLayout premium containers must all exist,
      // even if the layout shows only one of them at a time; a hidden view still counts as
      // present.
      id = R.id.vipPlanTag;
      BLTextView vipPlanTag = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTag == null) {
        break missingId;
      }

      id = R.id.vipPlanTagLogged;
      BLTextView vipPlanTagLogged = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTagLogged == null) {
        break missingId;
      }

      id = R.id.vipPlanTagPremiumGuest;
      BLConstraintLayout vipPlanTagPremiumGuest = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTagPremiumGuest == null) {
        break missingId;
      }

      id = R.id.vipPlanTagPremiumGuestIcon;
      ImageView vipPlanTagPremiumGuestIcon = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTagPremiumGuestIcon == null) {
        break missingId;
      }

      id = R.id.vipPlanTagPremiumGuestText;
      TextView vipPlanTagPremiumGuestText = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTagPremiumGuestText == null) {
        break missingId;
      }

      id = R.id.vipPlanTagPremiumGuestValidity;
      TextView vipPlanTagPremiumGuestValidity = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTagPremiumGuestValidity == null) {
        break missingId;
      }

      id = R.id.vipPlanTagPremiumLogged;
      BLConstraintLayout vipPlanTagPremiumLogged = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTagPremiumLogged == null) {
        break missingId;
      }

      id = R.id.vipPlanTagPremiumLoggedIcon;
      ImageView vipPlanTagPremiumLoggedIcon = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTagPremiumLoggedIcon == null) {
        break missingId;
      }

      id = R.id.vipPlanTagPremiumLoggedText;
      TextView vipPlanTagPremiumLoggedText = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTagPremiumLoggedText == null) {
        break missingId;
      }

      id = R.id.vipPlanTagPremiumLoggedValidity;
      TextView vipPlanTagPremiumLoggedValidity = ViewBindings.findChildViewById(rootView, id);
      if (vipPlanTagPremiumLoggedValidity == null) {
        break missingId;
      }

      // Each dialog's container, title and description are checked separately, so a dialog missing
      // only its description still makes bind throw.
      id = R.id.vipProtectLoginDialog;
      BLConstraintLayout vipProtectLoginDialog = ViewBindings.findChildViewById(rootView, id);
      if (vipProtectLoginDialog == null) {
        break missingId;
      }

      id = R.id.vipProtectLoginDialogDesc;
      TextView vipProtectLoginDialogDesc = ViewBindings.findChildViewById(rootView, id);
      if (vipProtectLoginDialogDesc == null) {
        break missingId;
      }

      id = R.id.vipProtectLoginDialogTitle;
      TextView vipProtectLoginDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (vipProtectLoginDialogTitle == null) {
        break missingId;
      }

      id = R.id.vipQrAmount;
      TextView vipQrAmount = ViewBindings.findChildViewById(rootView, id);
      if (vipQrAmount == null) {
        break missingId;
      }

      // The QR card is a BLFrameLayout, while the image inside it is a plain ImageView. Changing
      // either class in the layout needs the field, parameter and local type here changed to
      // match.
      id = R.id.vipQrCard;
      BLFrameLayout vipQrCard = ViewBindings.findChildViewById(rootView, id);
      if (vipQrCard == null) {
        break missingId;
      }

      id = R.id.vipQrImage;
      ImageView vipQrImage = ViewBindings.findChildViewById(rootView, id);
      if (vipQrImage == null) {
        break missingId;
      }

      id = R.id.vipQrTip;
      TextView vipQrTip = ViewBindings.findChildViewById(rootView, id);
      if (vipQrTip == null) {
        break missingId;
      }

      id = R.id.vipSkuArrow;
      ImageView vipSkuArrow = ViewBindings.findChildViewById(rootView, id);
      if (vipSkuArrow == null) {
        break missingId;
      }

      id = R.id.vipTransferDialog;
      BLConstraintLayout vipTransferDialog = ViewBindings.findChildViewById(rootView, id);
      if (vipTransferDialog == null) {
        break missingId;
      }

      id = R.id.vipTransferDialogDesc;
      TextView vipTransferDialogDesc = ViewBindings.findChildViewById(rootView, id);
      if (vipTransferDialogDesc == null) {
        break missingId;
      }

      id = R.id.vipTransferDialogTitle;
      TextView vipTransferDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (vipTransferDialogTitle == null) {
        break missingId;
      }

      // The target type is ShapeableImageView, so the view with this id must be that class or a
      // subclass for the cast to succeed.
      id = R.id.vipUserAvatar;
      ShapeableImageView vipUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (vipUserAvatar == null) {
        break missingId;
      }

      id = R.id.vipUserId;
      TextView vipUserId = ViewBindings.findChildViewById(rootView, id);
      if (vipUserId == null) {
        break missingId;
      }

      id = R.id.vipUserName;
      TextView vipUserName = ViewBindings.findChildViewById(rootView, id);
      if (vipUserName == null) {
        break missingId;
      }

      // Last lookup. If it succeeds, every local below is non-null, and the block ends in a return
      // instead of falling through to the throw.
      id = R.id.vipVisitorId;
      TextView vipVisitorId = ViewBindings.findChildViewById(rootView, id);
      if (vipVisitorId == null) {
        break missingId;
      }

      // The root is cast again here for rootLayout, giving the same object as rootContainer.
      // Arguments are passed in the constructor's parameter order, which also decides which local
      // goes into which field.
      return new VipPayBinding((ConstraintLayout) rootView, btnLogoutCancel, btnLogoutConfirm,
          btnPaymentFailedOk, btnProtectLater, btnProtectLogin, btnTransferAdd, btnTransferSkip,
          btnVipLogin, btnVipRestore, monthlyHotTag, skuMonthlyCard, skuQuarterlyCard,
          skuYearlyCard, tvMonthlyPrice, tvMonthlyTitle, tvQuarterlyPrice, tvQuarterlyTitle,
          tvYearlyPrice, tvYearlyTitle, vipBackHint, vipBenefitCard, vipBenefitDivider1,
          vipBenefitDivider2, vipBenefitGroupNoAds, vipBenefitGroupQuality, vipBenefitGroupUnlimited,
          vipBenefitGuideOneThird, vipBenefitGuideTwoThird, vipBenefitIconNoAds,
          vipBenefitIconQuality, vipBenefitIconUnlimited, vipBenefitNoAds, vipBenefitQuality,
          vipBenefitUnlimited, vipDialogMask, vipInfoCard, vipLoginTip, vipLogoutDialog,
          vipLogoutDialogDesc, vipLogoutDialogTitle, rootContainer, vipPayTitle,
          vipPaymentFailedDialog, vipPaymentFailedDialogDesc, vipPaymentFailedDialogTitle,
          vipPlanTag, vipPlanTagLogged, vipPlanTagPremiumGuest, vipPlanTagPremiumGuestIcon,
          vipPlanTagPremiumGuestText, vipPlanTagPremiumGuestValidity, vipPlanTagPremiumLogged,
          vipPlanTagPremiumLoggedIcon, vipPlanTagPremiumLoggedText, vipPlanTagPremiumLoggedValidity,
          vipProtectLoginDialog, vipProtectLoginDialogDesc, vipProtectLoginDialogTitle, vipQrAmount,
          vipQrCard, vipQrImage, vipQrTip, vipSkuArrow, vipTransferDialog, vipTransferDialogDesc,
          vipTransferDialogTitle, vipUserAvatar, vipUserId, vipUserName, vipVisitorId);
    }
    // Reached only through a break, with id holding the failed lookup. getResourceName returns the
    // full package:type/entry name, for example one ending in id/vipQrTip. It throws
    // Resources.NotFoundException if id isn't a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException carrying the resource name, never a null binding. The
    // message is built with concat, so it is the fixed prefix followed directly by the name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
