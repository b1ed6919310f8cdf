/*
 * Declares the JNI bridge to the game's native code: every member is a static native method whose
 * body lives in a native library. Java code calls these methods to push events into the game, such
 * as peer lists, gifts, ad state, login and install results and connection timings. It also calls
 * them to read values the native side keeps, such as build type, ids and keys. Structured data
 * such as the peer list crosses as JSON text, and a call made before the library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.meldelix.rangoli;

public class XMessenger {
	
	//Used to check if it Production or Development environment
	public static native boolean isProdEnv();
	/**
	 * Receives the JSON from WifiDirectDeviceList.toJson, which is "{}" after clearAll.
	 */
	public static native void updatePeersInfo(String peersInfo);
	public static native void queueIncomingGift(String giftJson);
	public static native void updatePeersList(Object[] devices);
	public static native void reenableFlowers(boolean enable);
	public static native void updateWifiDirectStatus(int code, int enable);
	public static native void incentivizePlayer(String udid, String timestamp);
	public static native void initiateReceiveFlow(boolean shouldSendBack);
	//back button enable condition for android
	public static native void enableBackBtn();
	public static native boolean checkIncentivizedInstall();
	public static native void resetInstallIncentivizationFlag();
	public static native void errorCppCallbackFunction(String message);
	/**
	 * The image crosses as raw int pixels together with its width and height.
	 */
	public static native void updateContactPic(int[] pngData, int width, int height);

	public static native void updateGPSADID(String gpsAdid);

	public static native String getDeviceIdMd5Suffix();

	public static native String getPhNoEncrKey();
	public static native String getShareItEncrKey();

	//Zade Ads Callback APIs
	public static native void onZadeInit(boolean success);
	/**
	 * ZadeManager reports true when it shows the banner and false when it hides it.
	 */
	public static native void onBannerDispState(boolean isDisp);
	public static native void onBannerAdLoaded(boolean isLoaded);

	// ShareIt message click stats
	public static native void logMessageClickSendKey(String sendKey);

	public static native void hideButtons();

	//FB
	public static native void fbInviteResponse(int errorCode, String description);
	public static native void fbRegistrationSuccess(String userId, String shareITPin, String userName);
	public static native void fbRegistrationFailure();
	public static native String getZID();
	public static native void registerDeviceToken(String deviceToken);
	public static native boolean isPlayerRegistrationComplete();
	public static native void setInstalledShareITPin(String userId, String pin);
	public static native void updateToken(String fbToken);
	public static native void setIncentivizedInstallerInfo(boolean isIncentivizedUser);
	public static native void updateInstallIncentivization();
	public static native void updateStateToGame(String state);

	public static native void fbConnectedContacts(String data);
	public static native void fbUserInfoSuccess(String message, String userName, int level,
	String numTricks, String numBundles, String pkt, String score, String quests);
	public static native void fbUserInfoUpdate(String numTricks, String numBundles, String numQuests);
	public static native void setPlayerRegistered(String userId, String apiSecret, String shareITPin);

	public static native void logWsConnOpenedTime(long connectionTimeOpen);
	public static native void logWsDisconnectionTime(long connectionTimeClose);
	public static native void logWsMsgTransferTime(int successOrFailure);
}
