/*
 * Writes English text into the fields of the single shared LocaleStrings.strings object, one
 * assignment at a time, when apply() runs. Each field gets either a literal or the value of a
 * field assigned earlier in the same call. A copy holds English text only because its source line
 * runs first, so moving lines changes results. Some texts are String.format patterns that the
 * caller fills, and one is formatted here once. LocaleStrings reaches apply() through
 * useEnglishStrings, which its static initializer calls.
 */
package com.garsadex.ssl.vpn.common;

/**
 * English strings.
 */
public class EnglishStrings
{

  /**
   * Assigns into the existing object rather than building a new one, so any code holding a
   * reference to LocaleStrings.strings sees the new text; fields this method never assigns keep
   * whatever value they already had.
   */
  public static void apply()
  {
    // common
    LocaleStrings.strings.account = "Account";
    // account, set just above, and certificate are copied near the end into passwordTab and
    // certificateTab, so these two literals also label the login tabs.
    LocaleStrings.strings.certificate = "Certificate";
    LocaleStrings.strings.username = "Username";
    LocaleStrings.strings.password = "Password";
    LocaleStrings.strings.verification = "Verification";
    LocaleStrings.strings.logIn = "Log In";
    LocaleStrings.strings.logInRecordingMode = "Log in in recording mode";
    LocaleStrings.strings.rememberMe = "Remember me";
    LocaleStrings.strings.autoLogin = "Auto login";
    LocaleStrings.strings.pleaseWait = "Please Wait";
    LocaleStrings.strings.connecting = "Connecting...";
    LocaleStrings.strings.creatingVpnTunnel = "Creating VPN tunnel...";
    LocaleStrings.strings.disconnecting = "Disconnecting...";
    LocaleStrings.strings.failure = "Failure";
    // vpnInitFailed copies this exact text further down, so a wording change here also changes
    // that message, including its trailing space.
    LocaleStrings.strings.unableToConnect = "Unable to connect to server. Please check network connect or the VPN address. ";
    LocaleStrings.strings.loginFailure = "Login Failure";
    LocaleStrings.strings.unknownError = "Error is unknown. ";
    LocaleStrings.strings.checkNetworkConnection = "Please check network connection. ";
    LocaleStrings.strings.notSupported = "This is not supported. ";
    LocaleStrings.strings.tryAgain = "Try Again";
    LocaleStrings.strings.back = "Back";
    LocaleStrings.strings.exit = "Exit";
    LocaleStrings.strings.ok = "OK";
    LocaleStrings.strings.cancel = "Cancel";
    // finish, back, ok and cancel are sources for many later copies (finishAlt, backAlt2, okAlt,
    // cancelAlt, done, confirmText and others); editing one of these literals changes all of its
    // copies.
    LocaleStrings.strings.finish = "Finish";
    LocaleStrings.strings.passwordMustChange = "Password must be changed now!";
    LocaleStrings.strings.loginSuccessful = "Login successful! ";
    LocaleStrings.strings.logoutSuccessful = "Logout successful! ";
    LocaleStrings.strings.usernameOrPasswordRequired = "Username or password is required.";
    LocaleStrings.strings.importCertificateNoSdCard = "Failed to import certificate, for SD card is not found. ";
    LocaleStrings.strings.certificateRequired = "Certificate is required. ";
    LocaleStrings.strings.certificateExists = "It already exists. Do you want to replace the existing one? ";
    LocaleStrings.strings.certificatePasswordInvalid = "Certificate password is invalid. ";
    LocaleStrings.strings.certificatePasswordRequired = "Certificate password is required. ";
    LocaleStrings.strings.selectCertificate = "Select Certificate";
    LocaleStrings.strings.importAction = "Import";
    // These copies take the values of finish and back assigned above at this moment; placed above
    // those lines, they would receive whatever the fields held before this call instead.
    LocaleStrings.strings.finishAlt = LocaleStrings.strings.finish;
    LocaleStrings.strings.backAlt = LocaleStrings.strings.back;

    // password
    LocaleStrings.strings.passwordAlt = "Password";
    LocaleStrings.strings.backAlt2 = LocaleStrings.strings.back;
    LocaleStrings.strings.okAlt = LocaleStrings.strings.ok;
    LocaleStrings.strings.cancelAlt = LocaleStrings.strings.cancel;
    LocaleStrings.strings.passwordAlt2 = "Password";
    LocaleStrings.strings.selectPassword = "Please select a password.";
    LocaleStrings.strings.certificateAlt = "Certificate";
    LocaleStrings.strings.passwordLabel = "Password: ";

    // verification Code
    LocaleStrings.strings.verificationAlt = "Verification";
    // Unlike the other blocks, okAlt2 and backAlt3 are literals, not copies; randCodeConfirm and
    // randCodeBack copy them later, so the verification screen keeps these words even if the
    // common ok or back text changes.
    LocaleStrings.strings.okAlt2 = "OK";
    LocaleStrings.strings.backAlt3 = "Back";
    LocaleStrings.strings.typeTextInPicture = "Type the text you see in picture";
    LocaleStrings.strings.change = "Change";
    LocaleStrings.strings.wordRequired = "Word is required.";
    LocaleStrings.strings.usernameOrPasswordInvalid = "Username or password is invalid. ";
    // injectExpired copies this text in the mapping block below.
    LocaleStrings.strings.trialExpired = "Trial period for the application has expired!";

    // otp
    LocaleStrings.strings.sms = "SMS";
    // Holds a String.format pattern with one %s; smsSentFormat below shares it.
    LocaleStrings.strings.otpSentType = "OTP was sent to %s. Type: ";
    LocaleStrings.strings.sendAgain = "Send Again";
    LocaleStrings.strings.backAlt4 = LocaleStrings.strings.back;
    LocaleStrings.strings.okAlt3 = LocaleStrings.strings.ok;
    LocaleStrings.strings.error = "Error";
    LocaleStrings.strings.otpRequired = "OTP is required. ";
    LocaleStrings.strings.sendingRequest = "Sending request...";
    // The same message as otpSentType without the trailing prompt; smsResentFormat copies it and
    // fills the same %s.
    LocaleStrings.strings.otpSent = "OTP was sent to %s";
    LocaleStrings.strings.primaryAuthNotPerformed = "Primary authentication is not performed yet. Please log in again. ";
    LocaleStrings.strings.otpResendError = "Error sending OTP again";
    LocaleStrings.strings.accountLocked = "You are trying brute-force login. Account is locked. ";
    LocaleStrings.strings.ipLocked = "You are trying brute-force login. IP address is locked. ";
    LocaleStrings.strings.networkError = "Network connection error";
    LocaleStrings.strings.previousOtpValid = "The previous OTP is still valid. ";
    LocaleStrings.strings.notSuitablePublic = "This is not suitable for public account. ";

    // token
    LocaleStrings.strings.token = "Token";
    LocaleStrings.strings.backAlt5 = LocaleStrings.strings.back;
    LocaleStrings.strings.okAlt4 = LocaleStrings.strings.ok;
    // passcode and tips end with ": " and are set as literals.
    LocaleStrings.strings.passcode = "Passcode: ";
    LocaleStrings.strings.chap = "CHAP";
    LocaleStrings.strings.tips = "Tips: ";

    // credential
    LocaleStrings.strings.credential = "Credential";
    LocaleStrings.strings.passwordAlt3 = "Password";

    // pattern password
    LocaleStrings.strings.patternPassword = "Pattern Password";
    LocaleStrings.strings.drawPattern = "Draw Pattern";
    LocaleStrings.strings.leaveScreenAfterDrawing = "Leave the screen when you finish drawing";
    // The count 4 is written into the literal; no formatting supplies it.
    LocaleStrings.strings.atLeastFourDots = "At least 4 dots must be connected.";
    LocaleStrings.strings.patternSaved = "The pattern is saved. ";
    LocaleStrings.strings.reset = "Reset";
    LocaleStrings.strings.mustMatchPattern = "It must be the same with the pattern you drawn just now.";
    LocaleStrings.strings.drawPatternAgain = "Draw pattern again";
    // A pattern with one %s placeholder; the text stays unformatted until a caller passes the
    // value.
    LocaleStrings.strings.passwordIncorrect = "Password is incorrect. %s attempts remaining";
    LocaleStrings.strings.forgetPassword = "Forget password";
    LocaleStrings.strings.logoutChangeUser = "Logout/Change user";

    // forget pattern password
    LocaleStrings.strings.patternPasswordSaved = "The pattern password is saved. ";
    // forgotPasswordTitle copies this copy below, so both end at the single forgetPassword literal
    // set in the pattern password block.
    LocaleStrings.strings.forgetPasswordAlt = LocaleStrings.strings.forgetPassword;
    LocaleStrings.strings.forgetPatternNote = "If pattern password is forgotten, re-login is required.";

    // dialog
    LocaleStrings.strings.patternPasswordCleared = "Pattern Password Cleared";
    LocaleStrings.strings.loginToSetPattern = "Log in again to set pattern password. ";
    LocaleStrings.strings.reLogin = "Re-Login";

    // session timed out
    LocaleStrings.strings.sessionTimesOut = "Session Times Out";
    // reloginTitle and reloginMessage copy these two texts near the end.
    LocaleStrings.strings.sessionTimedOutMessage = "Session times out. Please log in again. ";

    // session expired
    LocaleStrings.strings.sessionExpiredReconnecting = "Session has expired. Reconnecting, please wait...";

    // network check
    LocaleStrings.strings.checkingNetwork = "Checking network environment...";

    // SSO
    LocaleStrings.strings.ssoRecording = "SSO Recording";
    LocaleStrings.strings.startSsoRecordingQuestion = "Start sso recording now?";
    LocaleStrings.strings.yes = "Yes";
    LocaleStrings.strings.no = "No";
    // ssoInitFailed copies this message in the mapping block.
    LocaleStrings.strings.ssoConfigInitFailed = "Fail to initialize SSO config, unable to start recording mode";

    // verification code dialog
    LocaleStrings.strings.verificationCodeRequired = "Verification code is required";
    // okAlt5 and exitAlt are their own literals, so they don't follow edits to ok or exit.
    LocaleStrings.strings.okAlt5 = "OK";
    LocaleStrings.strings.exitAlt = "Exit";

    // verifying dialog
    LocaleStrings.strings.sso = "SSO";
    LocaleStrings.strings.submittingVerificationCode = "Submiting verification code...";
    // String.format runs once here, so the stored text is already filled in: with the argument 4
    // it reads "Verification code should contain 4 digits, please enter a valid one!" and holds no
    // placeholder for callers. Changing the digit count means changing this argument, and %d is
    // formatted with the default locale.
    LocaleStrings.strings.verificationCodeDigits = String.format("Verification code should contain %d digits, please enter a valid one!", Integer.valueOf(4));

    // error dialog
    LocaleStrings.strings.unableToConnectExclaim = "Unable to connect to server!";
    LocaleStrings.strings.verificationFailure = "Verification Failure";
    LocaleStrings.strings.ssoAlt = "SSO";

    // consult dialog
    LocaleStrings.strings.unableToConnectRetry = "Unable to connect to server, do you want to try again?";
    LocaleStrings.strings.tryAgainAlt = "Try Again";

    // retrying dialog
    LocaleStrings.strings.ssoAlt2 = "SSO";
    // Set here and copied nowhere in this method.
    LocaleStrings.strings.retrying = "Retrying...";

    // SSO webpage
    LocaleStrings.strings.unableToConnectExclaimAlt = "Unable to connect to server!";
    LocaleStrings.strings.verificationSuccess = "Verification Success.";
    LocaleStrings.strings.verificationCodeError = "Verification Code Error.";
    LocaleStrings.strings.unableToConnectStartRecording = "Unable to connect to server, please start recording.";
    LocaleStrings.strings.recordingTimedOut = "Recording timed out! Please restart recording!";
    LocaleStrings.strings.unknownErrorDot = "Unknown Error.";
    LocaleStrings.strings.unableToConnectExclaimAlt2 = "Unable to connect to server!";
    LocaleStrings.strings.submit = "Submit";

    // The single source for both randCode and verifyCodeHint in the mapping block.
    LocaleStrings.strings.randcode = "Randcode";
    
    LocaleStrings.strings.requirePermission = "Require Permission";
    // The permission texts are copied into permissionRationale, permissionConfirm,
    // permissionDenied and openSettings near the end.
    LocaleStrings.strings.permissionNeededMessage = "create VPN tunnel need some permissions, please grant them on permissions page";
    LocaleStrings.strings.request = "Request";
    LocaleStrings.strings.requestPermissionsFailed = "Request permissions failed, can not create VPN tunnel，please launch permissions page to grant them";
    LocaleStrings.strings.launch = "Launch";

    // The authorization messages are literals; only authNeedHigherRank is copied later, into
    // authRankNotFit.
    LocaleStrings.strings.authCheckFailed = "you authorization check failed, you account will be force lagout";
    LocaleStrings.strings.authFrozen = "you authorization is freize, you account will be force lagout";
    LocaleStrings.strings.authCheckUnknown = "you authorization check result unkonw, you account will be force lagout";
    LocaleStrings.strings.authCheckParamError = "you authorization check para error, you account will be force lagout";
    // The two literals are joined by + into one constant string, and the space at the end of the
    // first sits next to the space that starts the second.
    LocaleStrings.strings.authNeedHigherRank = "you connect device need more high authorization rank, " +
      " you account will be force lagout";
    LocaleStrings.strings.authResultIllegal = "you authorization check reslut is illegal, you account will be force lagout";
    LocaleStrings.strings.deviceNotAuthorized = "you device is not authorizationed, you account will be force lagout";
    LocaleStrings.strings.authCheckRandomError = "you authorization check random error, you account will be force lagout";
    LocaleStrings.strings.authCheckNetError = "author check net error，but server can connect, you account will be force lagout";

    LocaleStrings.strings.errorContactAdmin = "An error occurred, please contact administrator. Exiting...";
    // Each action has a plain text and a variant with one %s for the app name, so a rewording
    // should touch both texts of the pair.
    LocaleStrings.strings.completeActionUsing = "Complete action using";
    // para 1: app name
    LocaleStrings.strings.completeActionUsingApp = "Complete action using %s";
    LocaleStrings.strings.openWith = "Open with";
    // para 1: app name
    LocaleStrings.strings.openWithApp = "Open with %s";
    LocaleStrings.strings.editWith = "Edit with";
    // para 1: app name
    LocaleStrings.strings.editWithApp = "Edit with %s";
    LocaleStrings.strings.shareWith = "Share with";
    // para 1: app name
    LocaleStrings.strings.shareWithApp = "Share with %s";
    LocaleStrings.strings.noAppsForAction = "No apps can perform this action.";
    LocaleStrings.strings.chooseAction = "Choose an action";
    LocaleStrings.strings.justOnce = "Just once";
    LocaleStrings.strings.always = "Always";
    LocaleStrings.strings.useDifferentApp = "Use a different app";
    // A literal that no line below copies.
    LocaleStrings.strings.disallowShareSecure = "Disallow share to secure application";
    // aWork
    LocaleStrings.strings.aWorkLoggedOut = "aWork Loggedout";
    LocaleStrings.strings.aWorkLoggedOutMessage = "aWork loggedout, please launch aWork and do authorization";
    LocaleStrings.strings.launchAWork = "Launch aWork";
    LocaleStrings.strings.cannotLaunchAWork = "Cannot launch aWork, please check whether aWork installed correcttly";
    // names the screens read; most copy a text above
    LocaleStrings.strings.loginText = LocaleStrings.strings.logIn;
    // Each copy from here to the end takes the source field's current value, so these lines must
    // stay below the blocks they read, and later edits to a source field don't reach fields
    // already copied.
    LocaleStrings.strings.ssoLoginText = LocaleStrings.strings.logInRecordingMode;
    LocaleStrings.strings.passwordTab = LocaleStrings.strings.account;
    LocaleStrings.strings.certificateTab = LocaleStrings.strings.certificate;
    LocaleStrings.strings.userName = LocaleStrings.strings.username;
    LocaleStrings.strings.login = LocaleStrings.strings.logIn;
    LocaleStrings.strings.loginLabel = LocaleStrings.strings.logIn;
    LocaleStrings.strings.rememberPassword = LocaleStrings.strings.rememberMe;
    LocaleStrings.strings.progressTitle = LocaleStrings.strings.pleaseWait;
    // checkingNetwork is set in the network check block above, which is why this copy gets English
    // text.
    LocaleStrings.strings.detectingNetwork = LocaleStrings.strings.checkingNetwork;
    // selectingLine, loggingIn and noticeTitle are new literals with no source above.
    LocaleStrings.strings.selectingLine = "Selecting line...";
    LocaleStrings.strings.loggingIn = "Logging in...";
    LocaleStrings.strings.noticeTitle = "Notice";
    LocaleStrings.strings.vpnInitFailed = LocaleStrings.strings.unableToConnect;
    LocaleStrings.strings.authFailedTitle = LocaleStrings.strings.loginFailure;
    LocaleStrings.strings.authRankNotFit = LocaleStrings.strings.authNeedHigherRank;
    LocaleStrings.strings.authTypeUnsupported = LocaleStrings.strings.notSupported;
    LocaleStrings.strings.randCodeRequired = LocaleStrings.strings.wordRequired;
    LocaleStrings.strings.publicUserAuthFailed = LocaleStrings.strings.notSuitablePublic;
    LocaleStrings.strings.injectExpired = LocaleStrings.strings.trialExpired;
    LocaleStrings.strings.loginSucceeded = LocaleStrings.strings.loginSuccessful;
    LocaleStrings.strings.logoutSucceeded = LocaleStrings.strings.logoutSuccessful;
    LocaleStrings.strings.ssoInitFailed = LocaleStrings.strings.ssoConfigInitFailed;
    // A new literal with no matching text earlier in the method.
    LocaleStrings.strings.ssoLoginFailed = "SSO login failed, logging out...";
    LocaleStrings.strings.permissionTitle = LocaleStrings.strings.requirePermission;
    LocaleStrings.strings.permissionRationale = LocaleStrings.strings.permissionNeededMessage;
    LocaleStrings.strings.permissionConfirm = LocaleStrings.strings.request;
    LocaleStrings.strings.permissionDenied = LocaleStrings.strings.requestPermissionsFailed;
    LocaleStrings.strings.openSettings = LocaleStrings.strings.launch;
    // The caller supplies one %s argument, the phone number.
    LocaleStrings.strings.smsSentFormat = LocaleStrings.strings.otpSentType;
    LocaleStrings.strings.smsResentFormat = LocaleStrings.strings.otpSent;
    LocaleStrings.strings.smsStillValid = LocaleStrings.strings.previousOtpValid;
    // The re-send results 1 to 4 and the unknown one, in the order of the otp block.
    LocaleStrings.strings.smsRegetFailed = LocaleStrings.strings.primaryAuthNotPerformed;
    LocaleStrings.strings.smsRegetRetry = LocaleStrings.strings.otpResendError;
    LocaleStrings.strings.smsRegetRejected = LocaleStrings.strings.accountLocked;
    LocaleStrings.strings.smsRegetUnavailable = LocaleStrings.strings.ipLocked;
    LocaleStrings.strings.smsRegetUnknownError = LocaleStrings.strings.networkError;
    // smsTitle and smsAuthTitle both copy the single sms text, so they always show the same word.
    LocaleStrings.strings.smsTitle = LocaleStrings.strings.sms;
    LocaleStrings.strings.smsAuthTitle = LocaleStrings.strings.sms;
    LocaleStrings.strings.smsCodeEmpty = LocaleStrings.strings.otpRequired;
    LocaleStrings.strings.requestingSms = LocaleStrings.strings.sendingRequest;
    // smsAuthTips and challengePrompt are new literals.
    LocaleStrings.strings.smsAuthTips = "Type the OTP sent to your phone.";
    LocaleStrings.strings.regetSms = LocaleStrings.strings.sendAgain;
    LocaleStrings.strings.challengePrompt = "Challenge: ";
    LocaleStrings.strings.cancelText = LocaleStrings.strings.cancel;
    LocaleStrings.strings.confirmText = LocaleStrings.strings.ok;
    // Both new-password texts are literals defined only here.
    LocaleStrings.strings.nextPassTitle = "New Password";
    LocaleStrings.strings.nextPassHint = "Type the new password again";
    LocaleStrings.strings.done = LocaleStrings.strings.finish;
    LocaleStrings.strings.randCodeTitle = LocaleStrings.strings.verificationAlt;
    // These copy the verification-code block's own literals (backAlt3, okAlt2), not the common
    // back and ok.
    LocaleStrings.strings.randCodeBack = LocaleStrings.strings.backAlt3;
    LocaleStrings.strings.randCodeConfirm = LocaleStrings.strings.okAlt2;
    LocaleStrings.strings.randCodeTip = LocaleStrings.strings.typeTextInPicture;
    LocaleStrings.strings.randCode = LocaleStrings.strings.randcode;
    LocaleStrings.strings.randCodeRefresh = LocaleStrings.strings.change;
    LocaleStrings.strings.randCodeEmpty = LocaleStrings.strings.wordRequired;
    // Empty-input messages reuse the error texts from the common block.
    LocaleStrings.strings.usernameEmpty = LocaleStrings.strings.usernameOrPasswordRequired;
    LocaleStrings.strings.certPathEmpty = LocaleStrings.strings.certificateRequired;
    LocaleStrings.strings.certLabel = LocaleStrings.strings.selectCertificate;
    LocaleStrings.strings.certCheckLabel = "Use certificate";
    LocaleStrings.strings.actionLabel = LocaleStrings.strings.importAction;
    LocaleStrings.strings.backLabel = LocaleStrings.strings.back;
    // finishAlt is itself a copy of finish, so this chain ends at the "Finish" literal.
    LocaleStrings.strings.nextLabel = LocaleStrings.strings.finishAlt;
    LocaleStrings.strings.noCertMessage = "Please select a certificate.";
    LocaleStrings.strings.noCertKeyMessage = LocaleStrings.strings.certificatePasswordRequired;
    LocaleStrings.strings.verifyCodeHint = LocaleStrings.strings.randcode;
    LocaleStrings.strings.verifyCodeSubmit = LocaleStrings.strings.submit;
    // %s receives the number of remaining attempts.
    LocaleStrings.strings.wrongTimesHint = LocaleStrings.strings.passwordIncorrect;
    LocaleStrings.strings.enterPasswordHint = LocaleStrings.strings.drawPattern;
    // A literal used only here.
    LocaleStrings.strings.personalAreaWarning = "This app is not allowed in the personal area. Please open it from the work area.";
    LocaleStrings.strings.unlockSuccess = LocaleStrings.strings.patternPasswordSaved;
    LocaleStrings.strings.reloginTitle = LocaleStrings.strings.sessionTimesOut;
    LocaleStrings.strings.reloginMessage = LocaleStrings.strings.sessionTimedOutMessage;
    LocaleStrings.strings.failedLogoutTitle = LocaleStrings.strings.patternPasswordCleared;
    LocaleStrings.strings.failedLogoutMessage = LocaleStrings.strings.loginToSetPattern;
    LocaleStrings.strings.forgotPasswordTitle = LocaleStrings.strings.forgetPasswordAlt;
    LocaleStrings.strings.forgotPasswordMessage = LocaleStrings.strings.forgetPatternNote;
    // loggingOut, logout and progressMessage pairs all resolve to the pleaseWait and disconnecting
    // texts.
    LocaleStrings.strings.loggingOutTitle = LocaleStrings.strings.pleaseWait;
    LocaleStrings.strings.loggingOutMessage = LocaleStrings.strings.disconnecting;
    LocaleStrings.strings.logoutTitle = LocaleStrings.strings.pleaseWait;
    LocaleStrings.strings.logoutMessage = LocaleStrings.strings.disconnecting;
    LocaleStrings.strings.aworkLoginTitle = LocaleStrings.strings.aWorkLoggedOut;
    LocaleStrings.strings.aworkLoginMessage = LocaleStrings.strings.aWorkLoggedOutMessage;
    LocaleStrings.strings.loginAWork = LocaleStrings.strings.launchAWork;
    LocaleStrings.strings.startAWorkFailed = LocaleStrings.strings.cannotLaunchAWork;
    LocaleStrings.strings.progressMessage = LocaleStrings.strings.disconnecting;
    // Takes the sso text from the verifying dialog block, not ssoAlt or ssoAlt2.
    LocaleStrings.strings.connectingTitle = LocaleStrings.strings.sso;
    LocaleStrings.strings.connectingMessage = LocaleStrings.strings.submittingVerificationCode;
    LocaleStrings.strings.connectServerFailed = LocaleStrings.strings.unableToConnectExclaim;
    LocaleStrings.strings.initRecordFailed = LocaleStrings.strings.verificationFailure;
    LocaleStrings.strings.recordRequestFailed = LocaleStrings.strings.unableToConnectExclaimAlt;
    LocaleStrings.strings.noResponseMessage = LocaleStrings.strings.unableToConnectExclaimAlt2;
    LocaleStrings.strings.successMessage = LocaleStrings.strings.verificationSuccess;
    LocaleStrings.strings.unknownResultMessage = LocaleStrings.strings.unknownErrorDot;
    // Result codes 1 to 3 take the SSO webpage texts in the order they are listed in that block.
    LocaleStrings.strings.resultCode1Message = LocaleStrings.strings.verificationCodeError;
    LocaleStrings.strings.resultCode2Message = LocaleStrings.strings.unableToConnectStartRecording;
    LocaleStrings.strings.resultCode3Message = LocaleStrings.strings.recordingTimedOut;
  }
}
