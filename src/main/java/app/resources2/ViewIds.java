/*
 * Assigns an int identifier to each named view, one public static field per view, in an abstract
 * class with no methods that serves only as a namespace. Values rise strictly in declaration order
 * from 2131230798 to 2131231480. Every one is below the smallest LayoutIds value, 2131427356, so
 * no view id equals a layout, string or style id here. The fields are not final, so they are not
 * constant expressions: switch case labels cannot use them, so callers compare with if/else. Any
 * assignment also changes the value for every reader.
 */
package app.resources2;

public abstract class ViewIds {
    public static int appOptionsContainer = 2131230798;
    public static int autoBuildUrlRow = 2131230803;
    public static int autoBuildUrlSwitch = 2131230804;
    public static int baseUrlInput = 2131230809;
    public static int brightnessAutoSettingsRow = 2131230816;
    public static int brightnessBarFill = 2131230817;
    public static int brightnessControlsRow = 2131230818;
    public static int builtUrlContainer = 2131230819;
    public static int builtUrlText = 2131230820;
    public static int buttonActivate = 2131230821;
    public static int buttonAutoBrightnessSettingsInline = 2131230822;
    public static int buttonBrightnessMinus = 2131230823;
    public static int buttonBrightnessPlus = 2131230824;
    /**
     * buttonCancel is separate from cancelButton (2131230849); the names differ only in word order
     * but hold different values. The pairs buttonSave/saveButton (2131230841/2131231212) and
     * buttonSkip/skipButton (2131230843/2131231303) behave the same way.
     */
    public static int buttonCancel = 2131230825;
    public static int buttonClearCache = 2131230826;
    public static int buttonClose = 2131230827;
    public static int buttonDarkLightToggle = 2131230828;
    public static int buttonExitApp = 2131230829;
    public static int buttonLock = 2131230830;
    public static int buttonMicMute = 2131230831;
    public static int buttonMuteVolume = 2131230832;
    /**
     * The negative, neutral and positive button ids are not one run. buttonNeutral is 2131230834
     * and buttonPositive 2131230837, so buttonNeutral + 1 gives 2131230835, which is
     * buttonOpenBrowser.
     */
    public static int buttonNegative = 2131230833;
    public static int buttonNeutral = 2131230834;
    public static int buttonOpenBrowser = 2131230835;
    public static int buttonPositive = 2131230837;
    public static int buttonPrimary = 2131230838;
    public static int buttonReloadApp = 2131230839;
    public static int buttonReloadPage = 2131230840;
    public static int buttonSave = 2131230841;
    public static int buttonSecondary = 2131230842;
    public static int buttonSkip = 2131230843;
    public static int buttonSystemDetails = 2131230844;
    public static int buttonThresholdMinus = 2131230845;
    public static int buttonThresholdPlus = 2131230846;
    public static int buttonVolumeMinus = 2131230847;
    public static int buttonVolumePlus = 2131230848;
    public static int cancelButton = 2131230849;
    public static int checkboxOptIn = 2131230859;
    public static int connectButton = 2131230872;
    public static int connectedIcon = 2131230873;
    public static int continueButton = 2131230879;
    public static int customInputContainer = 2131230885;
    public static int dashboardNameInput = 2131230889;
    public static int dashboardWebView = 2131230890;
    public static int dashieLogo = 2131230891;
    public static int descriptionText = 2131230898;
    public static int detectedUrlMessage = 2131230904;
    /**
     * dialogInput (2131230905) is a view id, while LayoutIds.dialog_input (2131427382) is a layout
     * id; passing one where the other is meant gives a value from the other class's range.
     */
    public static int dialogInput = 2131230905;
    public static int dialogMessage = 2131230906;
    public static int dialogSubtitle = 2131230907;
    public static int dialogTitle = 2131230908;
    /**
     * The eight divider ids run without a gap from 2131230916 to 2131230923.
     * dividerAfterAutoReload (2131230916) and dividerAutoReload (2131230922) are distinct despite
     * the similar names.
     */
    public static int dividerAfterAutoReload = 2131230916;
    public static int dividerAfterCamera = 2131230917;
    public static int dividerAfterHa = 2131230918;
    public static int dividerAfterScreen = 2131230919;
    public static int dividerAfterSystem = 2131230920;
    public static int dividerAfterVoice = 2131230921;
    public static int dividerAutoReload = 2131230922;
    public static int dividerBeforeActions = 2131230923;
    public static int editCustomTimeout = 2131230935;
    /**
     * editEmail (2131230936) and inputEmail (2131231004) are two different email ids; neither
     * value equals the other.
     */
    public static int editEmail = 2131230936;
    public static int editScreensaverUrl = 2131230937;
    public static int errorContainer = 2131230946;
    public static int errorIndicator = 2131230947;
    /**
     * errorText (2131230948) differs from textError (2131231389). The reversed-name pair
     * statusText/textStatus (2131231329/2131231419) likewise holds separate values.
     */
    public static int errorText = 2131230948;
    public static int getStartedButton = 2131230971;
    public static int gotItButton = 2131230975;
    public static int hiddenPinInput = 2131230981;
    public static int homeAssistantLogo = 2131230988;
    public static int iconCameraStreamingWarning = 2131230991;
    public static int iconDarkLightMode = 2131230992;
    public static int iconMotionWakeWarning = 2131230993;
    public static int iconRtspWarning = 2131230994;
    public static int imageQrCode = 2131231001;
    public static int inputEmail = 2131231004;
    public static int inputLicenseKey = 2131231005;
    public static int kioskActionButtons = 2131231014;
    public static int listeningLine = 2131231026;
    public static int liveSensorBox = 2131231027;
    public static int loadingContainer = 2131231028;
    public static int loadingText = 2131231029;
    public static int lockChevron = 2131231030;
    public static int lockIcon = 2131231031;
    public static int lockRow = 2131231032;
    public static int lockStatusText = 2131231033;
    public static int manualUrlContainer = 2131231035;
    public static int networkList = 2131231101;
    /**
     * networkName (2131231102) and networkNameText (2131231103) are adjacent but distinct, so a
     * one-word slip in the name selects the neighbouring id.
     */
    public static int networkName = 2131231102;
    public static int networkNameText = 2131231103;
    public static int networkStatus = 2131231104;
    public static int openSettingsButton = 2131231114;
    public static int optionsGroup = 2131231129;
    public static int passwordInput = 2131231138;
    public static int photoSlideshowContainer = 2131231145;
    public static int photoSourceContainer = 2131231146;
    public static int pinContainer = 2131231148;
    /**
     * The four pin digit ids are consecutive, 2131231149 to 2131231152. With the current values,
     * pinDigit1 + k equals the field for digit k + 1 for k from 0 to 3; this holds only while the
     * assignments stay as they are.
     */
    public static int pinDigit1 = 2131231149;
    public static int pinDigit2 = 2131231150;
    public static int pinDigit3 = 2131231151;
    public static int pinDigit4 = 2131231152;
    public static int privacyPolicyLink = 2131231157;
    /**
     * The radio ids run without a gap from 2131231161 to 2131231176: six named radioGroup and ten
     * others, interleaved alphabetically. A value's position therefore does not tell a radioGroup
     * id from the others.
     */
    public static int radioAggressive = 2131231161;
    public static int radioDisplayOnly = 2131231162;
    public static int radioGentle = 2131231163;
    public static int radioGroupMode = 2131231164;
    public static int radioGroupMotionWake = 2131231165;
    public static int radioGroupResponseCurve = 2131231166;
    public static int radioGroupResponseHandling = 2131231167;
    public static int radioGroupTimeout = 2131231168;
    public static int radioGroupUnlockMechanism = 2131231169;
    public static int radioLinear = 2131231170;
    public static int radioNone = 2131231171;
    public static int radioOption = 2131231172;
    public static int radioReadAndDisplay = 2131231173;
    public static int radioReadOnly = 2131231174;
    public static int radioUnlockAnyone = 2131231175;
    public static int radioUnlockPin = 2131231176;
    public static int refreshButton = 2131231179;
    public static int resultCard = 2131231181;
    public static int resultCloseButton = 2131231182;
    public static int resultCommandText = 2131231183;
    public static int resultHaIcon = 2131231184;
    public static int resultResponseText = 2131231185;
    public static int retryButton = 2131231186;
    public static int rootLayout = 2131231192;
    public static int rootScrollView = 2131231193;
    /**
     * Fifteen row ids, consecutive from 2131231195 to 2131231209. Six share a suffix with a switch
     * field, for example rowShowClock and switchShowClock (2131231347). rowBatteryOptimization's
     * nearest switch is named switchBatteryExemption, so searching by one name will not find the
     * other.
     */
    public static int rowAutoReload = 2131231195;
    public static int rowBatteryOptimization = 2131231196;
    public static int rowFrameRate = 2131231197;
    public static int rowMode = 2131231198;
    public static int rowPhotoDuration = 2131231199;
    public static int rowPhotoSource = 2131231200;
    public static int rowPrioritizeTouch = 2131231201;
    public static int rowResolution = 2131231202;
    public static int rowSelectApp = 2131231203;
    public static int rowShowClock = 2131231204;
    public static int rowShowMetadata = 2131231205;
    /**
     * rowStreamUrl, textStreamUrl (2131231420), rtspUrlContainer (2131231211) and textRtspUrl
     * (2131231412) are four separate values despite overlapping names.
     */
    public static int rowStreamUrl = 2131231206;
    public static int rowStreamingEnabled = 2131231207;
    public static int rowWebsocketPing = 2131231208;
    public static int rowWifiLock = 2131231209;
    public static int rtspUrlContainer = 2131231211;
    public static int saveButton = 2131231212;
    public static int screenDimBackground = 2131231218;
    public static int screenDimClock = 2131231219;
    public static int screenDimOverlay = 2131231220;
    /**
     * Seven sections each have chevron, content and header ids; only the audio section also has a
     * bare field, sectionAudio. The audio run is therefore four values, 2131231236 to 2131231239,
     * and the other six are three each, ending with sectionVoiceHeader at 2131231257.
     */
    public static int sectionAudio = 2131231236;
    public static int sectionAudioChevron = 2131231237;
    public static int sectionAudioContent = 2131231238;
    public static int sectionAudioHeader = 2131231239;
    public static int sectionBetaChevron = 2131231240;
    public static int sectionBetaContent = 2131231241;
    public static int sectionBetaHeader = 2131231242;
    public static int sectionCameraChevron = 2131231243;
    public static int sectionCameraContent = 2131231244;
    public static int sectionCameraHeader = 2131231245;
    public static int sectionGeneralChevron = 2131231246;
    public static int sectionGeneralContent = 2131231247;
    public static int sectionGeneralHeader = 2131231248;
    public static int sectionHaChevron = 2131231249;
    public static int sectionHaContent = 2131231250;
    public static int sectionHaHeader = 2131231251;
    public static int sectionScreenChevron = 2131231252;
    public static int sectionScreenContent = 2131231253;
    public static int sectionScreenHeader = 2131231254;
    public static int sectionVoiceChevron = 2131231255;
    public static int sectionVoiceContent = 2131231256;
    public static int sectionVoiceHeader = 2131231257;
    /**
     * The five seek bar ids are consecutive, 2131231258 to 2131231262. seekBarBrightness,
     * seekBarBrightnessMax and seekBarBrightnessMin are three separate values.
     */
    public static int seekBarBrightness = 2131231258;
    public static int seekBarBrightnessMax = 2131231259;
    public static int seekBarBrightnessMin = 2131231260;
    public static int seekBarThreshold = 2131231261;
    public static int seekBarVolume = 2131231262;
    /**
     * The twenty-five setting ids run without a gap from 2131231266 to 2131231290. Twelve switch
     * fields share a suffix with one of them, such as switchApiEnabled at 2131231335. Each such
     * switch holds a separate, higher value, so using a setting id where its switch id is meant
     * picks a different view.
     */
    public static int settingApiEnabled = 2131231266;
    public static int settingApiPassword = 2131231267;
    public static int settingAutoBrightness = 2131231268;
    public static int settingBrightnessManual = 2131231269;
    public static int settingCameraStreaming = 2131231270;
    public static int settingChangeUrl = 2131231271;
    public static int settingDashboardTelemetry = 2131231272;
    public static int settingHideHeader = 2131231273;
    public static int settingHideSidebar = 2131231274;
    public static int settingInteractionPriority = 2131231275;
    public static int settingKeepScreenOn = 2131231276;
    public static int settingMotionWake = 2131231277;
    public static int settingPerformance = 2131231278;
    public static int settingResponseHandling = 2131231279;
    public static int settingRtspEnabled = 2131231280;
    public static int settingRtspFps = 2131231281;
    public static int settingRtspMotionDetection = 2131231282;
    public static int settingRtspResolution = 2131231283;
    public static int settingSampleCollection = 2131231284;
    public static int settingScreensaverTimeout = 2131231285;
    public static int settingSetPin = 2131231286;
    public static int settingStartOnBoot = 2131231287;
    public static int settingVoiceCommands = 2131231288;
    public static int settingVolume = 2131231289;
    public static int settingWakeWordModel = 2131231290;
    public static int showPasswordCheckbox = 2131231294;
    /**
     * The sidebar ids run from 2131231296 to 2131231300. sidebarOverlay here, 2131231299, is not
     * LayoutIds.sidebar_overlay, 2131427462.
     */
    public static int sidebarBackdrop = 2131231296;
    public static int sidebarHeader = 2131231297;
    public static int sidebarLogo = 2131231298;
    public static int sidebarOverlay = 2131231299;
    public static int sidebarPanel = 2131231300;
    public static int signalIcon = 2131231301;
    public static int skipButton = 2131231303;
    public static int splashOverlay = 2131231312;
    public static int statusText = 2131231329;
    public static int subtitleText = 2131231334;
    /**
     * The nineteen switch ids run consecutively from 2131231335 to 2131231353, and
     * systemDeviceIdContainer follows directly at 2131231354.
     */
    public static int switchApiEnabled = 2131231335;
    public static int switchAutoBrightness = 2131231336;
    public static int switchBatteryExemption = 2131231337;
    public static int switchDashboardTelemetry = 2131231338;
    public static int switchHideHeader = 2131231339;
    public static int switchHideSidebar = 2131231340;
    public static int switchInteractionPriority = 2131231341;
    public static int switchKeepScreenOn = 2131231342;
    public static int switchPrioritizeTouch = 2131231343;
    public static int switchRtspEnabled = 2131231344;
    public static int switchRtspMotionDetection = 2131231345;
    public static int switchSampleCollection = 2131231346;
    public static int switchShowClock = 2131231347;
    public static int switchShowMetadata = 2131231348;
    public static int switchStartOnBoot = 2131231349;
    public static int switchStreamingEnabled = 2131231350;
    public static int switchVoiceCommands = 2131231351;
    public static int switchWebsocketPing = 2131231352;
    public static int switchWifiLock = 2131231353;
    /**
     * systemDeviceIdContainer, textDeviceId (2131231385) and textSystemDeviceId (2131231421) are
     * three distinct ids.
     */
    public static int systemDeviceIdContainer = 2131231354;
    public static int termsOfServiceLink = 2131231369;
    public static int textAfterPurchase = 2131231372;
    /**
     * The text ids do not form one unbroken run. No field in this class has 2131231387, 2131231416
     * to 2131231418, or 2131231423, so adding 1 to a text id does not always give the next text
     * field.
     */
    public static int textApiPassword = 2131231373;
    public static int textAutoReloadValue = 2131231374;
    public static int textBrightnessAutoLabel = 2131231375;
    public static int textBrightnessAutoValue = 2131231376;
    public static int textBrightnessMaxValue = 2131231377;
    public static int textBrightnessMinValue = 2131231378;
    public static int textBrightnessOutput = 2131231379;
    public static int textBrightnessValue = 2131231380;
    public static int textCameraStreamingStatus = 2131231381;
    public static int textCurrentUrl = 2131231382;
    public static int textDarkLightMode = 2131231383;
    public static int textDashboardTelemetryHint = 2131231384;
    public static int textDeviceId = 2131231385;
    public static int textEnableBrightnessControl = 2131231386;
    public static int textEnterKeyManually = 2131231388;
    public static int textError = 2131231389;
    public static int textForgotPin = 2131231390;
    public static int textFrameRateValue = 2131231391;
    public static int textFullUrl = 2131231392;
    public static int textInstructions = 2131231393;
    public static int textIpAddress = 2131231394;
    public static int textLuxValue = 2131231395;
    public static int textModeValue = 2131231396;
    public static int textMotionWakeMode = 2131231397;
    public static int textPerformanceStatus = 2131231398;
    public static int textPhotoDurationValue = 2131231399;
    public static int textPhotoSourceInfo = 2131231400;
    public static int textPhotoSourceValue = 2131231401;
    public static int textPinStatus = 2131231402;
    public static int textPinWarning = 2131231403;
    public static int textPurchaseLink = 2131231404;
    public static int textPurchaseNow = 2131231405;
    public static int textPurchaseUrl = 2131231406;
    public static int textResolutionValue = 2131231407;
    public static int textResponseHandlingValue = 2131231408;
    /**
     * textRtspFps and textRtspResolution differ from settingRtspFps (2131231281) and
     * settingRtspResolution (2131231283). Each pair shares a suffix but holds separate values.
     */
    public static int textRtspFps = 2131231409;
    public static int textRtspHint = 2131231410;
    public static int textRtspResolution = 2131231411;
    public static int textRtspUrl = 2131231412;
    public static int textSampleCollectionHint = 2131231413;
    public static int textScreensaverTimeout = 2131231414;
    public static int textSelectedAppValue = 2131231415;
    public static int textStatus = 2131231419;
    public static int textStreamUrl = 2131231420;
    public static int textSystemDeviceId = 2131231421;
    public static int textThresholdValue = 2131231422;
    public static int textVersion = 2131231424;
    public static int textVoiceLicenseStatus = 2131231425;
    public static int textVolumeLevel = 2131231426;
    public static int textWakeWordModel = 2131231427;
    /**
     * thinkingDot1 to thinkingDot3 are consecutive, 2131231437 to 2131231439.
     * thinkingDotsContainer, thinkingIndicator and thinkingText follow at 2131231440 to
     * 2131231442.
     */
    public static int thinkingDot1 = 2131231437;
    public static int thinkingDot2 = 2131231438;
    public static int thinkingDot3 = 2131231439;
    public static int thinkingDotsContainer = 2131231440;
    public static int thinkingIndicator = 2131231441;
    public static int thinkingText = 2131231442;
    public static int thresholdContainer = 2131231443;
    public static int trialExpiredNotice = 2131231459;
    public static int unlockIconStandalone = 2131231464;
    public static int unlockRowStandalone = 2131231465;
    public static int urlBuilderFieldsContainer = 2131231467;
    public static int urlInput = 2131231468;
    public static int urlOptionsContainer = 2131231469;
    public static int voiceBackdrop = 2131231478;
    /**
     * voiceIndicatorOverlay, 2131231479, is not LayoutIds.voice_indicator_overlay, 2131427465. The
     * next field, voiceLicenseContainer at 2131231480, is the highest view id.
     */
    public static int voiceIndicatorOverlay = 2131231479;
    public static int voiceLicenseContainer = 2131231480;
}
