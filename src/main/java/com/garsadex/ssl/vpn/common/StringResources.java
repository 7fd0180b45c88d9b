/*
 * A plain container of public String fields, one per UI text, with no methods or defaults. Every
 * field stays null until something assigns it, so a screen that reads a field nobody filled gets
 * null.
 */
package com.garsadex.ssl.vpn.common;

/**
 * The UI string table. EnglishStrings or ChineseStrings fills the one shared instance, LocaleStrings.strings.
 */
public class StringResources
{
  /**
   * Texts of the login form and of its progress and failure messages.
   */
  public String account, certificate, username, password, verification, logIn, logInRecordingMode, rememberMe;
  public String autoLogin, pleaseWait, connecting, creatingVpnTunnel, disconnecting, failure, unableToConnect;
  public String loginFailure, unknownError, checkNetworkConnection, notSupported, tryAgain, back, exit, ok;
  public String cancel, finish, passwordMustChange, loginSuccessful, logoutSuccessful;
  public String usernameOrPasswordRequired, importCertificateNoSdCard, certificateRequired, certificateExists;
  public String certificatePasswordInvalid, certificatePasswordRequired, selectCertificate, importAction;
  /**
   * Fields ending in Alt, Alt2 and so on are separate from their plain counterparts; assigning one
   * leaves the others null.
   */
  public String finishAlt, backAlt, passwordAlt, backAlt2, okAlt, cancelAlt, passwordAlt2, selectPassword;
  public String certificateAlt, passwordLabel, verificationAlt, okAlt2, backAlt3, typeTextInPicture, change;
  public String wordRequired, usernameOrPasswordInvalid, trialExpired, sms, otpSentType, sendAgain, backAlt4;
  public String okAlt3, error, otpRequired, sendingRequest, otpSent, primaryAuthNotPerformed, otpResendError;
  public String accountLocked, ipLocked, networkError, previousOtpValid, notSuitablePublic, token, backAlt5;
  /**
   * Texts for setting, confirming, resetting and forgetting a pattern password.
   */
  public String okAlt4, passcode, chap, tips, credential, passwordAlt3, patternPassword, drawPattern;
  public String leaveScreenAfterDrawing, atLeastFourDots, patternSaved, reset, mustMatchPattern;
  public String drawPatternAgain, passwordIncorrect, forgetPassword, logoutChangeUser, patternPasswordSaved;
  public String forgetPasswordAlt, forgetPatternNote, patternPasswordCleared, loginToSetPattern, reLogin;
  /**
   * Texts for session timeout and for reconnecting.
   */
  public String sessionTimesOut, sessionTimedOutMessage, sessionExpiredReconnecting, checkingNetwork;
  /**
   * Texts for recording mode and its verification code.
   */
  public String ssoRecording, startSsoRecordingQuestion, yes, no, ssoConfigInitFailed;
  public String verificationCodeRequired, okAlt5, exitAlt, sso, submittingVerificationCode;
  public String verificationCodeDigits, unableToConnectExclaim, verificationFailure, ssoAlt;
  public String unableToConnectRetry, tryAgainAlt, ssoAlt2, retrying, unableToConnectExclaimAlt;
  public String verificationSuccess, verificationCodeError, unableToConnectStartRecording, recordingTimedOut;
  public String unknownErrorDot, unableToConnectExclaimAlt2, submit, randcode, requirePermission;
  /**
   * Texts for permission requests and for the outcomes of the authorization check.
   */
  public String permissionNeededMessage, request, requestPermissionsFailed, launch, authCheckFailed;
  public String authFrozen, authCheckUnknown, authCheckParamError, authNeedHigherRank, authResultIllegal;
  public String deviceNotAuthorized, authCheckRandomError, authCheckNetError, errorContactAdmin;
  /**
   * Texts for the app chooser, used when an action or a share goes to another app.
   */
  public String completeActionUsing, completeActionUsingApp, openWith, openWithApp, editWith, editWithApp;
  public String shareWith, shareWithApp, noAppsForAction, chooseAction, justOnce, always, useDifferentApp;
  public String disallowShareSecure, aWorkLoggedOut, aWorkLoggedOutMessage, launchAWork, cannotLaunchAWork;

  // names the screens read
  public String actionLabel, authFailedTitle, authRankNotFit, authTypeUnsupported, aworkLoginMessage;
  /**
   * These fields are separate from the older ones above even where the meaning overlaps, such as
   * userName and username; each must be assigned on its own.
   */
  public String aworkLoginTitle, backLabel, cancelText, certCheckLabel, certLabel, certPathEmpty;
  public String certificateTab, challengePrompt, confirmText, connectServerFailed, connectingMessage;
  public String connectingTitle, detectingNetwork, done, enterPasswordHint, failedLogoutMessage;
  public String failedLogoutTitle, forgotPasswordMessage, forgotPasswordTitle, initRecordFailed;
  public String injectExpired, loggingIn, loggingOutMessage, loggingOutTitle, login, loginAWork, loginLabel;
  public String loginSucceeded, loginText, logoutMessage, logoutSucceeded, logoutTitle, nextLabel;
  public String nextPassHint, nextPassTitle, noCertKeyMessage, noCertMessage, noResponseMessage, noticeTitle;
  public String openSettings, passwordTab, permissionConfirm, permissionDenied, permissionRationale;
  /**
   * Texts for the picture verification code.
   */
  public String permissionTitle, progressMessage, progressTitle, publicUserAuthFailed, randCode, randCodeBack;
  public String randCodeConfirm, randCodeEmpty, randCodeRefresh, randCodeRequired, randCodeTip, randCodeTitle;
  /**
   * Texts for the SMS step and for sending the code again, with format strings for the sent and
   * re-sent notices.
   */
  public String recordRequestFailed, regetSms, reloginMessage, reloginTitle, rememberPassword, requestingSms;
  /**
   * Three numbered result texts, each a separate field.
   */
  public String resultCode1Message, resultCode2Message, resultCode3Message, selectingLine, smsAuthTips;
  public String smsAuthTitle, smsCodeEmpty, smsRegetFailed, smsRegetRejected, smsRegetRetry;
  public String smsRegetUnavailable, smsRegetUnknownError, smsResentFormat, smsSentFormat, smsStillValid;
  public String smsTitle, ssoInitFailed, ssoLoginFailed, ssoLoginText, startAWorkFailed, successMessage;
  public String unknownResultMessage, unlockSuccess, userName, usernameEmpty, verifyCodeHint;
  public String verifyCodeSubmit, vpnInitFailed, wrongTimesHint;
  /**
   * Declared alone and assigned like the rest.
   */
  public String personalAreaWarning;
}
