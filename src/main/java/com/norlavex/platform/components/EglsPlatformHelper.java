/*
 * Runs sign-in, account binding, captcha, password and payment requests through EglsNative, then
 * turns the results back into callbacks, SDK handler events and page updates. A game calls
 * initApplication and then onGameCreate; the init listener sets the channel flags, pushes device
 * data into EglsNative, restores the last stored account, registers PlatformReceiver and starts
 * the SDK profile request. Login, bind and pay methods put the working AccountInfo in
 * currentAccount and send a native request. PlatformReceiver passes each result to
 * handleResultFromPlatform, which routes it by request code to a handle* method. A login finishes
 * only when the account query that follows it succeeds while pendingLogin is set; the account is
 * then stored in AccountDatabase and published as loggedInAccount.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.beans.AccountInfo;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.AreaCodeInfo;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.gameplus.GamePlusHelper;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.talkingdata.TalkingDataHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.StringUtil;
import com.norlavex.support.views.EglsWebView;
import com.norlavex.support.wechat.WeChatSocialHelper;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance holds all state for the process. currentAccount is the account the request
 * in flight is working on. loggedInAccount is the one last restored from the database or confirmed
 * by an account query. Login, bind and query results read and update these two fields.
 */
public class EglsPlatformHelper
{
	/**
	 * Created lazily by getInstance and never set back to null in this class, so state carries
	 * across game activities for the life of the process.
	 */
	private static EglsPlatformHelper instance = null;
	/**
	 * Set only by attachWebView, which runs when web mode is on. loadUrl dereferences it directly,
	 * so it must be attached before any URL is loaded.
	 */
	private EglsWebView webView;
	/**
	 * One slot for each kind of request. Each setter or request method overwrites the previous
	 * value, so only the latest caller of a kind is notified. onGameDestroy clears all twelve
	 * slots. Result handlers skip a slot that is null.
	 */
	private OnSimpleActionCallback accountChangeCallback = null, accountQueryCallback = null, logoutCallback = null, channelBindCallback = null, mobileRegisterCodeCallback = null, mobileBindCodeCallback = null, mailRegisterCodeCallback = null, mailBindCodeCallback = null, userRecordCallback = null, passwordChangeCallback = null, passwordResetCaptchaCallback = null, passwordResetCallback = null;
	/**
	 * testServerMode makes requestSdkProfile send server id "0" and replaces the passport host
	 * with a fixed sandbox host after a successful profile. sandboxMode reaches the purchase page
	 * as the isSandboxMode extra.
	 */
	public boolean testServerMode = false, sandboxMode = false;
	/**
	 * backgrounded stops onGameResume from showing the float menu. policyRequested blocks a second
	 * profile request until a REQUEST_POLICY result clears it. pendingLogin marks that the next
	 * QUERY_ACCOUNT result completes a login rather than answering userRecordCallback.
	 */
	private boolean backgrounded = false, policyRequested = false, pendingLogin = false;
	/**
	 * -1 means unset. requestSdkProfile then falls back to Settings.eglsPlatformServer.
	 */
	private int serverIndex = -1;
	/**
	 * Stamped with System.currentTimeMillis() just before each native request is sent.
	 */
	private long lastRequestTime = 0;
	/**
	 * Incremented in onPageStart and decremented in onPageStop, so it tracks how many platform
	 * pages are started.
	 */
	private int activePageCount = 0;
	/**
	 * Platform pages in visit order, with the most recent on top. onPageStart and onPageResume
	 * move a known page back to the top, and onPageDestroy removes a page by its position.
	 */
	private Stack<EglsBaseActivity> pageStack = new Stack<>();
	/**
	 * The last page created, started, resumed or given an activity result. Most results from the
	 * platform are forwarded to it through handleResultFromHelper.
	 */
	private EglsBaseActivity currentPage = null;
	private PlatformReceiver receiver = null;
	private BaseInitProcessListener initProcessListener = null;
	private AccountInfo currentAccount = null, loggedInAccount = null;
	/**
	 * Set by setBanner and used once: the next onGameResume clears bannerPending whether or not
	 * the banner was actually shown.
	 */
	private boolean bannerPending = false;
	private String bannerUrl = "";
	/**
	 * Receives the four actions registered in the init listener. Only the main result action
	 * carries state, request code, response code and message; the two loaded actions refresh the
	 * rules page.
	 */
	private class PlatformReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent != null && intent.getAction() != null)
			{
				if(intent.getAction().equals("com.norlavex.support.RECEIVER"))
				{
					// A missing extra defaults to 0 for each of the three codes.
					final int state = intent.getIntExtra("state", 0);
					final int requestCode = intent.getIntExtra("requestCode", 0);
					final int responseCode = intent.getIntExtra("responseCode", 0);
					final String message = intent.getStringExtra("message");
					// Every native result reaches the dispatcher through this call, on the thread
					// that delivers the broadcast.
					handleResultFromPlatform(state, requestCode, responseCode, message);
				}
				else if(intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_AGREEMENT"))
				{
					// loadAgreement has already stored the text in Settings. The rules page is
					// refreshed only if it is the current page; otherwise it reads the text when
					// it is next shown.
					if(currentPage instanceof EglsCheckRulesActivity)
					{
						((EglsCheckRulesActivity) currentPage).refreshAgreement();
					}
				}
				else if(intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_POLICY"))
				{
					// Same pattern as the agreement branch, for the policy text stored by
					// loadPolicy.
					if(currentPage instanceof EglsCheckRulesActivity)
					{
						((EglsCheckRulesActivity) currentPage).refreshOperationPolicy();
					}
				}
				else if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
				{
					// Looks up the active network through the system connectivity service and
					// stops when there is none.
					ConnectivityManager cm = (ConnectivityManager) EglsSupport.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					if(info == null)
					{
						return;
					}
				}
			}
		}
	}
	private EglsPlatformHelper() {}
	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized EglsPlatformHelper getInstance()
	{
		if(null == instance)
		{
			instance = new EglsPlatformHelper();
		}
		return instance;
	}
	/**
	 * Must run before onGameCreate. It initializes the support, native and payment layers with the
	 * Application. The support layer also receives the SDK type, both versions and a fixed
	 * integer.
	 */
	public void initApplication(Application application, int sdkType, String sdkVersion, String clientVersion)
	{
		EglsSupport.getInstance().initApplication(application, sdkType, sdkVersion, clientVersion, 86868);
		EglsNative.initApplication(application);
		EglsPayment.getInstance().initApplication(application);
	}
	/**
	 * Installs the platform init listener before EglsSupport.onCreate, so the listener is in place
	 * when support reports init progress. Action 0 runs the full platform setup and action 2 exits
	 * the game; other actions are ignored.
	 */
	public void onGameCreate(final Activity activity)
	{
		LogUtil.debug("EglsPlatformHelper -> onGameCreate(" + activity.getClass().getSimpleName() + ")");
		EglsSupport.getInstance().setPlatformBaseInitProcessListener(new BaseInitProcessListener()
		{
			@Override
			public void onInitProcess(Activity activity, int action)
			{
				LogUtil.debug("PlatformBaseInitProcessListener -> onInitProcess(" + action + ")");
				switch(action)
				{
					case 0:
					{
						// Both texts show a loading placeholder until the profile succeeds and
						// loadAgreement and loadPolicy replace them.
						Settings.agreementText = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_loading);
						Settings.policyText = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_loading);
						// CN publishment always turns mobile sign-in on. In other regions, if
						// mobile sign-in is already on, the area code list is reset to a single
						// entry selected at index 0. getAreaCode therefore has a valid index
						// before the profile supplies the full list.
						if(EglsSupport.getInstance().isCNPublishment())
						{
							EglsPlatformBase.isEnableMobileSignIn = true;
						}
						else
						{
							if(EglsPlatformBase.isEnableMobileSignIn)
							{
								Settings.selectedAreaCodeIndex = 0;
								Settings.areaCodeInfos = new AreaCodeInfo[]{ new AreaCodeInfo("臺灣", "00886") };
							}
						}
						// Chooses channel flags by region. CN turns on WeChat and QQ and turns off
						// Google and Facebook; every other region does the reverse.
						if(EglsSupport.getInstance().isCNPublishment())
						{
							EglsPlatform.isEnableWeChatSignIn = true;
							EglsPlatform.isEnableQQSignIn = true;
							EglsPlatform.isEnableGoogleSignIn = false;
							EglsPlatform.isEnableFacebookSignIn = false;
						}
						else
						{
							EglsPlatform.isEnableWeChatSignIn = false;
							EglsPlatform.isEnableQQSignIn = false;
							EglsPlatform.isEnableGoogleSignIn = true;
							EglsPlatform.isEnableFacebookSignIn = true;
						}
						// Pushes log, app, device and channel identifiers into the native layer.
						// These setters run before the worker thread below calls
						// requestSdkProfile.
						EglsNative.setEnableLog("" + LogUtil.isEnable());
						EglsNative.setPackage(Settings.packageName);
						EglsNative.setClientVersion(AppUtil.getVersionName(EglsSupport.getInstance().getApplication()));
						EglsNative.setSdkVersion(Settings.useSdkVersion);
						// The mac value joins the serial number and the unique number.
						// handleLoginRequest uses the same joined string as the guest device id.
						EglsNative.setMac(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
						EglsNative.setUdid(AppUtil.getUniqueNumber(EglsSupport.getInstance().getApplication()));
						EglsNative.setDevice(AppUtil.getModelName());
						EglsNative.setBrand(Settings.deviceBrand);
						EglsNative.setChip(Settings.deviceCoreModel);
						// IMEI and Android ID are always sent as empty strings.
						EglsNative.setImei("");
						EglsNative.setAndroidId("");
						EglsNative.setSerialNo(Settings.deviceSerialNumber);
						EglsNative.setPlatformVersion(AppUtil.getPlatformVersion());
						EglsNative.setPlatformIsRoot("" + AppUtil.isRootSystem());
						EglsNative.setLocale(Settings.locale);
						EglsNative.setAppId(Settings.eglsAppId);
						EglsNative.setWeChatAppId(Settings.wxAppId);
						EglsNative.setQQAppId(Settings.qqAppId);
						EglsNative.setGoogleClientId(Settings.googleClientId);
						EglsNative.setFacebookApplicationId(Settings.facebookAppId);
						EglsNative.setAliAppId(Settings.alipayAppId);
						EglsNative.setOneStoreAppId(Settings.oneStoreAppId);
						// Restores the first stored account row into loggedInAccount, so
						// loginLastAccount can log in again without asking the user. With no
						// record, loggedInAccount stays null.
						AccountDatabase helper = new AccountDatabase(EglsSupport.getInstance().getApplication());
						if(helper.hasRecord())
						{
							loggedInAccount = new AccountInfo();
							Cursor cursor = helper.queryAccount();
							if(cursor.moveToFirst())
							{
								String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
								loggedInAccount.setAccountType(accountType);
								String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
								loggedInAccount.setLoginType(loginType);
							
								String userAccount = cursor.getString(cursor.getColumnIndex("user_account"));
								// Stored values go in with the false flag, while values typed by
								// the user elsewhere use true. handleLoginRequest later passes the
								// account and password through AppUtil.deCode before sending them.
								loggedInAccount.setUserAccount(userAccount, false);
								String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
								loggedInAccount.setEglsAccount(eglsAccount);
								String password = cursor.getString(cursor.getColumnIndex("user_password"));
								loggedInAccount.setUserPassword(password, false);
							
								String eglsUID = cursor.getString(cursor.getColumnIndex("egls_uid"));
								loggedInAccount.setEglsUid(eglsUID);
								String channelUID = cursor.getString(cursor.getColumnIndex("channel_uid"));
								loggedInAccount.setChannelUid(channelUID);
								String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
								loggedInAccount.setEglsToken(eglsToken);
								String channelToken = cursor.getString(cursor.getColumnIndex("channel_token"));
								loggedInAccount.setChannelToken(channelToken);
							
								// The nickname and the channel extra live in the generic extra_3
								// and extra_4 columns. The CR login branch can reuse the channel
								// extra to skip its sign-in UI.
								String nickName = cursor.getString(cursor.getColumnIndex("extra_3"));
								loggedInAccount.setNickname(nickName);
								String channelExtra = cursor.getString(cursor.getColumnIndex("extra_4"));
								loggedInAccount.setChannelExtra(channelExtra);
							}
							if(null != cursor)
							{
								cursor.close();
							}
						}
						// The database is closed whether or not a record was found.
						helper.closeDatabase();
						if(EglsSupport.getInstance().isKRPublishment())
						{
							EglsPlatform.isEnableOpenNaverCafeOnEnterGame = true;
						}
						// The receiver is registered on the Application rather than the activity,
						// so it keeps receiving between game activities. release unregisters it
						// and sets it to null.
						receiver = new PlatformReceiver();
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.norlavex.support.RECEIVER");
						filter.addAction("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
						filter.addAction("com.norlavex.support.RECEIVER_LOADED_POLICY");
						filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
						// On API 33 and later the receiver is registered as not exported. Older
						// versions register it with a package-scoped permission, so only senders
						// holding that permission can deliver these actions.
						if(Build.VERSION.SDK_INT >= 33)
						{
							EglsSupport.getInstance().getApplication().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
						}
						else
						{
							EglsSupport.getInstance().getApplication().registerReceiver(receiver, filter, EglsSupport.getInstance().getApplication().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
						}
						EglsTester.printDebug("continueInit():eglsAppId = " + Settings.eglsAppId);
						EglsTester.printDebug("continueInit():eglsPublishmentArea = " + Settings.eglsPublishmentArea);
						EglsTester.printDebug("continueInit():eglsPlatformServer = " + Settings.eglsPlatformServer);
						EglsTester.printDebug("continueInit():eglsPayChannel = " + Settings.eglsPayChannel);
						EglsTester.printDebug("continueInit():devicePhysicalWidth = " + Settings.devicePhysicalWidth);
						EglsTester.printDebug("continueInit():devicePhysicalHeight = " + Settings.devicePhysicalHeight);
						// In web mode the activity's whole content becomes an EglsWebView, which
						// later shows the portal URL after login.
						if(EglsPlatform.isWebMode)
						{
							EglsPlatformHelper.this.attachWebView(activity);
						}
						// The advertising id lookup blocks and must not run on the main thread, so
						// a worker thread does it and then starts the profile request.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
									if(info != null)
									{
										// If the lookup returns null, Settings.adid keeps whatever
										// value it had before.
										Settings.adid = info.getId();
									}
									EglsTester.printDebug("Runnable -> run():AAID = " + Settings.adid);
									EglsNative.setAdid(Settings.adid);
								}
								catch(Exception e)
								{
									e.printStackTrace();
									// On any failure the native layer gets an empty adid.
									EglsNative.setAdid("");
								}
								finally
								{
									// The finally block makes sure the profile request is sent
									// whether or not the id lookup worked. In sdkInitMode 1, init
									// is reported done here without waiting for the profile. Mode
									// 0 reports init only after a successful profile in
									// handleResultFromPlatform.
									EglsPlatformHelper.getInstance().requestSdkProfile();
									if(Settings.sdkInitMode == 1)
									{
										if(EglsSupport.getInstance().isHaveSDKActionHandler())
										{
											EglsSupport.getInstance().getSDKActionHandler().onHandleInit(0, "");
										}
									}
								}
							}
						}).start();
			
					}
					break;
					case 2:
					{
						// exitGame ends the process, so nothing after action 2 runs.
						exitGame(activity);
					}
					break;
				}
			}
		});
		// Support receives onCreate only after the platform listener is installed, so the listener
		// can receive its init actions.
		EglsSupport.getInstance().onCreate(activity, true);
		EglsPayment.getInstance().onCreate(activity);
	}
	/**
	 * Replaces the activity's content view with a new EglsWebView and keeps it for loadUrl and
	 * getWebView. Calling it again replaces the previous view.
	 */
	public void attachWebView(Activity activity)
	{
		webView = new EglsWebView(activity);
		activity.setContentView(webView);
	}
	/**
	 * Passes resume to support and then payment. It shows the float menu unless a token failure or
	 * login flow has marked the helper backgrounded, then shows any pending banner.
	 */
	public void onGameResume(Activity activity)
	{
		LogUtil.debug("EglsPlatformHelper -> onGameResume(" + activity.getClass().getSimpleName() + ")");
		EglsSupport.getInstance().onResume(activity);
		EglsPayment.getInstance().onResume(activity);
		if(!backgrounded)
		{
			FloatMenuManager.getInstance().showFloatMenu(activity);
		}
		if(bannerPending)
		{
			// The banner is shown unless the manifest meta isEnableShowBanner is false (it
			// defaults to true) or this is a fast login on the app's first run. bannerPending is
			// cleared either way.
			if(AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getBoolean("isEnableShowBanner", true))
			{
				if(!EglsPlatform.isFastLogin() || !AppUtil.isFirstRun())
				{
					BannerManager.getInstance().show(activity, bannerUrl, EglsPlatform.isEnableBannerSwitch);
				}
			}
			bannerPending = false;
		}
	}
	/**
	 * Mirrors onGameResume in reverse order: the float menu is hidden first, payment pauses before
	 * support, and any banner is dismissed last.
	 */
	public void onGamePause(Activity activity)
	{
		LogUtil.debug("EglsPlatformHelper -> onGamePause(" + activity.getClass().getSimpleName() + ")");
		FloatMenuManager.getInstance().hideFloatMenu(activity);
		EglsPayment.getInstance().onPause(activity);
		EglsSupport.getInstance().onPause(activity);
		BannerManager.getInstance().dismiss(activity);
	}
	/**
	 * Drops all stored callbacks so that results arriving after destroy reach no old listener,
	 * then passes destroy to payment and then support.
	 */
	public void onGameDestroy(Activity activity)
	{
		LogUtil.debug("EglsPlatformHelper -> onGameDestroy(" + activity.getClass().getSimpleName() + ")");
		accountChangeCallback = null;
		accountQueryCallback = null;
		logoutCallback = null;
		channelBindCallback = null;
		mobileRegisterCodeCallback = null;
		mobileBindCodeCallback = null;
		mailRegisterCodeCallback = null;
		mailBindCodeCallback = null;
		userRecordCallback = null;
		passwordChangeCallback = null;
		passwordResetCaptchaCallback = null;
		passwordResetCallback = null;
		EglsPayment.getInstance().onDestroy(activity);
		EglsSupport.getInstance().onDestroy(activity);
	}
	/**
	 * Unregisters the receiver only once, guarded by the null check, then releases payment, native
	 * and support in that order. After this call no platform broadcast reaches the helper.
	 */
	public void release(Activity activity)
	{
		LogUtil.debug("EglsPlatformHelper -> release(" + activity.getClass().getSimpleName() + ")");
		if(receiver != null)
		{
			EglsSupport.getInstance().getApplication().unregisterReceiver(receiver);
			receiver = null;
		}
		EglsPayment.getInstance().release(activity);
		EglsNative.release();
		EglsSupport.getInstance().release(activity);
	}
	/**
	 * policyRequested keeps the profile request from being sent again while one is in flight;
	 * every REQUEST_POLICY result clears the flag. The server id is "0" in test mode, otherwise
	 * serverIndex when it is 0 or more, otherwise Settings.eglsPlatformServer. For example,
	 * serverIndex 3 gives "3", and serverIndex -1 with server 1 gives "1".
	 */
	public void requestSdkProfile()
	{
		if(!policyRequested)
		{
			policyRequested = true;
			lastRequestTime = System.currentTimeMillis();
			String serverId = "";
			if(testServerMode)
			{
				serverId = "0";
			}
			else
			{
				serverId = (0<=serverIndex) ? ("" + serverIndex) : ("" + Settings.eglsPlatformServer);
			}
			EglsNative.requestEglsSdkProfile(serverId);
		}
	}
	/**
	 * handleResultFromPlatform returns at once on SDK_ACTIVITY results, so nothing here waits for
	 * this request.
	 */
	public void requestSdkActivity(String appKey)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsSdkActivity(appKey);
	}
	public void setSandboxMode(boolean enable)
	{
		sandboxMode = enable;
	}
	/**
	 * Takes effect only if set before requestSdkProfile sends the profile request. A negative
	 * index falls back to the configured server.
	 */
	public void setServerIndex(int index)
	{
		serverIndex = index;
	}
	public void setFlavorsBasePackage(final String basePackage)
	{
		ResUtil.setFlavorsBasePackage(basePackage);
	}
	/**
	 * Opens the bind page only if something can still be bound. Otherwise the SDK handler gets
	 * code 2 with CHANNEL_BIND_UNAVAILABLE. When neither single nor multi bind is active, nothing
	 * happens. In single-bind mode loggedInAccount must be non-null, because it is dereferenced
	 * without a check.
	 */
	public void startChannelBind(Activity activity)
	{
		if(EglsPlatformBase.isSingleBind())
		{
			if(getInstance().getLoggedInAccount().canBindChannel())
			{
				Intent intent = new Intent(activity, EglsChannelBindActivity.class);
				activity.startActivity(intent);
			}
			else
			{
				if(EglsSupport.getInstance().isHaveSDKActionHandler())
				{
					EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, "", "", "CHANNEL_BIND_UNAVAILABLE");
				}
			}
		}
		else if(EglsPlatformBase.isMultiBind())
		{
			// counts the sign-in channels that can still be bound
			int size = 1;
			// size starts at 1 for the base option and is set to 0 when that option is off or
			// already bound; each enabled channel not yet bound then adds one. Inside this branch
			// isMultiBind() is true, so each channel test reduces to "not already bound". Example
			// outside CN and KR: mail bound, Google and Facebook enabled and unbound gives 1 → 0 →
			// 1 → 2, so the page opens.
			if(EglsSupport.getInstance().isCNPublishment())
			{
				if(!EglsPlatformBase.isEnableEglsSignIn || EglsPlatformBase.isMultiBind() && (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile()))
				{
					size = 0;
				}
				if(EglsPlatformBase.isEnableWeChatSignIn && (!EglsPlatformBase.isMultiBind() || !EglsNative.isMultiBindWechat()))
				{
					size++;
				}
				if(EglsPlatformBase.isEnableQQSignIn && (!EglsPlatformBase.isMultiBind() || !EglsNative.isMultiBindQQ()))
				{
					size++;
				}
			}
			else if(EglsSupport.getInstance().isKRPublishment())
			{
				// In KR the base option is Google sign-in rather than mail or mobile, and Facebook
				// is the only extra channel counted.
				if(!EglsPlatformBase.isEnableGoogleSignIn || EglsPlatformBase.isMultiBind() && EglsNative.isMultiBindGoogle())
				{
					size = 0;
				}
				if(EglsPlatformBase.isEnableFacebookSignIn && (!EglsPlatformBase.isMultiBind() || !EglsNative.isMultiBindFacebook()))
				{
					size++;
				}
			}
			else
			{
				if(!EglsPlatformBase.isEnableEglsSignIn || EglsPlatformBase.isMultiBind() && (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile()))
				{
					size = 0;
				}
				if(EglsPlatformBase.isEnableGoogleSignIn && (!EglsPlatformBase.isMultiBind() || !EglsNative.isMultiBindGoogle()))
				{
					size++;
				}
				if(EglsPlatformBase.isEnableFacebookSignIn && (!EglsPlatformBase.isMultiBind() || !EglsNative.isMultiBindFacebook()))
				{
					size++;
				}
				if(EglsPlatformBase.isEnableCRSignIn && (!EglsPlatformBase.isMultiBind() || !EglsNative.isMultiBindCR()))
				{
					size++;
				}
				if(EglsPlatformBase.isEnableLineSignIn && (!EglsPlatformBase.isMultiBind() || !EglsNative.isMultiBindLINE()))
				{
					size++;
				}
			}
			// With size 0 there is nothing left to bind, so the handler is told instead of opening
			// an empty page.
			if(size > 0)
			{
				Intent intent = new Intent(activity, EglsChannelBindActivity.class);
				activity.startActivity(intent);
			}
			else
			{
				if(EglsSupport.getInstance().isHaveSDKActionHandler())
				{
					EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, "", "", "CHANNEL_BIND_UNAVAILABLE");
				}
			}
		}
	}
	/**
	 * The QUERY_ACCOUNT result means different things depending on pendingLogin. When it is set,
	 * the result completes a login. Otherwise it answers userRecordCallback, if one is waiting.
	 */
	public void requestAccountQuery()
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsAccountQuery();
	}
	public void setAccountChangeCallback(OnSimpleActionCallback callback)
	{
		accountChangeCallback = callback;
	}
	public OnSimpleActionCallback getAccountChangeCallback()
	{
		return accountChangeCallback;
	}
	public void setAccountQueryCallback(OnSimpleActionCallback callback)
	{
		accountQueryCallback = callback;
	}
	public OnSimpleActionCallback getAccountQueryCallback()
	{
		return accountQueryCallback;
	}
	public void setLogoutCallback(OnSimpleActionCallback callback)
	{
		logoutCallback = callback;
	}
	public OnSimpleActionCallback getLogoutCallback()
	{
		return logoutCallback;
	}
	public void setChannelBindCallback(OnSimpleActionCallback callback)
	{
		channelBindCallback = callback;
	}
	public OnSimpleActionCallback getChannelBindCallback()
	{
		return channelBindCallback;
	}
	/**
	 * Null until an account is restored from the database at init, or a pending login finishes its
	 * account query. Several methods return early or skip their work when it is null.
	 */
	public AccountInfo getLoggedInAccount()
	{
		return loggedInAccount;
	}
	public void setSdkActionHandler(SDKActionHandler handler)
	{
		EglsSupport.getInstance().setSDKActionHandler(handler);
	}
	/**
	 * Only stored here. The banner is shown, or dropped, on the next onGameResume.
	 */
	public void setBanner(boolean enable, String uri)
	{
		bannerPending = enable;
		bannerUrl = uri;
	}
	public AccountInfo getCurrentAccount()
	{
		return currentAccount;
	}
	public void setBackgrounded(boolean backgrounded)
	{
		this.backgrounded = backgrounded;
	}
	public boolean isBackgrounded()
	{
		return backgrounded;
	}
	public WebView getWebView()
	{
		return webView;
	}
	/**
	 * setFrom(Settings.adFrom) is sent before each login request (guest, account and channel auth)
	 * but not before register or bind requests.
	 */
	private void requestGuestLogin(String deviceId)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.setFrom(Settings.adFrom);
		EglsNative.requestEglsGuestLogin(deviceId);
	}
	private void requestAccountLogin(String account, String password)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.setFrom(Settings.adFrom);
		EglsNative.requestEglsAccountLogin(account, password);
	}
	/**
	 * The native call takes the password before the captcha. registerMobile reorders its own
	 * arguments to match.
	 */
	private void requestMobileRegister(String account, String password, String captcha)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMobileRegister(account, password, captcha);
	}
	private void requestMailRegister(String account, String password, String captcha)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMailRegister(account, password, captcha);
	}
	/**
	 * type is the ordinal of an Action.Request login value in decimal; account is the channel uid
	 * and token is the channel credential. extraData is empty for every channel except the CR
	 * login.
	 */
	private void requestChannelAuth(String type, String account, String token, String extraData)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.setFrom(Settings.adFrom);
		EglsNative.requestChannelAuth(type, account, token, extraData);
	}
	private void requestMobileVerifyForRegister(String mobile)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMobileVerifyForRegister(mobile);
	}
	private void requestMailVerifyForRegister(String mail)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMailVerifyForRegister(mail);
	}
	private void requestMobileVerifyForBind(String mobile)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMobileVerifyForBind(mobile);
	}
	private void requestMailVerifyForBind(String mail)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMailVerifyForBind(mail);
	}
	private void requestMobileBind(String phone, String password, String verify, String extraData)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMobileBind(phone, password, verify, extraData);
	}
	private void requestMailBind(String email, String password, String verify, String extraData)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMailBind(email, password, verify, extraData);
	}
	/**
	 * The argument order is token then uid, the reverse of requestChannelAuth, which takes account
	 * (uid) then token.
	 */
	private void requestChannelBind(String type, String token, String uid, String data)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestChannelBind(type, token, uid, data);
	}
	private void requestPasswordModify(String oldPassword, String newPassword)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsPasswordModify(oldPassword, newPassword);
	}
	private void requestCaptchaSend(String account, String accountType, String type)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsCaptchaSend(account, accountType, type);
	}
	private void requestCaptchaValidate(String captcha)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsCaptchaValidate(captcha);
	}
	private void requestPasswordReset(String captcha, String newPassword)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsPasswordReset(captcha, newPassword);
	}
	/**
	 * Each pay request stamps the time and forwards productId, amount and order info to its native
	 * call in that order. Their results have no branch of their own in handleResultFromPlatform
	 * and fall through to the current page.
	 */
	private void requestAliPay(String productId, String actualPaymentAmount, String cpOrderInfo)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.aliPay(productId, actualPaymentAmount, cpOrderInfo);
	}
	private void requestWeChatPay(String productId, String actualPaymentAmount, String cpOrderInfo)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.wxPay(productId, actualPaymentAmount, cpOrderInfo);
	}
	private void requestGooglePay(String productId, String actualPaymentAmount, String cpOrderInfo)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.googlePay(productId, actualPaymentAmount, cpOrderInfo);
	}
	private void requestOneStorePay(String productId, String actualPaymentAmount, String cpOrderInfo)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.oneStorePay(productId, actualPaymentAmount, cpOrderInfo);
	}
	/**
	 * Unlike the other pay requests, the amount comes before the product id here, matching the
	 * native cardPay signature.
	 */
	private void requestCardPay(String actualPaymentAmount, String productId, String cpOrderInfo, String payType, String productName, String productDesc)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.cardPay(actualPaymentAmount, productId, cpOrderInfo, payType, productName, productDesc);
	}
	private void requestMyCardPay(String productId, String actualPaymentAmount, String cpOrderInfo, String productName, String currencyType, String sandBox)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.myCardPay(productId, actualPaymentAmount, cpOrderInfo, productName, currencyType, sandBox);
	}
	private void requestGashPay(String productId, String actualPaymentAmount, String cpOrderInfo, String currency, String ip)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.gashPay(productId, actualPaymentAmount, cpOrderInfo, currency, ip);
	}
	private void requestEcPay(String productId, String actualPaymentAmount, String cpOrderInfo)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.ecPay(productId, actualPaymentAmount, cpOrderInfo);
	}
	private void requestEbPay(String productId, String actualPaymentAmount, String cpOrderInfo)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.ebPay(productId, actualPaymentAmount, cpOrderInfo);
	}
	/**
	 * Payment runs in two steps. AdyenHelper first fetches a payment session. Only resultCode 0
	 * continues to the native Adyen call, which also gets Settings.country, Settings.locale, the
	 * session and its currency. Any other code goes to the purchase handler's onError with the
	 * code in the message, for example "Adyen Pay Session Error(5)".
	 */
	private void requestAdyenPurchase(Activity activity, final String productId, final String actualPaymentAmount, final String cpOrderInfo)
	{
		AdyenHelper.getInstance().requestPurchase(activity, new AdyenHelper.OnRequestPaymentSessionHandler()
		{
			@Override
			public void onRequestPaymentSession(int resultCode, String paymentSession, String currency)
			{
				if(resultCode == 0)
				{
					lastRequestTime = System.currentTimeMillis();
					EglsNative.adyenPay(productId, actualPaymentAmount, cpOrderInfo, Settings.country, Settings.locale, paymentSession, currency);
				}
				else
				{
					if(EglsSupport.getInstance().isHaveSDKPurchaseHandler())
					{
						EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Adyen Pay Session Error(" + resultCode + ")", true);
					}
				}
			}
		});
	}
	/**
	 * These two checks decide whether handleLoginRequest can use the sign-in page and whether
	 * onPageResult forwards activity results.
	 */
	private boolean isSignInPage()
	{
		return currentPage instanceof EglsSignInActivity;
	}
	private boolean isChannelBindPage()
	{
		return currentPage instanceof EglsChannelBindActivity;
	}
	/**
	 * Finishes the activity when one is given, then ends the whole process with status 0.
	 */
	public void exitGame(Activity activity)
	{
		if(activity != null)
		{
			activity.finish();
		}
		System.exit(0);
	}
	/**
	 * A negative index means no area code and returns "". A non-negative index must lie inside
	 * Settings.areaCodeInfos. With the fallback list built at init, index 0 returns "00886".
	 */
	public String getAreaCode()
	{
		return (0 <= Settings.selectedAreaCodeIndex) ? Settings.areaCodeInfos[Settings.selectedAreaCodeIndex].getCode() : "";
	}
	/**
	 * The same index rule as getAreaCode, but returns the entry's display form.
	 */
	public String getAreaCodeForUI()
	{
		return (0 <= Settings.selectedAreaCodeIndex) ? Settings.areaCodeInfos[Settings.selectedAreaCodeIndex].getCodeForUI() : "";
	}
	/**
	 * CN publishment always stores -1, and so does any region with mobile sign-in off. Only
	 * otherwise is selectedIndex kept, for example 2 stays 2. The index is not checked against the
	 * list length here.
	 */
	public void setSelectedAreaCode(int selectedIndex)
	{
		Settings.selectedAreaCodeIndex = EglsSupport.getInstance().isCNPublishment() ? -1 : (EglsPlatformBase.isEnableMobileSignIn ? selectedIndex : -1);
	}
	/**
	 * Puts back the leading zero for area code "00886" when the phone number has exactly 9
	 * characters. For example "123456789" becomes "0123456789"; a 10-character number or any other
	 * area code passes through unchanged.
	 */
	public String formatPhoneNumber(String phone)
	{
		return (getAreaCode().equals("00886") && null != phone && phone.length() == 9) ? "0" + phone : phone;
	}
	/**
	 * Does nothing before an account is logged in; roleInfoBundle itself must be non-null. Missing
	 * keys default to "0" for ids, "" for names and 0 for numbers. Server id, role id, level and
	 * VIP level are also mirrored into EglsNative; name and balance are only stored on the
	 * account.
	 */
	public void updateRoleInfo(Bundle roleInfoBundle)
	{
		if(loggedInAccount != null)
		{
			loggedInAccount.setServerId(roleInfoBundle.getString("serverId", "0"));
			EglsNative.setUserSubgame(loggedInAccount.getServerId());
			loggedInAccount.setServerName(roleInfoBundle.getString("serverName", ""));
			loggedInAccount.setRoleId(roleInfoBundle.getString("roleId", "0"));
			EglsNative.setUserRoleId(loggedInAccount.getRoleId());
			loggedInAccount.setRoleName(roleInfoBundle.getString("roleName", ""));
			loggedInAccount.setRoleLevel(roleInfoBundle.getInt("roleLevel", 0));
			EglsNative.setUserLevel("" + loggedInAccount.getRoleLevel());
			loggedInAccount.setRoleBalance(roleInfoBundle.getInt("roleBalance", 0));
			loggedInAccount.setVipLevel(roleInfoBundle.getInt("vipLevel", 0));
			EglsNative.setUserVipLevel("" + loggedInAccount.getVipLevel());
		}
	}
	/**
	 * Needs a native user record first; without one it shows tip 78. Validation fails on none-pay
	 * mode, an empty amount, the exact strings "0", "0.0" or "0.00", an empty product id or name,
	 * or, in CP games, empty order info. Other spellings of zero such as "0.000" pass.
	 */
	public void startPurchase(Activity activity, String actualAmount, String productId, String productName, String cpOrderInfo, String productInfoArea, int currencyType)
	{
		if(EglsNative.isHaveUserRecord())
		{
			if(EglsSupport.getInstance().isNonePay() || FormatUtil.isEmpty(actualAmount) || actualAmount.equals("0") || actualAmount.equals("0.0") || actualAmount.equals("0.00") || FormatUtil.isEmpty(productId) || FormatUtil.isEmpty(productName) || EglsSupport.getInstance().isCPGame() && FormatUtil.isEmpty(cpOrderInfo))
			{
				Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
				return;
			}
			// The manifest value EGLS_PAY_OTHER_PARAM (empty if absent) goes under otherParam,
			// while payUnit comes from Settings.eglsPayCurrency.
			String eglsPayUnit = AppUtil.getAppMeta(activity).getString("EGLS_PAY_OTHER_PARAM", "");
			Bundle extras = new Bundle();
			extras.putString("amount", actualAmount);
			extras.putString("productId", productId);
			extras.putString("productName", productName);
			extras.putString("cpOrderInfo", cpOrderInfo);
			extras.putString("payUnit", Settings.eglsPayCurrency);
			extras.putBoolean("isSandboxMode", sandboxMode);
			extras.putString("otherParam", eglsPayUnit);
			extras.putInt("flag", currencyType);
			// Role data comes from loggedInAccount, which must be non-null here. A native user
			// record alone does not make it non-null.
			extras.putString("serverId", EglsPlatformHelper.getInstance().getLoggedInAccount().getServerId());
			extras.putString("roleId", EglsPlatformHelper.getInstance().getLoggedInAccount().getRoleId());
			extras.putInt("roleLevel", EglsPlatformHelper.getInstance().getLoggedInAccount().getRoleLevel());
			extras.putInt("vipLevel", EglsPlatformHelper.getInstance().getLoggedInAccount().getVipLevel());
			// An empty productInfoArea becomes purchaseType "inapp".
			extras.putString("purchaseType", FormatUtil.isEmpty(productInfoArea) ? "inapp" : productInfoArea);
			Intent intent = new Intent(activity, EglsPurchaseActivity.class);
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
		else
		{
			if(activity != null)
			{
				Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_78), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Each login method sets pendingLogin and builds an AccountInfo whose type string picks the
	 * branch in handleLoginRequest: "0" guest, "1" account, "2" GoogleSignInHelper, "3"
	 * FacebookHelper, "4" WeChatSocialHelper, "5" TencentHelper, "6" CrunchyRollHelper, "8"
	 * LINEHelper, "9" GamePlusHelper. With pending false, the account query after login answers
	 * userRecordCallback instead, so the account is not stored.
	 */
	public void loginAsGuest(Activity activity, boolean pending)
	{
		pendingLogin = pending;
		AccountInfo account = new AccountInfo();
		account.setAccountType("0");
		handleLoginRequest(activity, false, account);
	}
	public void loginWithAccount(Activity activity, String account, String password, boolean pending)
	{
		pendingLogin = pending;
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setAccountType("1");
		// User input is set with the true flag. handleLoginRequest decodes it with AppUtil.deCode
		// before sending.
		accountInfo.setUserAccount(account, true);
		accountInfo.setUserPassword(password, true);
		handleLoginRequest(activity, false, accountInfo);
	}
	public void loginWithAccountInfo(Activity activity, boolean pending, AccountInfo accountInfo)
	{
		pendingLogin = pending;
		handleLoginRequest(activity, false, accountInfo);
	}
	public void loginWithWeChat(Activity activity, boolean pending)
	{
		pendingLogin = pending;
		AccountInfo account = new AccountInfo();
		account.setAccountType("4");
		handleLoginRequest(activity, false, account);
	}
	public void loginWithQQ(Activity activity, boolean pending)
	{
		pendingLogin = pending;
		AccountInfo account = new AccountInfo();
		account.setAccountType("5");
		handleLoginRequest(activity, false, account);
	}
	public void loginWithGoogle(Activity activity, boolean pending)
	{
		pendingLogin = pending;
		AccountInfo account = new AccountInfo();
		account.setAccountType("2");
		handleLoginRequest(activity, false, account);
	}
	public void loginWithFacebook(Activity activity, boolean pending)
	{
		pendingLogin = pending;
		AccountInfo account = new AccountInfo();
		account.setAccountType("3");
		handleLoginRequest(activity, false, account);
	}
	public void loginWithCR(Activity activity, boolean pending)
	{
		pendingLogin = pending;
		AccountInfo account = new AccountInfo();
		account.setAccountType("6");
		handleLoginRequest(activity, false, account);
	}
	public void loginWithLine(Activity activity, boolean pending)
	{
		pendingLogin = pending;
		AccountInfo account = new AccountInfo();
		account.setAccountType("8");
		handleLoginRequest(activity, false, account);
	}
	/**
	 * The login token travels in the channel uid field to GamePlusHelper.requestLogin. On success
	 * that field is overwritten with the uid the helper returns.
	 */
	public void loginWithGamePlus(Activity activity, String loginToken, boolean pending)
	{
		pendingLogin = pending;
		AccountInfo account = new AccountInfo();
		account.setChannelUid(loginToken);
		account.setAccountType("9");
		handleLoginRequest(activity, false, account);
	}
	/**
	 * Passes the restored loggedInAccount object itself as the account to log in. Later field
	 * updates on currentAccount therefore change loggedInAccount in place. With no stored account
	 * it falls back to a guest login.
	 */
	public void loginLastAccount(Activity activity, boolean pending)
	{
		pendingLogin = pending;
		if(EglsPlatformHelper.getInstance().getLoggedInAccount() != null)
		{
			EglsTester.printDebug("handleLastLoginRequest():last player account type = " + EglsPlatformHelper.getInstance().getLoggedInAccount().getAccountType());
			handleLoginRequest(activity, false, EglsPlatformHelper.getInstance().getLoggedInAccount());
		}
		else
		{
			loginAsGuest(activity, pending);
		}
	}
	/**
	 * Forces pendingLogin to true. A successful REGISTER_MOBILE result chains into an account
	 * login with the same credentials, and that login ends in a stored account. A failed one goes
	 * to handleLoginError.
	 */
	public void registerMobile(String phone, String verifyCode, String password)
	{
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setAccountType("1");
		accountInfo.setUserAccount(phone, true);
		accountInfo.setUserPassword(password, true);
		// The nickname is the decoded account string, the same rule handleLoginRequest applies to
		// type "1".
		accountInfo.setNickname(AppUtil.deCode(accountInfo.getUserAccount()));
		currentAccount = accountInfo;
		pendingLogin = true;
		requestMobileRegister(phone, password, verifyCode);
	}
	public void requestMobileCaptchaValidate(String verify)
	{
		requestCaptchaValidate(verify);
	}
	/**
	 * Mail version of registerMobile. A successful REGISTER_MAIL result records the address as the
	 * bound mail before logging in.
	 */
	public void registerMail(String email, String verifyCode, String password)
	{
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setAccountType("1");
		accountInfo.setUserAccount(email, true);
		accountInfo.setUserPassword(password, true);
		accountInfo.setNickname(AppUtil.deCode(accountInfo.getUserAccount()));
		currentAccount = accountInfo;
		pendingLogin = true;
		requestMailRegister(email, password, verifyCode);
	}
	/**
	 * The SEND_MOBILE_REGISTER_AUTH_CODE result calls this callback with 0 on success and 2
	 * otherwise, carrying the message.
	 */
	public void requestMobileRegisterCode(String phone, OnSimpleActionCallback callback)
	{
		mobileRegisterCodeCallback = callback;
		requestMobileVerifyForRegister(phone);
	}
	public void requestMailRegisterCode(String email, OnSimpleActionCallback callback)
	{
		mailRegisterCodeCallback = callback;
		requestMailVerifyForRegister(email);
	}
	/**
	 * Needs a logged-in account. The BIND_MAIL result goes to handleChannelBindSuccess, which
	 * marks currentAccount's user account as its bound mail and, for a guest, replaces the stored
	 * row.
	 */
	public void bindMailAccount(String email, String verifyCode, String password)
	{
		if(getLoggedInAccount() != null)
		{
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccountType("1");
			accountInfo.setUserAccount(email, true);
			accountInfo.setUserPassword(password, true);
			accountInfo.setNickname(AppUtil.deCode(accountInfo.getUserAccount()));
			currentAccount = accountInfo;
			requestMailBind(email, password, verifyCode, "");
		}
	}
	public void bindMobileAccount(String phone, String verifyCode, String password)
	{
		if(getLoggedInAccount() != null)
		{
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccountType("1");
			accountInfo.setUserAccount(phone, true);
			accountInfo.setUserPassword(password, true);
			accountInfo.setNickname(AppUtil.deCode(accountInfo.getUserAccount()));
			currentAccount = accountInfo;
			requestMobileBind(phone, password, verifyCode, "");
		}
	}
	/**
	 * The callback is stored even with no logged-in account. In that case no request is sent and
	 * the callback waits for a later matching result.
	 */
	public void requestMobileBindCode(String phone, OnSimpleActionCallback callback)
	{
		mobileBindCodeCallback = callback;
		if(getLoggedInAccount() != null)
		{
			requestMobileVerifyForBind(phone);
		}
	}
	public void requestMailBindCode(String email, OnSimpleActionCallback callback)
	{
		mailBindCodeCallback = callback;
		if(getLoggedInAccount() != null)
		{
			requestMailVerifyForBind(email);
		}
	}
	/**
	 * FormatUtil.isPhoneNumber picks MOBILE or MAIL. The type argument is the ordinal of the
	 * matching Action.Request value, written as a decimal string.
	 */
	public void requestBindCaptcha(String account)
	{
		String accountType = "";
		if(FormatUtil.isPhoneNumber(account))
		{
			accountType = "MOBILE";
			requestCaptchaSend(account, accountType, Action.Request.CAPTCHA_SEND_FOR_MOBILE_BIND.ordinal() + "");
		}
		else
		{
			accountType = "MAIL";
			requestCaptchaSend(account, accountType, Action.Request.CAPTCHA_SEND_FOR_MAIL_BIND.ordinal() + "");
		}
	}
	/**
	 * Same as requestBindCaptcha, but with the REBIND request values.
	 */
	public void requestRebindCaptcha(String account)
	{
		String accountType = "";
		if(FormatUtil.isPhoneNumber(account))
		{
			accountType = "MOBILE";
			requestCaptchaSend(account, accountType, Action.Request.CAPTCHA_SEND_FOR_MOBILE_REBIND.ordinal() + "");
		}
		else
		{
			accountType = "MAIL";
			requestCaptchaSend(account, accountType, Action.Request.CAPTCHA_SEND_FOR_MAIL_REBIND.ordinal() + "");
		}
	}
	/**
	 * The caller chooses mobile or mail explicitly; unlike the captcha methods, the account is not
	 * checked for its format.
	 */
	public void requestRebind(boolean rebindMobile, String account, String verify)
	{
		if(rebindMobile)
		{
			requestMobileRebind(account, verify);
		}
		else
		{
			requestMailRebind(account, verify);
		}
	}
	private void requestMobileRebind(String phone, String verify)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMobileRebind(phone, verify);
	}
	private void requestMailRebind(String email, String verify)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestEglsMailRebind(email, verify);
	}
	/**
	 * Sends an empty account and lets extraData carry the bind data. Unlike bindMobileAccount and
	 * bindMailAccount it leaves currentAccount unchanged, and it does not check for a logged-in
	 * account.
	 */
	public void requestMobileOrMailBind(boolean bindMobile, String password, String verifyCode, String extraData)
	{
		if(bindMobile)
		{
			requestMobileBind("", password, verifyCode, extraData);
		}
		else
		{
			requestMailBind("", password, verifyCode, extraData);
		}
	}
	/**
	 * RESET_PASSWORD results call this callback with 0 or 2.
	 */
	public void requestResetPassword(String captcha, String newPassword, OnSimpleActionCallback callback)
	{
		passwordResetCallback = callback;
		requestPasswordReset(captcha, newPassword);
	}
	/**
	 * Both branches send the same CAPTCHA_SEND_FOR_PASSWORD_RESET type and differ only in
	 * accountType. A result carrying that request code goes to passwordResetCaptchaCallback.
	 */
	public void requestPasswordResetCaptcha(String account, OnSimpleActionCallback callback)
	{
		passwordResetCaptchaCallback = callback;
		String accountType = "";
		if(FormatUtil.isPhoneNumber(account))
		{
			accountType = "MOBILE";
			requestCaptchaSend(account, accountType, Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
		}
		else
		{
			accountType = "MAIL";
			requestCaptchaSend(account, accountType, Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
		}
	}
	/**
	 * Without a native user record the callback gets 2 and "{}" at once. Otherwise an account
	 * query is sent, and the result fills eglsUid, eglsToken, bindMobile and bindEmail, then
	 * clears the callback. If a login is pending when the result arrives, the login uses it and
	 * the callback keeps waiting.
	 */
	public void requestUserRecord(OnSimpleActionCallback callback)
	{
		userRecordCallback = callback;
		if(EglsNative.isHaveUserRecord())
		{
			requestAccountQuery();
		}
		else
		{
			if(userRecordCallback != null)
			{
				userRecordCallback.onAction(2, "{}");
			}
		}
	}
	/**
	 * Allowed only for type "1" accounts with a native user record. Otherwise a non-null callback
	 * gets 2 with an empty message at once.
	 */
	public void requestPasswordChange(String oldPassword, String newPassword, OnSimpleActionCallback callback)
	{
		passwordChangeCallback = callback;
		if(EglsNative.isHaveUserRecord() && getLoggedInAccount() != null && getLoggedInAccount().getAccountType().equals("1"))
		{
			requestPasswordModify(oldPassword, newPassword);
		}
		else if(callback != null)
		{
			callback.onAction(2, "");
		}
	}
	/**
	 * The REAL_NAME_AUTHENTICATION result goes to the current page. A success also triggers an
	 * account query, but only when a page is current.
	 */
	public void requestIdentityCardVerify(String userName, String identityCardNumber)
	{
		lastRequestTime = System.currentTimeMillis();
		EglsNative.requestIdentityCardVerify(userName, identityCardNumber);
	}
	/**
	 * Every TradeInfo pay starter follows this pattern: a null activity returns quietly, and a
	 * missing or unready TradeInfo shows tip 45. The native request goes out only when
	 * isTradeInfoReady() is true.
	 */
	public void startAliPay(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			requestAliPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	public void startWeChatPay(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			requestWeChatPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	public void startGooglePay(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			requestGooglePay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	public void startOneStorePay(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			requestOneStorePay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	public void startMyCardPay(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			// Passes currency type "1" here and "2" in startMyCardPayAlt. The sandbox flag is sent
			// as the string "true" or "false".
			requestMyCardPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo(), tradeInfo.getProductName(), "1", tradeInfo.isSandBox() + "");
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	public void startMyCardPayAlt(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			requestMyCardPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo(), tradeInfo.getProductName(), "2", tradeInfo.isSandBox() + "");
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	public void startGashPay(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			// The currency is fixed to "TWD", and the device IPv4 address is sent as the ip.
			requestGashPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo(), "TWD", AppUtil.getDeviceIPv4());
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	/**
	 * Checks run in order and stop at the first failure: order info (in CP games), amount and
	 * product id show tip 45; an empty name shows tip 46; an empty description shows tip 47. A
	 * payID that matches none of the four steps leaves payType "" and still sends the request.
	 */
	public void startCardPayment(Activity activity, int payID, String actualAmount, String productId, String cpOrderInfo, String productName, String productDesc)
	{
		if(activity == null)
		{
			return;
		}
		if((EglsSupport.getInstance().isCPGame() && FormatUtil.isEmpty(cpOrderInfo)) || FormatUtil.isEmpty(actualAmount) || FormatUtil.isEmpty(productId))
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
		if(FormatUtil.isEmpty(productName))
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_46), Toast.LENGTH_SHORT).show();
			return;
		}
		if(FormatUtil.isEmpty(productDesc))
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_47), Toast.LENGTH_SHORT).show();
			return;
		}
		String payType = "";
		if(payID == Action.Step.MOBILE_PAY.ordinal())
		{
			payType = "m";
		}
		else if(payID == Action.Step.UNICOM_PAY.ordinal())
		{
			payType = "u";
		}
		else if(payID == Action.Step.TELECOM_PAY.ordinal())
		{
			payType = "t";
		}
		else if(payID == Action.Step.J_CARD_PAY.ordinal())
		{
			payType = "j";
		}
		requestCardPay(actualAmount, productId, cpOrderInfo, payType, productName, productDesc);
	}
	public void startEcPay(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			requestEcPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	public void startEbPay(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			requestEbPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	public void startAdyenPay(Activity activity, TradeInfo tradeInfo)
	{
		if(activity == null)
		{
			return;
		}
		if(tradeInfo != null && tradeInfo.isTradeInfoReady())
		{
			// The product id, amount and order info go to requestAdyenPurchase, which fetches a
			// payment session before any native pay call.
			requestAdyenPurchase(activity, tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	/**
	 * Reads the first two dot-separated numbers and returns true when the version is at most 4.8.
	 * "4.8.1" and "3.12" give true; "4.9" and "5.0" give false. Input needs at least two numeric
	 * parts, or parseInt or the array access throws.
	 */
	public boolean isOverVersion(String compareVersion)
	{
		String[] compareVersionArray = compareVersion.split("[.]");
		boolean result = false;
		int major = Integer.parseInt(compareVersionArray[0]);
		int minor = Integer.parseInt(compareVersionArray[1]);
		if(major < 4 || major == 4 && minor <= 8)
		{
			result = true;
		}
		EglsTester.printDebug("isOverVersion(" + compareVersion + "):result = " + result);
		return result;
	}
	/**
	 * startPurchase reads this value as the payUnit extra.
	 */
	public void setPayCurrency(String currency)
	{
		Settings.eglsPayCurrency = currency;
	}
	/**
	 * Flags the helper for the given account type for logout. Any other type, including "0", "1"
	 * and "9", flags all six helpers. accountType must be non-null.
	 */
	public void setNeedLogout(String accountType)
	{
		if(accountType.equals("4"))
		{
			WeChatSocialHelper.getInstance().setNeedLogout(true);
		}
		else if(accountType.equals("5"))
		{
			TencentHelper.getInstance().setNeedLogout(true);
		}
		else if(accountType.equals("2"))
		{
			GoogleSignInHelper.getInstance().setNeedLogout(true);
		}
		else if(accountType.equals("3"))
		{
			FacebookHelper.getInstance().setNeedLogout(true);
		}
		else if(accountType.equals("6"))
		{
			CrunchyRollHelper.getInstance().setNeedLogout(true);
		}
		else if(accountType.equals("8"))
		{
			LINEHelper.getInstance().setNeedLogout(true);
		}
		else
		{
			WeChatSocialHelper.getInstance().setNeedLogout(true);
			TencentHelper.getInstance().setNeedLogout(true);
			GoogleSignInHelper.getInstance().setNeedLogout(true);
			FacebookHelper.getInstance().setNeedLogout(true);
			CrunchyRollHelper.getInstance().setNeedLogout(true);
			LINEHelper.getInstance().setNeedLogout(true);
		}
	}
	/**
	 * Needs a logged-in account. Marks the helper for logout, then signs in with isBind true, so
	 * the channel credential is sent as a channel bind rather than a login auth. The other relog
	 * methods do the same for their channels.
	 */
	public void relogWithWeChat(Activity activity)
	{
		if(getLoggedInAccount() != null)
		{
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccountType("4");
			currentAccount = accountInfo;
			WeChatSocialHelper.getInstance().setNeedLogout(true);
			EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
		}
	}
	public void relogWithQQ(Activity activity)
	{
		if(getLoggedInAccount() != null)
		{
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccountType("5");
			currentAccount = accountInfo;
			TencentHelper.getInstance().setNeedLogout(true);
			EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
		}
	}
	public void relogWithGoogle(Activity activity)
	{
		if(getLoggedInAccount() != null)
		{
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccountType("2");
			currentAccount = accountInfo;
			GoogleSignInHelper.getInstance().setNeedLogout(true);
			EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
		}
	}
	public void relogWithFacebook(Activity activity)
	{
		if(getLoggedInAccount() != null)
		{
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccountType("3");
			currentAccount = accountInfo;
			FacebookHelper.getInstance().setNeedLogout(true);
			EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
		}
	}
	public void relogWithCR(Activity activity)
	{
		if(getLoggedInAccount() != null)
		{
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccountType("6");
			currentAccount = accountInfo;
			CrunchyRollHelper.getInstance().setNeedLogout(true);
			EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
		}
	}
	public void relogWithLine(Activity activity)
	{
		if(getLoggedInAccount() != null)
		{
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccountType("8");
			currentAccount = accountInfo;
			LINEHelper.getInstance().setNeedLogout(true);
			EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
		}
	}
	/**
	 * The page is pushed and made current before initData, initViews and changeUI(null) run, so
	 * anything those calls route through this helper already sees it as currentPage.
	 */
	public void onPageCreate(EglsBaseActivity activity)
	{
		if(activity != null)
		{
			currentPage = activity;
			pageStack.push(activity);
			EglsTester.printDebug("onPageCreate():" + pageStack.peek().getClass().getSimpleName());
			activity.initData();
			activity.initViews();
			activity.changeUI(null);
		}
	}
	/**
	 * Stack.search gives the 1-based distance from the top, so size minus search is the index from
	 * the bottom. For example, size 4 with the page second from the top gives search 2 and index
	 * 2; that element is removed and pushed back on top.
	 */
	public void onPageStart(EglsBaseActivity activity)
	{
		if(activity != null)
		{
			currentPage = activity;
			if(pageStack.contains(activity))
			{
				if(!activity.equals(pageStack.peek()))
				{
					int index = pageStack.size() - pageStack.search(activity);
					pageStack.remove(index);
					pageStack.push(activity);
				}
			}
			else
			{
				pageStack.push(activity);
			}
			EglsTester.printDebug("onPageStart():" + pageStack.peek().getClass().getSimpleName());
			// Only onPageStart counts the page; onPageResume moves it on the stack without
			// changing the count.
			activePageCount++;
		}
	}
	public void onPageResume(EglsBaseActivity activity)
	{
		if(activity != null)
		{
			currentPage = activity;
			if(pageStack.contains(activity))
			{
				if(!activity.equals(pageStack.peek()))
				{
					int index = pageStack.size() - pageStack.search(activity);
					pageStack.remove(index);
					pageStack.push(activity);
				}
			}
			else
			{
				pageStack.push(activity);
			}
			EglsTester.printDebug("onPageResume():" + pageStack.peek().getClass().getSimpleName());
		}
	}
	/**
	 * Sets currentPage without a null check. Activity results reach WeiBoHelper and TencentHelper
	 * only while the sign-in or bind page is current.
	 */
	public void onPageResult(EglsBaseActivity activity, int requestCode, int resultCode, Intent data)
	{
		currentPage = activity;
		if(this.isSignInPage() || this.isChannelBindPage())
		{
			EglsTester.printDebug("onPageResult():" + pageStack.peek().getClass().getSimpleName());
			WeiBoHelper.getInstance().onActivityResult(requestCode, resultCode, data);
			TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Uses the stack index only for logging, so the page must already be on the stack.
	 * overridePendingTransition(0, 0) turns off the exit animation.
	 */
	public void onPagePause(EglsBaseActivity activity)
	{
		if(activity != null)
		{
			int index = pageStack.size() - pageStack.search(activity);
			EglsTester.printDebug("onPagePause():" + pageStack.elementAt(index).getClass().getSimpleName());
			activity.overridePendingTransition(0, 0);
		}
	}
	/**
	 * The page must be on the stack for the index lookup. The decrement pairs with the increment
	 * in onPageStart.
	 */
	public void onPageStop(EglsBaseActivity activity)
	{
		if(activity != null)
		{
			activePageCount--;
			int index = pageStack.size() - pageStack.search(activity);
			EglsTester.printDebug("onPageStop():" + pageStack.elementAt(index).getClass().getSimpleName());
		}
	}
	/**
	 * Removes the page at its stack index and leaves currentPage unchanged, so it can still point
	 * to a destroyed page until another page takes over.
	 */
	public void onPageDestroy(EglsBaseActivity activity)
	{
		if(activity != null)
		{
			int index = pageStack.size() - pageStack.search(activity);
			EglsTester.printDebug("onPageDestroy():" + pageStack.elementAt(index).getClass().getSimpleName());
			pageStack.remove(index);
		}
	}
	/**
	 * Fetches the policy over http from the passport host plus Settings.policyUri. The callback
	 * stores the text and broadcasts RECEIVER_LOADED_POLICY, which PlatformReceiver turns into a
	 * refresh of the rules page.
	 */
	public void loadPolicy()
	{
		StringUtil.uriToString("http://" + Settings.passportUrl + Settings.policyUri, new StringUtil.OnLoadStringCallback()
		{
			@Override
			public void onLoaded(String content)
			{
				Settings.policyText = content;
				Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_POLICY");
				EglsSupport.getInstance().getApplication().sendBroadcast(intent);
			}
		});
	}
	/**
	 * Same flow as loadPolicy, for the agreement text and RECEIVER_LOADED_AGREEMENT.
	 */
	public void loadAgreement()
	{
		StringUtil.uriToString("http://" + Settings.passportUrl + Settings.agreementUri, new StringUtil.OnLoadStringCallback()
		{
			@Override
			public void onLoaded(String content)
			{
				Settings.agreementText = content;
				Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
				EglsSupport.getInstance().getApplication().sendBroadcast(intent);
			}
		});
	}
	/**
	 * Empty URLs are ignored; any other URL needs attachWebView to have run first.
	 */
	public void loadUrl(String url)
	{
		if(!FormatUtil.isEmpty(url))
		{
			webView.loadUrl(url);
		}
	}
	/**
	 * Stores the account as currentAccount first, because every result path later reads or fills
	 * that field. Guest and account types send native requests directly. Channel types run the
	 * helper's sign-in, then on success call requestChannelAuth when isBind is false or
	 * requestChannelBind when true. Cancel and error go to the handleLogin* or handleChannelBind*
	 * methods.
	 */
	private void handleLoginRequest(final Activity activity, final boolean isBind, AccountInfo account)
	{
		EglsTester.printDebug("handleLoginRequest(" + isBind + "):accountType = " + account.getAccountType());
		currentAccount = account;
		String accountType = currentAccount.getAccountType();
		if(accountType.equals("0"))
		{
			currentAccount.setNickname(activity.getString(R.string.egls_agp_text_guest));
			// The guest device id is the serial number joined with the unique number, the same
			// string sent as the native mac at init.
			EglsPlatformHelper.getInstance().requestGuestLogin(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
		}
		else if(accountType.equals("1"))
		{
			// On the sign-in page an empty password stops the login: it shows tip 9, hides
			// progress and puts the page back in account sign-in mode. pendingLogin stays as the
			// caller set it.
			if(isSignInPage())
			{
				if(currentAccount.getUserPassword() == null || currentAccount.getUserPassword().length() == 0)
				{
					Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_9), Toast.LENGTH_SHORT).show();
					currentPage.hideProgress();
					((EglsSignInActivity) currentPage).setPasswordChanged(true);
					((EglsSignInActivity) currentPage).setAction(Action.UI.SIGN_IN_EGLS.ordinal());
					return;
				}
				else
				{
					((EglsSignInActivity) currentPage).setPasswordChanged(false);
				}
			}
			// Decodes the stored account and password before sending them; the decoded account
			// also becomes the nickname.
			currentAccount.setNickname(AppUtil.deCode(currentAccount.getUserAccount()));
			EglsPlatformHelper.getInstance().requestAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
		}
		else if(accountType.equals("4"))
		{
			WeChatSocialHelper.getInstance().requestLogin(activity, new WeChatSocialHelper.WeChatSignInCallback()
			{
				@Override
				public void onCancel()
				{
					EglsTester.printDebug("WeChatSignInCallback -> onCancel()");
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}
				@Override
				public void onError(int errCode, String message)
				{
					EglsTester.printDebug("WeChatSignInCallback -> onError():errCode = " + errCode);
					EglsTester.printDebug("WeChatSignInCallback -> onError():message = " + message);
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), errCode + "");
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), errCode + "");
					}
				}
				@Override
				public void onSuccess(String authCode)
				{
					EglsTester.printDebug("WeChatSignInCallback -> onSuccess():data received");
					// The auth code is the channel token and the uid is left empty. After a
					// successful login, handleResultFromPlatform reads the access token and open
					// id back from EglsNative to fetch the nickname.
					currentAccount.setChannelToken(authCode);
					currentAccount.setChannelUid("");
					currentAccount.setUserAccount("", false);
					if(isBind)
					{
						EglsPlatformHelper.getInstance().requestChannelBind(Action.Request.BIND_THIRD_WE_CHAT.ordinal() + "", authCode, "", "");
					}
					else
					{
						EglsPlatformHelper.getInstance().requestChannelAuth(Action.Request.LOGIN_THIRD_WE_CHAT.ordinal() + "", "", authCode, "");
					}
				}
			});
		}
		else if(accountType.equals("5"))
		{
			TencentHelper.getInstance().requestLogin(activity, new TencentHelper.TencentSignInCallback()
			{
				@Override
				public void onCancel()
				{
					EglsTester.printDebug("TencentSignInCallback -> onCancel()");
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}
				@Override
				public void onError()
				{
					EglsTester.printDebug("TencentSignInCallback -> onError()");
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
				}
				@Override
				public void onSuccess(String openId, String accessToken, String nickname)
				{
					EglsTester.printDebug("TencentSignInCallback -> onSuccess():openId = " + openId);
					EglsTester.printDebug("TencentSignInCallback -> onSuccess():token received");
					// Access token, open id and nickname all come from the helper and are stored
					// before the request is sent.
					currentAccount.setChannelToken(accessToken);
					currentAccount.setChannelUid(openId);
					currentAccount.setNickname(nickname);
					currentAccount.setUserAccount("", false);
					if(isBind)
					{
						EglsPlatformHelper.getInstance().requestChannelBind(Action.Request.BIND_THIRD_QQ.ordinal() + "", accessToken, openId, "");
					}
					else
					{
						EglsPlatformHelper.getInstance().requestChannelAuth(Action.Request.LOGIN_THIRD_QQ.ordinal() + "", openId, accessToken, "");
					}
				}
			});
		}
		else if(accountType.equals("2"))
		{
			GoogleSignInHelper.getInstance().requestLogin(activity, new GoogleSignInHelper.GoogleSignInCallback()
			{
				@Override
				public void onCancel()
				{
					EglsTester.printDebug("GoogleSignInCallback -> onCancel()");
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginCancel(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}
				@Override
				public void onError(String errorMessage)
				{
					EglsTester.printDebug("GoogleSignInCallback -> onError()");
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), errorMessage);
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), errorMessage);
					}
				}
				// Both Google success callbacks follow the same path. The helper hands back either
				// an auth code or an id token, and whichever arrives is sent as the channel token.
				@Override
				public void onGetAuthCode(String authCode, String accountId, String username)
				{
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():authCode received");
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + accountId);
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():name = " + username);
					currentAccount.setChannelToken(authCode);
					currentAccount.setChannelUid(accountId);
					currentAccount.setNickname(username);
					currentAccount.setUserAccount("", false);
					if(isBind)
					{
						EglsPlatformHelper.getInstance().requestChannelBind(Action.Request.BIND_THIRD_GOOGLE.ordinal() + "", authCode, accountId, "");
					}
					else
					{
						EglsPlatformHelper.getInstance().requestChannelAuth(Action.Request.LOGIN_THIRD_GOOGLE.ordinal() + "", accountId, authCode, "");
					}
				}
				@Override
				public void onGetIdToken(String idToken, String accountId, String username)
				{
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():idToken received");
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + accountId);
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():name = " + username);
					currentAccount.setChannelToken(idToken);
					currentAccount.setChannelUid(accountId);
					currentAccount.setNickname(username);
					currentAccount.setUserAccount("", false);
					if(isBind)
					{
						EglsPlatformHelper.getInstance().requestChannelBind(Action.Request.BIND_THIRD_GOOGLE.ordinal() + "", idToken, accountId, "");
					}
					else
					{
						EglsPlatformHelper.getInstance().requestChannelAuth(Action.Request.LOGIN_THIRD_GOOGLE.ordinal() + "", accountId, idToken, "");
					}
				}
			});
		}
		else if(accountType.equals("3"))
		{
			FacebookHelper.getInstance().requestLogin(activity, new FacebookHelper.FacebookSignInCallback()
			{
				@Override
				public void onCancel()
				{
					EglsTester.printDebug("FacebookSignInCallback -> onCancel()");
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginCancel(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}
				@Override
				public void onError()
				{
					EglsTester.printDebug("FacebookSignInCallback -> onError()");
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
				}
				@Override
				public void onSuccess(String accessToken, String actId, String nickname)
				{
					EglsTester.printDebug("FacebookSignInCallback -> onSuccess():uid = " + actId);
					EglsTester.printDebug("FacebookSignInCallback -> onSuccess():token received");
					currentAccount.setChannelToken(accessToken);
					currentAccount.setChannelUid(actId);
					currentAccount.setNickname(nickname);
					currentAccount.setUserAccount("", false);
					if(isBind)
					{
						EglsPlatformHelper.getInstance().requestChannelBind(Action.Request.BIND_THIRD_FACEBOOK.ordinal() + "", accessToken, actId, "");
					}
					else
					{
						EglsPlatformHelper.getInstance().requestChannelAuth(Action.Request.LOGIN_THIRD_FACEBOOK.ordinal() + "", actId, accessToken, "");
					}
				}
			});
		}
		else if(accountType.equals("6"))
		{
			// Reuses stored CR credentials for a direct auth only when no logout is pending, the
			// call is not a bind, and uid, token and extra are all present. For example, a
			// restored account with all three set skips the sign-in UI. Otherwise
			// CrunchyRollHelper signs in again.
			if(CrunchyRollHelper.getInstance().isNeedLogout() || isBind || FormatUtil.isEmpty(currentAccount.getChannelUid()) || FormatUtil.isEmpty(currentAccount.getChannelToken()) || FormatUtil.isEmpty(currentAccount.getChannelExtra()))
			{
				CrunchyRollHelper.getInstance().requestLogin(activity, EglsNative.getPassportUrl(), new CrunchyRollHelper.CRSignInCallback()
				{
					@Override
					public void onCancel()
					{
						EglsTester.printDebug("CRSignInCallback -> onCancel()");
						if(isBind)
						{
							// The CR and LINE branches report cancel and error with the BIND_*
							// request code when binding; the other channel branches use the
							// LOGIN_* code in both modes.
							EglsPlatformHelper.getInstance().handleChannelBindCancel(1, Action.Request.BIND_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
						}
						else
						{
							EglsPlatformHelper.getInstance().handleLoginCancel(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
						}
					}
					@Override
					public void onError()
					{
						EglsTester.printDebug("CRSignInCallback -> onError()");
						if(isBind)
						{
							EglsPlatformHelper.getInstance().handleChannelBindError(1, Action.Request.BIND_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
						}
						else
						{
							EglsPlatformHelper.getInstance().handleLoginError(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
						}
					}
					@Override
					public void onSuccess(String token, String uid, String crUID)
					{
						EglsTester.printDebug("CRSignInCallback -> onSuccess()");
						currentAccount.setChannelToken(token);
						currentAccount.setChannelUid(uid);
						currentAccount.setNickname("Crunchyroll Player");
						currentAccount.setUserAccount("", false);
						currentAccount.setChannelExtra(crUID);
						if(isBind)
						{
							EglsPlatformHelper.getInstance().requestChannelBind(Action.Request.BIND_THIRD_CR.ordinal() + "", token, uid, "");
						}
						else
						{
							// The CR extra id is sent only with the login auth; the bind request
							// passes an empty data field.
							EglsPlatformHelper.getInstance().requestChannelAuth(Action.Request.LOGIN_THIRD_CR.ordinal() + "", uid, token, crUID);
						}
					}
				});
			}
			else
			{
				// Sends the cached uid, token and extra exactly as they were restored.
				EglsPlatformHelper.getInstance().requestChannelAuth(Action.Request.LOGIN_THIRD_CR.ordinal() + "", currentAccount.getChannelUid(), currentAccount.getChannelToken(), currentAccount.getChannelExtra());
			}
		}
		else if(accountType.equals("8"))
		{
			LINEHelper.getInstance().requestLogin(activity, new LINEHelper.LINESignInCallback()
			{
				@Override
				public void onCancel()
				{
					EglsTester.printDebug("LINESignInCallback -> onCancel()");
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindCancel(1, Action.Request.BIND_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginCancel(1, Action.Request.LOGIN_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}
				@Override
				public void onError(String errorMessage)
				{
					EglsTester.printDebug("LINESignInCallback -> onError()");
					if(isBind)
					{
						EglsPlatformHelper.getInstance().handleChannelBindError(1, Action.Request.BIND_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
					else
					{
						EglsPlatformHelper.getInstance().handleLoginError(1, Action.Request.LOGIN_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
				}
				@Override
				public void onSuccess(String token, String memberMID, String displayName)
				{
					EglsTester.printDebug("LINESignInCallback -> onSuccess()");
					currentAccount.setChannelToken(token);
					currentAccount.setChannelUid(memberMID);
					currentAccount.setNickname(displayName);
					currentAccount.setUserAccount("", false);
					if(isBind)
					{
						EglsPlatformHelper.getInstance().requestChannelBind(Action.Request.BIND_THIRD_LINE.ordinal() + "", token, memberMID, "");
					}
					else
					{
						EglsPlatformHelper.getInstance().requestChannelAuth(Action.Request.LOGIN_THIRD_LINE.ordinal() + "", memberMID, token, "");
					}
				}
			});
		}
		else if(accountType.equals("9"))
		{
			// With isBind true, neither GamePlus callback sends a request or reports anything. The
			// success callback only updates currentAccount.
			GamePlusHelper.getInstance().requestLogin(activity, account.getChannelUid(), new GamePlusHelper.GamePlusSignInCallback()
			{
				@Override
				public void onError(String errorType, String errorMessage)
				{
					EglsTester.printDebug("GamePlusSignInCallback -> onError()");
					if(!isBind)
					{
						EglsPlatformHelper.getInstance().handleLoginError(1, Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
				}
				@Override
				public void onSuccess(String nsUID)
				{
					EglsTester.printDebug("GamePlusSignInCallback -> onSuccess()");
					currentAccount.setChannelToken("");
					currentAccount.setChannelUid(nsUID);
					currentAccount.setNickname("Gameplus Player");
					currentAccount.setUserAccount("", false);
					if(!isBind)
					{
						EglsPlatformHelper.getInstance().requestChannelAuth(Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal() + "", nsUID, "", "");
					}
				}
			});
		}
	}
	/**
	 * Maps the request code back to an account type string for onHandleLogin code 1. Unknown
	 * codes, including GamePlus, leave it null. Unlike handleLoginError this does not clear
	 * pendingLogin.
	 */
	private void handleLoginCancel(int state, int requestCode, int responseCode, String value)
	{
		EglsTester.printDebug("handleLoginCancel(" + state + "," + requestCode + "," + responseCode + "," + value + ")");
		String accountType = null;
		if(requestCode == Action.Request.LOGIN_QUICK.ordinal())
		{
			accountType = "0";
		}
		else if(requestCode == Action.Request.LOGIN.ordinal())
		{
			accountType = "1";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_GOOGLE.ordinal())
		{
			accountType = "2";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal())
		{
			accountType = "3";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal())
		{
			accountType = "4";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_QQ.ordinal())
		{
			accountType = "5";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_CR.ordinal())
		{
			accountType = "6";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_LINE.ordinal())
		{
			accountType = "8";
		}
		if(EglsSupport.getInstance().isHaveSDKActionHandler())
		{
			EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(1, null, null, accountType, null, value);
		}
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, value);
		}
	}
	/**
	 * Same mapping as handleLoginCancel, but reports code 2 and clears pendingLogin, so a later
	 * account query is not taken as finishing this login.
	 */
	private void handleLoginError(int state, int requestCode, int responseCode, String value)
	{
		EglsTester.printDebug("handleLoginError(" + state + "," + requestCode + "," + responseCode + "," + value + ")");
		String accountType = null;
		if(requestCode == Action.Request.LOGIN_QUICK.ordinal())
		{
			accountType = "0";
		}
		else if(requestCode == Action.Request.LOGIN.ordinal())
		{
			accountType = "1";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_GOOGLE.ordinal())
		{
			accountType = "2";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal())
		{
			accountType = "3";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal())
		{
			accountType = "4";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_QQ.ordinal())
		{
			accountType = "5";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_CR.ordinal())
		{
			accountType = "6";
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_LINE.ordinal())
		{
			accountType = "8";
		}
		if(EglsSupport.getInstance().isHaveSDKActionHandler())
		{
			EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(2, null, null, accountType, null, value);
		}
		pendingLogin = false;
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, value);
		}
	}
	/**
	 * Logging in is only half of a login. This clears backgrounded, logs a registration event when
	 * the new-user sign parses to 0, and sends an account query. A non-empty sign must be numeric,
	 * or parseInt throws. The QUERY_ACCOUNT result finishes the login only while pendingLogin is
	 * set.
	 */
	private void handleLoginSuccess(int state, int requestCode, int responseCode, String message)
	{
		EglsTester.printDebug("handleLoginSuccess(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
		setBackgrounded(false);
		String newUser = EglsNative.getUserNewSign();
		if(!FormatUtil.isEmpty(newUser) && Integer.parseInt(newUser) == 0)
		{
			FacebookLogger.getInstance().logCompletedRegistrationEvent("guest");
		}
		EglsPlatformHelper.getInstance().requestAccountQuery();
	}
	/**
	 * Marks the helper backgrounded, so onGameResume stops showing the float menu until a later
	 * login success or bind clears it. For channel logins the matching helper is flagged for
	 * logout before the handler's onHandleTokenFailure and the page are notified.
	 */
	private void handleTokenFailure(int state, int requestCode, int responseCode, String value)
	{
		EglsTester.printDebug("handleTokenFailure(" + state + "," + requestCode + "," + responseCode + "," + value + ")");
		EglsPlatformHelper.getInstance().setBackgrounded(true);
		if(requestCode != Action.Request.LOGIN_QUICK.ordinal() && requestCode != Action.Request.LOGIN.ordinal())
		{
			if(requestCode == Action.Request.LOGIN_THIRD_GOOGLE.ordinal())
			{
				GoogleSignInHelper.getInstance().setNeedLogout(true);
			}
			else if(requestCode == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal())
			{
				FacebookHelper.getInstance().setNeedLogout(true);
			}
			else if(requestCode == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal())
			{
				WeChatSocialHelper.getInstance().setNeedLogout(true);
			}
			else if(requestCode == Action.Request.LOGIN_THIRD_QQ.ordinal())
			{
				TencentHelper.getInstance().setNeedLogout(true);
			}
			else if(requestCode == Action.Request.LOGIN_THIRD_CR.ordinal() || requestCode == Action.Request.LOGIN_THIRD_LINE.ordinal())
			{
				CrunchyRollHelper.getInstance().setNeedLogout(true);
			}
		}
		if(EglsSupport.getInstance().isHaveSDKActionHandler())
		{
			EglsSupport.getInstance().getSDKActionHandler().onHandleTokenFailure();
		}
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, value);
		}
	}
	/**
	 * Reports code 1 to the handler with no account type or nickname.
	 */
	private void handleChannelBindCancel(int state, int requestCode, int responseCode, String value)
	{
		EglsTester.printDebug("handleChannelBindCancel(" + state + "," + requestCode + "," + responseCode + "," + value + ")");
		if(EglsSupport.getInstance().isHaveSDKActionHandler())
		{
			EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(1, null, null, value);
		}
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, value);
		}
	}
	/**
	 * Code 3 means the mail, mobile or channel is already bound; every other failure is code 2.
	 * currentAccount must be non-null because its type is read.
	 */
	private void handleChannelBindError(int state, int requestCode, int responseCode, String value)
	{
		EglsTester.printDebug("handleChannelBindError(" + state + "," + requestCode + "," + responseCode + "," + value + ")");
		int channelBindCode = 2;
		if(responseCode == Action.Response.MAIL_BOUND.ordinal() || responseCode == Action.Response.MOBILE_BOUND.ordinal() || responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal())
		{
			channelBindCode = 3;
		}
		if(EglsSupport.getInstance().isHaveSDKActionHandler())
		{
			EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(channelBindCode, currentAccount.getAccountType(), null, value);
		}
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, value);
		}
	}
	/**
	 * Captures type and nickname before the stored row is read. The egls fields are copied from
	 * the first stored row into currentAccount. When that row is a guest ("0"), it is replaced by
	 * currentAccount, which becomes loggedInAccount; otherwise the database and loggedInAccount
	 * stay as they were. Last come the handler with code 0, the page, and a fresh account query.
	 */
	private void handleChannelBindSuccess(int state, int requestCode, int responseCode, String message)
	{
		EglsTester.printDebug("handleChannelBindSuccess(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
		String accountType = currentAccount.getAccountType();
		String nickName = currentAccount.getNickname();
		EglsTester.printDebug("handleChannelBindSuccess():bindAccountType = " + accountType);
		EglsTester.printDebug("handleChannelBindSuccess():bindNickname = " + nickName);
		AccountDatabase helper = new AccountDatabase(EglsSupport.getInstance().getApplication());
		Cursor cursor = helper.queryAccount();
		if(cursor != null && cursor.moveToFirst())
		{
			String storedAccountType = cursor.getString(cursor.getColumnIndex("account_type"));
			String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
			currentAccount.setLoginType(loginType);
			String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
			currentAccount.setEglsAccount(eglsAccount);
			String eglsUID = cursor.getString(cursor.getColumnIndex("egls_uid"));
			currentAccount.setEglsUid(eglsUID);
			String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
			currentAccount.setEglsToken(eglsToken);
			// For mobile or mail binds, the bound value is the user account set by
			// bindMobileAccount or bindMailAccount.
			if(requestCode == Action.Request.BIND_MOBILE.ordinal())
			{
				currentAccount.setBindMobile(currentAccount.getUserAccount(), true);
			}
			else if(requestCode == Action.Request.BIND_MAIL.ordinal())
			{
				currentAccount.setBindMail(currentAccount.getUserAccount(), true);
			}
			if(storedAccountType.equals("0"))
			{
				// Deletes by the stored egls account and by the egls_account column, so no
				// duplicate row is left, then inserts the updated account.
				helper.openDatabase();
				helper.delete(eglsAccount);
				helper.delete("egls_account", currentAccount.getEglsAccount());
				helper.insert(currentAccount);
				EglsPlatformHelper.getInstance().loggedInAccount = currentAccount;
				EglsTester.printDebug("handleChannelBindSuccess():guest account has changed");
			}
			else
			{
				EglsTester.printDebug("handleChannelBindSuccess():channel account has added");
			}
		}
		if(null != cursor)
		{
			cursor.close();
		}
		helper.closeDatabase();
		if(EglsSupport.getInstance().isHaveSDKActionHandler())
		{
			EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(0, accountType, nickName, message);
		}
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
		}
		EglsPlatformHelper.getInstance().requestAccountQuery();
	}
	/**
	 * Register code failures go to the mobile or mail register callback with 2; the page is told
	 * in every case.
	 */
	private void handleRegisterVerifyError(int state, int requestCode, int responseCode, String message)
	{
		EglsTester.printDebug("handleRegisterVerifyError(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
		if(requestCode == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal())
		{
			if(mobileRegisterCodeCallback != null)
			{
				mobileRegisterCodeCallback.onAction(2, message);
			}
		}
		else if(requestCode == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal())
		{
			if(mailRegisterCodeCallback != null)
			{
				mailRegisterCodeCallback.onAction(2, message);
			}
		}
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
		}
	}
	/**
	 * Register code success goes to the mobile or mail register callback with 0.
	 */
	private void handleRegisterVerifySuccess(int state, int requestCode, int responseCode, String message)
	{
		EglsTester.printDebug("handleRegisterVerifySuccess(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
		if(requestCode == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal())
		{
			if(mobileRegisterCodeCallback != null)
			{
				mobileRegisterCodeCallback.onAction(0, message);
			}
		}
		else if(requestCode == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal())
		{
			if(mailRegisterCodeCallback != null)
			{
				mailRegisterCodeCallback.onAction(0, message);
			}
		}
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
		}
	}
	/**
	 * Bind code results use SEND_MOBILE_AUTH_CODE and SEND_MAIL_AUTH_CODE and go to the two
	 * bind-code callbacks.
	 */
	private void handleBindVerifyError(int state, int requestCode, int responseCode, String message)
	{
		EglsTester.printDebug("handleBindVerifyError(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
		if(requestCode == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal())
		{
			if(mobileBindCodeCallback != null)
			{
				mobileBindCodeCallback.onAction(2, message);
			}
		}
		else if(requestCode == Action.Request.SEND_MAIL_AUTH_CODE.ordinal())
		{
			if(mailBindCodeCallback != null)
			{
				mailBindCodeCallback.onAction(2, message);
			}
		}
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
		}
	}
	private void handleBindVerifySuccess(int state, int requestCode, int responseCode, String message)
	{
		EglsTester.printDebug("handleBindVerifySuccess(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
		if(requestCode == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal())
		{
			if(mobileBindCodeCallback != null)
			{
				mobileBindCodeCallback.onAction(0, message);
			}
		}
		else if(requestCode == Action.Request.SEND_MAIL_AUTH_CODE.ordinal())
		{
			if(mailBindCodeCallback != null)
			{
				mailBindCodeCallback.onAction(0, message);
			}
		}
		if(currentPage != null)
		{
			currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
		}
	}
	/**
	 * Central dispatcher for native results. A result whose state is 0 or 2 is handled first,
	 * whatever its request code. Every other result is routed by request code, then split on
	 * Action.Response.SUCCESS. Codes with no branch of their own go to the current page.
	 */
	private void handleResultFromPlatform(final int state, final int requestCode, int responseCode, String message)
	{
		EglsTester.printDebug("handleResultFromPlatfrom(" + state + "," + requestCode + "," + responseCode + (FormatUtil.isEmpty(message) ? "" : ("," + message)) + ")");
		if(state == 2 || state == 0)
		{
			// In this branch the response code becomes -1 and, except for the profile, the message
			// becomes tip 5.
			responseCode = -1;
			if(requestCode == Action.Request.REQUEST_POLICY.ordinal())
			{
				policyRequested = false;
				if(EglsSupport.getInstance().isHaveSDKActionHandler())
				{
					EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(2, null);
				}
				// A failed profile is retried every 3 seconds only while no passport host is
				// known. Once a host exists, the failure is reported and nothing more happens.
				if(!FormatUtil.isEmpty(Settings.passportUrl))
				{
					return;
				}
				// retry the profile request while no passport host is known
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(3000);
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
						EglsPlatformHelper.getInstance().requestSdkProfile();
					}
				});
				thread.start();
			}
			else
			{
				message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_5);
				// A pending login fails with response code -1 and pendingLogin is cleared. Without
				// one, the current page gets the result.
				if(pendingLogin)
				{
					handleLoginError(state, requestCode, -1, message);
					pendingLogin = false;
				}
				else if(currentPage != null)
				{
					currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
				}
			}
		}
		else if(requestCode == Action.Request.REQUEST_POLICY.ordinal())
		{
			policyRequested = false;
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				if(testServerMode)
				{
					// Test server mode replaces the profile's passport host with a fixed sandbox
					// host chosen by whether the publishment is TW, and pushes it back into
					// EglsNative.
					Settings.passportUrl = EglsSupport.getInstance().isTWPublishment() ? "twsandbox.passport.example" : "sandbox.passport.example";
					EglsNative.setPassportUrl(Settings.passportUrl);
				}
				else
				{
					Settings.passportUrl = EglsNative.getPassportUrl();
				}
				// The host is saved in shared preferences under egls_passport_host, so it is kept
				// for later launches.
				FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "egls_passport_host", Settings.passportUrl);
				Settings.clientVersionStatus = EglsNative.getClientVersionStatus();
				Settings.agreementUri = EglsNative.getAgreementURI();
				if(!TextUtils.isEmpty(Settings.agreementUri))
				{
					// gamePublisher becomes 0 when the URI contains "egls" or lacks "elive", and 1
					// only when it has "elive" without "egls". For example, a path with "elive"
					// only gives 1. An empty URI leaves the previous value.
					if(Settings.agreementUri.contains("egls") || !Settings.agreementUri.contains("elive"))
					{
						Settings.gamePublisher = 0;
					}
					else
					{
						Settings.gamePublisher = 1;
					}
				}
				loadAgreement();
				Settings.policyUri = EglsNative.getPolicyURI();
				loadPolicy();
				// The native list replaces the fallback list built at init, but
				// selectedAreaCodeIndex is not changed. An entry that fails JSON parsing leaves a
				// null slot at its index.
				Settings.areaCodeInfos = new AreaCodeInfo[null != EglsNative.getAreaCodeInfos() ? EglsNative.getAreaCodeInfos().length : 0];
				for(int i = 0; i < Settings.areaCodeInfos.length; i++)
				{
					try
					{
						JSONObject json = new JSONObject(EglsNative.getAreaCodeInfos()[i]);
						Settings.areaCodeInfos[i] = new AreaCodeInfo(json.optString("name"), json.optString("code"));
						LogUtil.debug("areaCodeInfos[" + i + "].name = " + Settings.areaCodeInfos[i].getName());
						LogUtil.debug("areaCodeInfos[" + i + "].code = " + Settings.areaCodeInfos[i].getCode());
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				// Its result is dropped by the SDK_ACTIVITY branch below.
				requestSdkActivity("");
				if(EglsPlatform.isWebMode)
				{
					Settings.portalURL = EglsNative.getPortalURL();
				}
				if(EglsSupport.getInstance().isHaveSDKActionHandler())
				{
					EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(0, null);
				}
				// In init mode 0 init is reported only here, after the profile succeeds. Mode 1
				// reports it earlier, from the worker thread in onGameCreate.
				if(Settings.sdkInitMode == 0)
				{
					if(EglsSupport.getInstance().isHaveSDKActionHandler())
					{
						EglsSupport.getInstance().getSDKActionHandler().onHandleInit(0, "");
					}
				}
			}
			else
			{
				if(EglsSupport.getInstance().isHaveSDKActionHandler())
				{
					EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(2, null);
				}
				if(!FormatUtil.isEmpty(Settings.passportUrl))
				{
					return;
				}
				// retry the profile request while no passport host is known
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(3000);
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
						EglsPlatformHelper.getInstance().requestSdkProfile();
					}
				});
				thread.start();
			}
		}
		else if(requestCode == Action.Request.QUERY_ACCOUNT.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				// Finishes a login. Fills currentAccount from the native user data, replaces its
				// row in the database and makes it loggedInAccount. Then it sets the analytics
				// ids, loads the portal in web mode, reports login code 0 and clears pendingLogin.
				if(pendingLogin)
				{
					String userToken = EglsNative.getUserToken();
					currentAccount.setEglsToken(userToken);
					String eglsUID = EglsNative.getUserId();
					currentAccount.setEglsUid(eglsUID);
					String account = EglsNative.getUserPassport();
					currentAccount.setEglsAccount(account);
					String mobile = EglsNative.getUserMobile();
					currentAccount.setBindMobile(mobile, true);
					String mail = EglsNative.getUserMail();
					currentAccount.setBindMail(mail, true);
					AccountDatabase helper = new AccountDatabase(EglsSupport.getInstance().getApplication());
					helper.openDatabase();
					// Deleting by egls account before inserting keeps a single row per account.
					helper.delete(currentAccount.getEglsAccount());
					helper.insert(currentAccount);
					helper.closeDatabase();
					EglsPlatformHelper.getInstance().loggedInAccount = currentAccount;
					AppsFlyerHelper.getInstance().setCustomerUserId(currentAccount.getEglsUid());
					TalkingDataHelper.getInstance().setAccount(currentAccount.getAccountType(), currentAccount.getEglsUid());
					if(EglsPlatform.isWebMode)
					{
						EglsPlatformHelper.getInstance().loadUrl(Settings.portalURL + "?eglsticket=" + currentAccount.getEglsToken() + "&eglsaccount=" + currentAccount.getEglsUid() + "&userToken=123456");
					}
					if(EglsSupport.getInstance().isHaveSDKActionHandler())
					{
						EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(0, currentAccount.getEglsToken(), currentAccount.getEglsUid(), currentAccount.getAccountType(), currentAccount.getNickname(), message);
					}
					pendingLogin = false;
				}
				else
				{
					// Without a pending login, a waiting user-record callback gets the user data
					// as JSON, with empty strings for missing mobile or mail. The callback is
					// cleared after one answer.
					if(null != userRecordCallback)
					{
						JSONObject json = new JSONObject();
						try
						{
							json.put("eglsUid", EglsNative.getUserId());
							json.put("eglsToken", EglsNative.getUserToken());
							json.put("bindMobile", FormatUtil.isEmpty(EglsNative.getUserMobile()) ? "" : EglsNative.getUserMobile());
							json.put("bindEmail", FormatUtil.isEmpty(EglsNative.getUserMail()) ? "" : EglsNative.getUserMail());
							userRecordCallback.onAction(0, json.toString());
						}
						catch(JSONException e)
						{
							e.printStackTrace();
							userRecordCallback.onAction(2, "{}");
						}
						userRecordCallback = null;
					}
				}
			}
			else
			{
				// A failed query during a login reports login code 2 with currentAccount's type;
				// otherwise a waiting user-record callback gets 2 and "{}".
				if(pendingLogin)
				{
					if(EglsSupport.getInstance().isHaveSDKActionHandler())
					{
						EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(2, null, null, currentAccount.getAccountType(), null, message);
					}
					pendingLogin = false;
				}
				else
				{
					if(null != userRecordCallback)
					{
						userRecordCallback.onAction(2, "{}");
						userRecordCallback = null;
					}
				}
			}
			// The page hears about the query result in both the success and the failure case.
			if(currentPage != null)
			{
				currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.LOGIN_QUICK.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleLoginSuccess(state, requestCode, responseCode, message);
			}
			else if(responseCode == Action.Response.LOGIN_FAIL.ordinal())
			{
				// LOGIN_FAIL builds a message from tip 3, the channel's display name and tip 4,
				// and sends it to handleTokenFailure. Every other failure goes to handleLoginError
				// with the original message. The branches below repeat this for each channel.
				message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_guest);
				handleTokenFailure(state, requestCode, responseCode, message + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
			}
			else
			{
				handleLoginError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.LOGIN.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleLoginSuccess(state, requestCode, responseCode, message);
			}
			else if(responseCode == Action.Response.LOGIN_FAIL.ordinal())
			{
				message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_egls);
				handleTokenFailure(state, requestCode, responseCode, message + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
			}
			else
			{
				handleLoginError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_GOOGLE.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleLoginSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.LOGIN_FAIL.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_google);
					handleTokenFailure(state, requestCode, responseCode, message + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
				}
				else
				{
					handleLoginError(state, requestCode, responseCode, message);
				}
			}
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleLoginSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.LOGIN_FAIL.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_facebook);
					handleTokenFailure(state, requestCode, responseCode, message + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
				}
				else
				{
					handleLoginError(state, requestCode, responseCode, message);
				}
			}
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				// Copied into finals for the async callback. The nickname from the user-info
				// callback is stored, the type set back to "4", and login success continues inside
				// that callback.
				final int resultCode = responseCode;
				final String resultMessage = message;
				String accessToken = EglsNative.getChannelAccessToken();
				String openId = EglsNative.getChannelOpenId();
				WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback()
				{
					@Override
					public void onResponse(String nickName, int code, String response)
					{
						currentAccount.setNickname(nickName);
						currentAccount.setAccountType("4");
						handleLoginSuccess(state, requestCode, resultCode, resultMessage);
					}
				});
			}
			else
			{
				if(responseCode == Action.Response.LOGIN_FAIL.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_wechat);
					handleTokenFailure(state, requestCode, responseCode, message + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
				}
				else
				{
					handleLoginError(state, requestCode, responseCode, message);
				}
			}
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_QQ.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleLoginSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.LOGIN_FAIL.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_qq);
					handleTokenFailure(state, requestCode, responseCode, message + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
				}
				else
				{
					handleLoginError(state, requestCode, responseCode, message);
				}
			}
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_LINE.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleLoginSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.LOGIN_FAIL.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_line);
					handleTokenFailure(state, requestCode, responseCode, message + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
				}
				else
				{
					handleLoginError(state, requestCode, responseCode, message);
				}
			}
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_CR.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleLoginSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.LOGIN_FAIL.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_cr);
					handleTokenFailure(state, requestCode, responseCode, message + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
				}
				else
				{
					handleLoginError(state, requestCode, responseCode, message);
				}
			}
		}
		else if(requestCode == Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleLoginSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.LOGIN_FAIL.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_gameplus);
					handleTokenFailure(state, requestCode, responseCode, message + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
				}
				else
				{
					handleLoginError(state, requestCode, responseCode, message);
				}
			}
		}
		else if(requestCode == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleRegisterVerifySuccess(state, requestCode, responseCode, message);
			}
			else
			{
				handleRegisterVerifyError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleRegisterVerifySuccess(state, requestCode, responseCode, message);
			}
			else
			{
				handleRegisterVerifyError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleBindVerifySuccess(state, requestCode, responseCode, message);
			}
			else
			{
				handleBindVerifyError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.SEND_MAIL_AUTH_CODE.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleBindVerifySuccess(state, requestCode, responseCode, message);
			}
			else
			{
				handleBindVerifyError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.REGISTER_MOBILE.ordinal())
		{
			// A successful registration records the address as the bound mobile, then logs in with
			// the decoded credentials. A failure ends with handleLoginError and returns before the
			// login.
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				currentAccount.setBindMobile(currentAccount.getUserAccount(), true);
			}
			else
			{
				handleLoginError(state, requestCode, responseCode, message);
				return;
			}
			currentAccount.setAccountType("1");
			EglsPlatformHelper.getInstance().requestAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
		}
		else if(requestCode == Action.Request.REGISTER_MAIL.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				currentAccount.setBindMail(currentAccount.getUserAccount(), true);
			}
			else
			{
				handleLoginError(state, requestCode, responseCode, message);
				return;
			}
			currentAccount.setAccountType("1");
			EglsPlatformHelper.getInstance().requestAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
		}
		else if(requestCode == Action.Request.BIND_MOBILE.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleChannelBindSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				handleChannelBindError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.BIND_MAIL.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				handleChannelBindSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				handleChannelBindError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.BIND_THIRD_WE_CHAT.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				final int resultCode = responseCode;
				final String resultMessage = message;
				String accessToken = EglsNative.getChannelAccessToken();
				String openId = EglsNative.getChannelOpenId();
				// Like the WeChat login, the bind fetches the nickname first and finishes the bind
				// inside the user-info callback.
				WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback()
				{
					@Override
					public void onResponse(String nickName, int code, String response)
					{
						setBackgrounded(false);
						currentAccount.setNickname(nickName);
						handleChannelBindSuccess(state, requestCode, resultCode, resultMessage);
					}
				});
			}
			else
			{
				// An already-bound channel gets a channel-specific tip in place of the native
				// message before the error is reported; the branches below do the same.
				if(responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_60);
				}
				handleChannelBindError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.BIND_THIRD_QQ.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				setBackgrounded(false);
				handleChannelBindSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_66);
				}
				handleChannelBindError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.BIND_THIRD_GOOGLE.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				setBackgrounded(false);
				handleChannelBindSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_31);
				}
				handleChannelBindError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.BIND_THIRD_FACEBOOK.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				setBackgrounded(false);
				handleChannelBindSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_32);
				}
				handleChannelBindError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.BIND_THIRD_CR.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				setBackgrounded(false);
				handleChannelBindSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				if(responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal())
				{
					message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_77);
				}
				handleChannelBindError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.BIND_THIRD_LINE.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				setBackgrounded(false);
				handleChannelBindSuccess(state, requestCode, responseCode, message);
			}
			else
			{
				handleChannelBindError(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.CHANGE_PASSWORD.ordinal())
		{
			// The password change callback gets 0 or 2, and the page is then told in both cases.
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				if(passwordChangeCallback != null)
				{
					passwordChangeCallback.onAction(0, message);
				}
			}
			else
			{
				if(passwordChangeCallback != null)
				{
					passwordChangeCallback.onAction(2, message);
				}
			}
			if(currentPage != null)
			{
				currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal())
		{
			// The captcha result for password reset is routed by request code, whether it was sent
			// for a mobile or a mail account.
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				if(passwordResetCaptchaCallback != null)
				{
					passwordResetCaptchaCallback.onAction(0, message);
				}
			}
			else
			{
				if(passwordResetCaptchaCallback != null)
				{
					passwordResetCaptchaCallback.onAction(2, message);
				}
			}
			if(currentPage != null)
			{
				currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.RESET_PASSWORD.ordinal())
		{
			if(responseCode == Action.Response.SUCCESS.ordinal())
			{
				if(passwordResetCallback != null)
				{
					passwordResetCallback.onAction(0, message);
				}
			}
			else
			{
				if(passwordResetCallback != null)
				{
					passwordResetCallback.onAction(2, message);
				}
			}
			if(currentPage != null)
			{
				currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
			}
		}
		else if(requestCode == Action.Request.SDK_ACTIVITY.ordinal())
		{
			// Activity results are dropped without telling the page.
			return;
		}
		else if(requestCode == Action.Request.REAL_NAME_AUTHENTICATION.ordinal())
		{
			// Nothing happens unless a page is current, including the follow-up account query on
			// success.
			if(currentPage != null)
			{
				currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
				if(responseCode == Action.Response.SUCCESS.ordinal())
				{
					requestAccountQuery();
				}
			}
		}
		else
		{
			// Any other request code, including the pay requests, is only forwarded to the current
			// page.
			if(currentPage != null)
			{
				currentPage.handleResultFromHelper(state, requestCode, responseCode, message);
			}
		}
	}
}
