package com.transsion.tvui;

/**
 * Holds the view ID resources, all with type byte 0x0a. These IDs must be unique within a view
 * hierarchy for findViewById to return the intended view. Because the fields are not final, code
 * that needs constants (switch labels, annotations) has to compare with if/else instead.
 */
public final class R$id {
  /**
   * Entries are sorted by name and their indices increase with it. Gaps between indices, such as
   * 0x0039 to 0x003a, are not meaningful here.
   */
  public static int actionBackTop = 0x7f0a0037;

  public static int actionBackTopIcon = 0x7f0a0038;

  public static int actionBackTopText = 0x7f0a0039;

  public static int actionClear = 0x7f0a003a;

  public static int actionClearIcon = 0x7f0a003b;

  public static int actionClearText = 0x7f0a003c;

  public static int actionDelete = 0x7f0a003d;

  public static int actionDeleteIcon = 0x7f0a003e;

  public static int actionDeleteText = 0x7f0a003f;

  public static int actionDoubleBackHintBackIcon = 0x7f0a0040;

  public static int actionDoubleBackHintPrefix = 0x7f0a0041;

  public static int actionDoubleBackHintRow = 0x7f0a0042;

  public static int actionDoubleBackHintSuffix = 0x7f0a0043;

  public static int actionEdit = 0x7f0a0046;

  public static int actionEditIcon = 0x7f0a0047;

  public static int actionEditText = 0x7f0a0048;

  public static int actionSearchBottom = 0x7f0a0049;

  public static int actionSearchBottomIcon = 0x7f0a004a;

  public static int actionSearchBottomText = 0x7f0a004b;

  public static int adBurlBg = 0x7f0a0061;

  public static int adChoicesCard = 0x7f0a0062;

  public static int adChoicesView = 0x7f0a0063;

  public static int adContainer = 0x7f0a0066;

  public static int adIconCard = 0x7f0a0069;

  public static int adIconView = 0x7f0a006a;

  public static int adMediaCard = 0x7f0a006b;

  public static int adMediaView = 0x7f0a006c;

  public static int adTagContainer = 0x7f0a006d;

  public static int adTagView = 0x7f0a006e;

  public static int addedDialogContainer = 0x7f0a0083;

  public static int addedDialogMask = 0x7f0a0084;

  public static int advertiser = 0x7f0a0087;

  public static int allHistoryIcon = 0x7f0a008c;

  public static int allHistoryTitle = 0x7f0a008d;

  public static int bannerCardCover = 0x7f0a00aa;

  public static int bannerCardRoot = 0x7f0a00ab;

  public static int bannerFocusStroke = 0x7f0a00ac;

  public static int bannerMainCard = 0x7f0a00ad;

  public static int bannerMainCover = 0x7f0a00ae;

  public static int bannerMetaContainer = 0x7f0a00af;

  public static int bannerMetaDividerAfterRating = 0x7f0a00b0;

  public static int bannerMetaDividerAfterType = 0x7f0a00b1;

  public static int bannerMetaDividerAfterYear = 0x7f0a00b2;

  public static int bannerMetaGenre = 0x7f0a00b3;

  public static int bannerMetaRating = 0x7f0a00b4;

  public static int bannerMetaStar = 0x7f0a00b5;

  public static int bannerMetaVideoType = 0x7f0a00b6;

  public static int bannerMetaYear = 0x7f0a00b7;

  public static int bannerPanel = 0x7f0a00b8;

  public static int bannerRecycler = 0x7f0a00b9;

  public static int bannerSmallPlayContainer = 0x7f0a00ba;

  public static int bannerTitle = 0x7f0a00bb;

  public static int bgView = 0x7f0a00c2;

  public static int bottomBar = 0x7f0a00c5;

  public static int btnBackToTop = 0x7f0a00d8;

  public static int btnBannerGoPremium = 0x7f0a00d9;

  public static int btnCollection = 0x7f0a00da;

  public static int btnCollectionConfirmCancel = 0x7f0a00db;

  public static int btnCollectionConfirmClear = 0x7f0a00dc;

  public static int btnExitCancel = 0x7f0a00de;

  public static int btnExitExit = 0x7f0a00df;

  public static int btnFullScreen = 0x7f0a00e0;

  public static int btnGoPremium = 0x7f0a00e2;

  public static int btnHistoryConfirmCancel = 0x7f0a00e3;

  public static int btnHistoryConfirmClear = 0x7f0a00e4;

  public static int btnLiveBackHome = 0x7f0a00e7;

  public static int btnLogoutCancel = 0x7f0a00f5;

  public static int btnLogoutConfirm = 0x7f0a00f6;

  public static int btnMoreDetails = 0x7f0a00f8;

  public static int btnNavHistory = 0x7f0a00f9;

  public static int btnNavHome = 0x7f0a00fa;

  public static int btnNavRemoveAds = 0x7f0a00fb;

  public static int btnNavSearch = 0x7f0a00fc;

  public static int btnPaymentFailedOk = 0x7f0a00ff;

  public static int btnPlayFullScreen = 0x7f0a0100;

  public static int btnProtectLater = 0x7f0a0101;

  public static int btnProtectLogin = 0x7f0a0102;

  public static int btnRetry = 0x7f0a0107;

  public static int btnSearch = 0x7f0a0109;

  public static int btnTransferAdd = 0x7f0a010b;

  public static int btnTransferSkip = 0x7f0a010c;

  public static int btnVipLogin = 0x7f0a010f;

  public static int btnVipRestore = 0x7f0a0110;

  public static int cardBackground = 0x7f0a0124;

  public static int cardSeparator = 0x7f0a0125;

  public static int channelBottomActions = 0x7f0a0138;

  public static int channelRoot = 0x7f0a0139;

  public static int channelScrollView = 0x7f0a013a;

  public static int channelStateHost = 0x7f0a013b;

  public static int channelTopOverlay = 0x7f0a013c;

  public static int collectionCardRoot = 0x7f0a0153;

  public static int collectionConfirmDialog = 0x7f0a0154;

  public static int collectionConfirmTitle = 0x7f0a0155;

  public static int collectionEditFragmentContainer = 0x7f0a0156;

  public static int collectionEmptyHint = 0x7f0a0157;

  public static int collectionFragmentContainer = 0x7f0a0158;

  public static int collectionRecycler = 0x7f0a0159;

  public static int collectionTitle = 0x7f0a015a;

  public static int contentArea = 0x7f0a0168;

  public static int contentBottomActions = 0x7f0a0169;

  public static int contentCardBackground = 0x7f0a016b;

  public static int contentCardRoot = 0x7f0a016c;

  public static int contentGridRecycler = 0x7f0a016d;

  public static int contentListFragmentContainer = 0x7f0a016f;

  public static int contentPanel = 0x7f0a0170;

  public static int contentScrollView = 0x7f0a0171;

  public static int contentStateHost = 0x7f0a0172;

  public static int countdownArea = 0x7f0a017b;

  public static int countdownGroup = 0x7f0a017c;

  public static int countdownView = 0x7f0a017d;

  public static int countryFilterRecycler = 0x7f0a017f;

  public static int dimOverlay = 0x7f0a019d;

  public static int dividerAfterRating = 0x7f0a01af;

  public static int dividerAfterType = 0x7f0a01b0;

  public static int dividerAfterYear = 0x7f0a01b1;

  public static int exitDialogContainer = 0x7f0a01e1;

  public static int exitDialogMask = 0x7f0a01e2;

  public static int exitDialogTitle = 0x7f0a01e3;

  public static int filterChipText = 0x7f0a0225;

  public static int fragmentContainer = 0x7f0a0246;

  public static int fullscreenIcon = 0x7f0a0249;

  public static int genreFilterRecycler = 0x7f0a024b;

  public static int historyActionIcon = 0x7f0a0268;

  public static int historyCardBackground = 0x7f0a0269;

  public static int historyCardCover = 0x7f0a026a;

  public static int historyCardRoot = 0x7f0a026b;

  public static int historyCardTitle = 0x7f0a026c;

  public static int historyConfirmDialog = 0x7f0a026d;

  public static int historyConfirmMask = 0x7f0a026e;

  public static int historyConfirmTitle = 0x7f0a026f;

  public static int historyEditFragmentContainer = 0x7f0a0270;

  public static int historyEmptyState = 0x7f0a0271;

  public static int historyFocusRing = 0x7f0a0272;

  public static int historyFragmentContainer = 0x7f0a0273;

  public static int historyProgressFill = 0x7f0a0274;

  public static int historyProgressTrack = 0x7f0a0275;

  public static int historyRecycler = 0x7f0a0276;

  public static int historyTitle = 0x7f0a0277;

  public static int historyWatchProgress = 0x7f0a0278;

  public static int homeAdNativeView = 0x7f0a027a;

  public static int homeAdPopupBackHint = 0x7f0a027b;

  public static int homeAdPopupCloseButton = 0x7f0a027c;

  public static int homeAdPopupContainer = 0x7f0a027d;

  public static int homeAdPopupWebView = 0x7f0a027e;

  public static int homeAdRowContainer = 0x7f0a027f;

  public static int homeBottomActions = 0x7f0a0281;

  public static int homeCustomRecycler = 0x7f0a0282;

  public static int homeCustomTitle = 0x7f0a0283;

  public static int homeFilterRecycler = 0x7f0a0284;

  public static int homeFilterTitle = 0x7f0a0285;

  public static int homeHeroBackground = 0x7f0a0286;

  public static int homeHeroMask = 0x7f0a0287;

  public static int homeRoot = 0x7f0a0288;

  public static int homeScrollView = 0x7f0a0289;

  public static int homeStateHost = 0x7f0a028a;

  public static int home_banner_first_thumbnail = 0x7f0a028b;

  public static int home_custom_image = 0x7f0a028c;

  public static int home_custom_item_title = 0x7f0a028d;

  public static int hotWordRecycler = 0x7f0a0291;

  public static int id_test_bg = 0x7f0a0298;

  public static int infoCard = 0x7f0a02ad;

  public static int itemLineRoot = 0x7f0a02b5;

  public static int ivAwayTeamLogo = 0x7f0a02bb;

  public static int ivBackButton = 0x7f0a02bd;

  public static int ivBackIcon = 0x7f0a02be;

  public static int ivBannerGoPremiumIcon = 0x7f0a02c1;

  public static int ivBannerOkIcon = 0x7f0a02c2;

  public static int ivCastAvatar = 0x7f0a02c6;

  public static int ivCollection = 0x7f0a02ca;

  public static int ivCover = 0x7f0a02cb;

  public static int ivDelete = 0x7f0a02cd;

  public static int ivDrawerStar = 0x7f0a02ce;

  public static int ivDrawerVideoType = 0x7f0a02cf;

  public static int ivEpisodeMemberIcon = 0x7f0a02d0;

  public static int ivFullScreenIcon = 0x7f0a02d3;

  public static int ivFullScreenPremium = 0x7f0a02d4;

  public static int ivFullscreenHintIcon = 0x7f0a02d5;

  public static int ivFullscreenIcon = 0x7f0a02d6;

  public static int ivGoPremiumIcon = 0x7f0a02d7;

  public static int ivHomeTeamLogo = 0x7f0a02d9;

  public static int ivLinePlaying = 0x7f0a02dd;

  public static int ivLiveDefault = 0x7f0a02de;

  public static int ivMoviePreviewPremium = 0x7f0a02e0;

  public static int ivNavHistory = 0x7f0a02e1;

  public static int ivNavHome = 0x7f0a02e2;

  public static int ivNavLogo = 0x7f0a02e3;

  public static int ivNavPremium = 0x7f0a02e4;

  public static int ivNavRemoveAds = 0x7f0a02e5;

  public static int ivNavSearch = 0x7f0a02e6;

  public static int ivOkButtonIcon = 0x7f0a02e7;

  public static int ivOkIcon = 0x7f0a02e8;

  public static int ivPauseAdOkIcon = 0x7f0a02ea;

  public static int ivPauseAdPlayIcon = 0x7f0a02eb;

  public static int ivPlayFullScreen = 0x7f0a02ec;

  public static int ivPlayPremium = 0x7f0a02ee;

  public static int ivPlayerCover = 0x7f0a02ef;

  public static int ivPlayerPlaceholder = 0x7f0a02f0;

  public static int ivPlayingIndicator = 0x7f0a02f1;

  public static int ivPremiumBadgeIcon = 0x7f0a02f3;

  public static int ivSearch = 0x7f0a02f6;

  public static int ivStar = 0x7f0a02f9;

  public static int ivStickyStar = 0x7f0a02fc;

  public static int ivStickyVideoType = 0x7f0a02fd;

  public static int ivVideoLoading = 0x7f0a0301;

  public static int ivVideoType = 0x7f0a0302;

  public static int keyboardPanel = 0x7f0a032c;

  public static int keyboardScrollView = 0x7f0a032e;

  public static int layoutBackHint = 0x7f0a0342;

  public static int layoutBottomActions = 0x7f0a0343;

  public static int layoutDescription = 0x7f0a0344;

  public static int layoutDrawerMeta = 0x7f0a0345;

  public static int layoutEpisodeContent = 0x7f0a0346;

  public static int layoutEpisodeMemberTag = 0x7f0a0347;

  public static int layoutErrorOverlay = 0x7f0a0348;

  public static int layoutLiveFinished = 0x7f0a034a;

  public static int layoutMeta = 0x7f0a034b;

  public static int layoutMoviePreviewCountdown = 0x7f0a034c;

  public static int layoutNavBar = 0x7f0a034d;

  public static int layoutPressOkHint = 0x7f0a034e;

  public static int layoutPreviewBanner = 0x7f0a034f;

  public static int layoutPreviewExpired = 0x7f0a0350;

  public static int layoutRightContent = 0x7f0a0351;

  public static int layoutStickyHeader = 0x7f0a0353;

  public static int layoutStickyInfo = 0x7f0a0354;

  public static int layoutStickyMeta = 0x7f0a0355;

  public static int linesGroup = 0x7f0a0368;

  public static int monthlyHotTag = 0x7f0a03be;

  public static int movieListFragmentContainer = 0x7f0a03c2;

  public static int navHistory = 0x7f0a03ee;

  public static int navHome = 0x7f0a03ef;

  public static int navLogo = 0x7f0a03f0;

  public static int navPremiumTab = 0x7f0a03f1;

  public static int navSearch = 0x7f0a03f2;

  public static int okIcon = 0x7f0a0411;

  public static int pauseAdContainer = 0x7f0a0434;

  public static int pauseAdHintContainer = 0x7f0a0435;

  public static int pauseAdIconContainer = 0x7f0a0436;

  public static int pauseAdOverlayInfo = 0x7f0a0437;

  public static int pauseAdPlayerAnchor = 0x7f0a0438;

  public static int playerAnchor = 0x7f0a043f;

  public static int playerBottomGradient = 0x7f0a0440;

  public static int playerClickArea = 0x7f0a0441;

  public static int playerControlBar = 0x7f0a0442;

  public static int playerFocusBorder = 0x7f0a0443;

  public static int playerSettingsPanel = 0x7f0a0444;

  public static int playerViewContainer = 0x7f0a0445;

  public static int posterCardCover = 0x7f0a044b;

  public static int posterCardPanel = 0x7f0a044c;

  public static int posterCardTitle = 0x7f0a044d;

  public static int posterCornerBadge = 0x7f0a044e;

  public static int posterMemberAudioBadge = 0x7f0a0450;

  public static int premiumBadge = 0x7f0a0451;

  public static int prerollAdSkipButton = 0x7f0a0453;

  public static int pressOkHintArea = 0x7f0a0454;

  public static int pressOkHintPrefix = 0x7f0a0455;

  public static int pressOkHintSuffix = 0x7f0a0456;

  public static int previewingHintRow = 0x7f0a0458;

  public static int progressBar = 0x7f0a045a;

  public static int recommendCardRoot = 0x7f0a046d;

  public static int recommendEmptyState = 0x7f0a046e;

  public static int removeAdsArea = 0x7f0a048a;

  public static int removeAdsOkIcon = 0x7f0a048b;

  public static int removeAdsPrefix = 0x7f0a048c;

  public static int removeAdsPremiumIcon = 0x7f0a048d;

  public static int removeAdsSuffix = 0x7f0a048e;

  public static int resultPanel = 0x7f0a0492;

  public static int resultStateHost = 0x7f0a0493;

  public static int rvDrawerCast = 0x7f0a04ac;

  public static int rvEpisodes = 0x7f0a04ad;

  public static int rvLiveLines = 0x7f0a04af;

  public static int rvRecommend = 0x7f0a04b0;

  public static int rvSeasons = 0x7f0a04b1;

  public static int scrollPanel = 0x7f0a04c5;

  public static int scrollView = 0x7f0a04c6;

  public static int searchBackIcon = 0x7f0a04c9;

  public static int searchFragmentContainer = 0x7f0a04cb;

  public static int searchInputContainer = 0x7f0a04cc;

  public static int searchInputEditText = 0x7f0a04cd;

  public static int searchInputIcon = 0x7f0a04ce;

  public static int searchInputUnderline = 0x7f0a04cf;

  public static int searchKeyboardRecycler = 0x7f0a04d0;

  public static int searchResultFragmentContainer = 0x7f0a04d1;

  public static int searchResultGridRecycler = 0x7f0a04d2;

  public static int searchResultScroll = 0x7f0a04d3;

  public static int searchScrollContent = 0x7f0a04d4;

  public static int searchTabRecycler = 0x7f0a04d5;

  public static int sectionContainer = 0x7f0a04e1;

  public static int sectionRecycler = 0x7f0a04e2;

  public static int sectionTitle = 0x7f0a04e3;

  public static int shelfCardRoot = 0x7f0a0521;

  public static int skipHintArea = 0x7f0a052a;

  public static int skipHintIcon = 0x7f0a052b;

  public static int skipHintPrefix = 0x7f0a052c;

  public static int skipHintSuffix = 0x7f0a052d;

  public static int skuMonthlyCard = 0x7f0a0531;

  public static int skuQuarterlyCard = 0x7f0a0532;

  public static int skuYearlyCard = 0x7f0a0533;

  public static int sortFilterRecycler = 0x7f0a053b;

  public static int sportBottomLiveBackground = 0x7f0a054f;

  public static int sportBottomStatusBackground = 0x7f0a0550;

  public static int sportBottomStatusContainer = 0x7f0a0551;

  public static int sportBottomStatusText = 0x7f0a0552;

  public static int sportCardLiveBackground = 0x7f0a0553;

  public static int sportCardRoot = 0x7f0a0554;

  public static int sportCardUpcomingBackground = 0x7f0a0555;

  public static int sportCenterContent = 0x7f0a0556;

  public static int sportCenterPrimaryText = 0x7f0a0557;

  public static int sportCenterScoreContainer = 0x7f0a0558;

  public static int sportCenterSecondaryText = 0x7f0a0559;

  public static int sportContainer = 0x7f0a055a;

  public static int sportContentContainer = 0x7f0a055b;

  public static int sportFocusStroke = 0x7f0a055c;

  public static int sportLiveIcon = 0x7f0a055d;

  public static int sportRecycler = 0x7f0a055e;

  public static int sportRoundText = 0x7f0a055f;

  public static int sportTeamAwayContainer = 0x7f0a0560;

  public static int sportTeamAwayLogo = 0x7f0a0561;

  public static int sportTeamAwayName = 0x7f0a0562;

  public static int sportTeamHomeContainer = 0x7f0a0563;

  public static int sportTeamHomeLogo = 0x7f0a0564;

  public static int sportTeamHomeName = 0x7f0a0565;

  public static int sportTitle = 0x7f0a0566;

  public static int stickyInfoBackground = 0x7f0a0578;

  public static int stickyLeftBottomBackground = 0x7f0a0579;

  public static int stickyLeftMiddleBackground = 0x7f0a057a;

  public static int stickyLeftTopBackground = 0x7f0a057b;

  public static int stickyPlayerAnchor = 0x7f0a057c;

  public static int stickyPlayerClickArea = 0x7f0a057d;

  public static int storeMarkContainer = 0x7f0a057f;

  public static int storeMarkView = 0x7f0a0580;

  public static int sub_operation_filter_icon = 0x7f0a0585;

  public static int sub_operation_filter_title = 0x7f0a0586;

  public static int suggestPanel = 0x7f0a058f;

  public static int suggestTitle = 0x7f0a0590;

  public static int tabAll = 0x7f0a0599;

  public static int tabContainer = 0x7f0a059a;

  public static int tabKids = 0x7f0a059b;

  public static int tabMovie = 0x7f0a059d;

  public static int tabScrollView = 0x7f0a059e;

  public static int tabShortTv = 0x7f0a059f;

  public static int tabTvShow = 0x7f0a05a0;

  public static int topBar = 0x7f0a05d0;

  public static int topLayout = 0x7f0a05d1;

  public static int topNavBar = 0x7f0a05d2;

  public static int topOverlay = 0x7f0a05d4;

  public static int tvAwayTeamName = 0x7f0a05ef;

  public static int tvBackHintPrefix = 0x7f0a05f0;

  public static int tvBackHintSuffix = 0x7f0a05f1;

  public static int tvBannerGoPremiumText = 0x7f0a05f2;

  public static int tvBannerHintPrefix = 0x7f0a05f3;

  public static int tvBannerPreviewing = 0x7f0a05f4;

  public static int tvBannerUnlockSuffix = 0x7f0a05f5;

  public static int tvCastLabel = 0x7f0a05fb;

  public static int tvCastName = 0x7f0a05fc;

  public static int tvCastRole = 0x7f0a05fd;

  public static int tvCollection = 0x7f0a0600;

  public static int tvCountdownLabel = 0x7f0a0603;

  public static int tvCountdownValue = 0x7f0a0604;

  public static int tvDescription = 0x7f0a0609;

  public static int tvDrawerGenre = 0x7f0a060b;

  public static int tvDrawerRating = 0x7f0a060c;

  public static int tvDrawerTitle = 0x7f0a060d;

  public static int tvDrawerYear = 0x7f0a060e;

  public static int tvEpisodeNum = 0x7f0a0610;

  public static int tvEpisodesTitle = 0x7f0a0611;

  public static int tvErrorInfo = 0x7f0a0612;

  public static int tvForYouTitle = 0x7f0a0614;

  public static int tvFullScreen = 0x7f0a0615;

  public static int tvGenre = 0x7f0a0616;

  public static int tvGoPremiumText = 0x7f0a0617;

  public static int tvHomeTeamName = 0x7f0a061a;

  public static int tvLineButton = 0x7f0a061d;

  public static int tvLinesHint = 0x7f0a061e;

  public static int tvLiveFinishInfo = 0x7f0a061f;

  public static int tvLiveFinished = 0x7f0a0620;

  public static int tvMatchDate = 0x7f0a0623;

  public static int tvMatchTime = 0x7f0a0624;

  public static int tvMatchTitle = 0x7f0a0625;

  public static int tvMonthlyPrice = 0x7f0a0627;

  public static int tvMonthlyTitle = 0x7f0a0628;

  public static int tvMoviePreviewCountdown = 0x7f0a0629;

  public static int tvMoviePreviewUnlock = 0x7f0a062a;

  public static int tvMoviePreviewing = 0x7f0a062b;

  public static int tvNavHistory = 0x7f0a062d;

  public static int tvNavHome = 0x7f0a062e;

  public static int tvNavLogo = 0x7f0a062f;

  public static int tvNavPremium = 0x7f0a0630;

  public static int tvNavRemoveAds = 0x7f0a0631;

  public static int tvNavSearch = 0x7f0a0632;

  public static int tvNotStartedHint = 0x7f0a0633;

  public static int tvOption = 0x7f0a0634;

  public static int tvOverviewContent = 0x7f0a0638;

  public static int tvPageTitle = 0x7f0a0639;

  public static int tvPauseAdAppName = 0x7f0a063a;

  public static int tvPauseAdHintOkAction = 0x7f0a063b;

  public static int tvPauseAdHintPressOk = 0x7f0a063c;

  public static int tvPauseAdTitle = 0x7f0a063d;

  public static int tvPenaltyScore = 0x7f0a063e;

  public static int tvPlayFullScreen = 0x7f0a063f;

  public static int tvPlayerView = 0x7f0a0640;

  public static int tvPosterCornerBadgeLabel = 0x7f0a0641;

  public static int tvPosterMemberTextBadgeLabel = 0x7f0a0642;

  public static int tvPosterMemberTextBadgeMemberContainer = 0x7f0a0643;

  public static int tvPosterMemberTextBadgeMemberIcon = 0x7f0a0644;

  public static int tvPosterMemberTextBadgeRoot = 0x7f0a0645;

  public static int tvPremiumBadge = 0x7f0a0646;

  public static int tvPressOkHint = 0x7f0a0647;

  public static int tvPressOkHintEnd = 0x7f0a0648;

  public static int tvPressOkHintPrefix = 0x7f0a0649;

  public static int tvPressOkHintSuffix = 0x7f0a064a;

  public static int tvPreviewExpiredDesc = 0x7f0a064b;

  public static int tvPreviewExpiredTitle = 0x7f0a064c;

  public static int tvPreviewTimer = 0x7f0a064d;

  public static int tvQrCodeFrame = 0x7f0a064e;

  public static int tvQrCodeImage = 0x7f0a064f;

  public static int tvQrLoginArrow = 0x7f0a0650;

  public static int tvQrLoginBackHint = 0x7f0a0651;

  public static int tvQrLoginBackHintIcon = 0x7f0a0652;

  public static int tvQrLoginBackHintPrefix = 0x7f0a0653;

  public static int tvQrLoginBackHintSuffix = 0x7f0a0654;

  public static int tvQrLoginBottomBanner = 0x7f0a0655;

  public static int tvQrLoginBottomBannerBg = 0x7f0a0656;

  public static int tvQrLoginBottomBannerDesc = 0x7f0a0657;

  public static int tvQrLoginBottomBannerQr = 0x7f0a0658;

  public static int tvQrLoginBottomBannerTitle = 0x7f0a0659;

  public static int tvQrLoginGuideImage = 0x7f0a065a;

  public static int tvQrLoginLoadingContainer = 0x7f0a065b;

  public static int tvQrLoginLoadingIcon = 0x7f0a065c;

  public static int tvQrLoginLoadingMask = 0x7f0a065d;

  public static int tvQrLoginLoadingText = 0x7f0a065e;

  public static int tvQrLoginMainRow = 0x7f0a065f;

  public static int tvQrLoginRoot = 0x7f0a0660;

  public static int tvQrLoginStepText = 0x7f0a0661;

  public static int tvQrLoginTitle = 0x7f0a0662;

  public static int tvQuarterlyPrice = 0x7f0a0664;

  public static int tvQuarterlyTitle = 0x7f0a0665;

  public static int tvRating = 0x7f0a0666;

  public static int tvRetryText = 0x7f0a0668;

  public static int tvRound = 0x7f0a0669;

  public static int tvSeasonLabel = 0x7f0a066a;

  public static int tvSeasonsCount = 0x7f0a066b;

  public static int tvStickyDescription = 0x7f0a0675;

  public static int tvStickyGenre = 0x7f0a0676;

  public static int tvStickyRating = 0x7f0a0677;

  public static int tvStickyTitle = 0x7f0a0678;

  public static int tvStickyYear = 0x7f0a0679;

  public static int tvTitle = 0x7f0a068a;

  public static int tvYear = 0x7f0a068e;

  public static int tvYearlyPrice = 0x7f0a068f;

  public static int tvYearlyTitle = 0x7f0a0690;

  public static int vPlayerMask = 0x7f0a06d8;

  public static int viewDrawerRatingPrefixDivider = 0x7f0a06f0;

  public static int viewPlayerBottomGradient = 0x7f0a06f6;

  public static int viewVideoTypeDivider = 0x7f0a06fa;

  public static int vipBackHint = 0x7f0a0709;

  public static int vipBenefitCard = 0x7f0a070a;

  public static int vipBenefitDivider1 = 0x7f0a070b;

  public static int vipBenefitDivider2 = 0x7f0a070c;

  public static int vipBenefitGroupNoAds = 0x7f0a070d;

  public static int vipBenefitGroupQuality = 0x7f0a070e;

  public static int vipBenefitGroupUnlimited = 0x7f0a070f;

  public static int vipBenefitGuideOneThird = 0x7f0a0710;

  public static int vipBenefitGuideTwoThird = 0x7f0a0711;

  public static int vipBenefitIconNoAds = 0x7f0a0712;

  public static int vipBenefitIconQuality = 0x7f0a0713;

  public static int vipBenefitIconUnlimited = 0x7f0a0714;

  public static int vipBenefitNoAds = 0x7f0a0715;

  public static int vipBenefitQuality = 0x7f0a0716;

  public static int vipBenefitUnlimited = 0x7f0a0717;

  public static int vipDialogMask = 0x7f0a0718;

  public static int vipInfoCard = 0x7f0a0719;

  public static int vipLoginTip = 0x7f0a071a;

  public static int vipLogoutDialog = 0x7f0a071b;

  public static int vipLogoutDialogDesc = 0x7f0a071c;

  public static int vipLogoutDialogTitle = 0x7f0a071d;

  public static int vipPayFragmentContainer = 0x7f0a071e;

  public static int vipPayRoot = 0x7f0a071f;

  public static int vipPayTitle = 0x7f0a0720;

  public static int vipPaymentFailedDialog = 0x7f0a0721;

  public static int vipPaymentFailedDialogDesc = 0x7f0a0722;

  public static int vipPaymentFailedDialogTitle = 0x7f0a0723;

  public static int vipPlanTag = 0x7f0a0724;

  public static int vipPlanTagLogged = 0x7f0a0725;

  public static int vipPlanTagPremiumGuest = 0x7f0a0726;

  public static int vipPlanTagPremiumGuestIcon = 0x7f0a0727;

  public static int vipPlanTagPremiumGuestText = 0x7f0a0728;

  public static int vipPlanTagPremiumGuestValidity = 0x7f0a0729;

  public static int vipPlanTagPremiumLogged = 0x7f0a072a;

  public static int vipPlanTagPremiumLoggedIcon = 0x7f0a072b;

  public static int vipPlanTagPremiumLoggedText = 0x7f0a072c;

  public static int vipPlanTagPremiumLoggedValidity = 0x7f0a072d;

  public static int vipProtectLoginDialog = 0x7f0a072e;

  public static int vipProtectLoginDialogDesc = 0x7f0a072f;

  public static int vipProtectLoginDialogTitle = 0x7f0a0730;

  public static int vipQrAmount = 0x7f0a0731;

  public static int vipQrCard = 0x7f0a0732;

  public static int vipQrImage = 0x7f0a0733;

  public static int vipQrTip = 0x7f0a0734;

  public static int vipSkuArrow = 0x7f0a0735;

  public static int vipTransferDialog = 0x7f0a0736;

  public static int vipTransferDialogDesc = 0x7f0a0737;

  public static int vipTransferDialogTitle = 0x7f0a0738;

  public static int vipTrialEntryArea = 0x7f0a0739;

  public static int vipTrialEntryTextBtn = 0x7f0a073a;

  public static int vipTrialEntryTextLayout = 0x7f0a073b;

  public static int vipUserAvatar = 0x7f0a073c;

  public static int vipUserId = 0x7f0a073d;

  public static int vipUserName = 0x7f0a073e;

  public static int vipVisitorId = 0x7f0a073f;

  public static int webview_card = 0x7f0a0747;

  public static int yearFilterRecycler = 0x7f0a075b;

  /**
   * Not meant to be instantiated.
   */
  private R$id() {
  }
}
