/*
 * Front door for the game: it hands each request to a component taken from a factory and keeps the
 * caller's listener so results can be delivered later. Work splits across the sdk, purchase and
 * user components, and each listener-taking method stores its listener in a dedicated field before
 * it calls the component. The listeners are read back through the getters at the bottom, one field
 * per kind of result. The singleton fetches the factory once, so if it is null every delegating
 * call becomes a silent no-op for the life of the process. A few device and config helpers skip
 * the factory entirely.
 */
package com.lordario.sdk.framework;

import android.app.Activity;

import com.lordario.sdk.framework.base.IFactoryBase;
import com.lordario.sdk.framework.listener.IAntiAddictionListener;
import com.lordario.sdk.framework.listener.IAuthBindListener;
import com.lordario.sdk.framework.listener.IAuthLoginListener;
import com.lordario.sdk.framework.listener.ICheckRealNameListener;
import com.lordario.sdk.framework.listener.ICsjRewardAdsListener;
import com.lordario.sdk.framework.listener.IDeleteMailListener;
import com.lordario.sdk.framework.listener.IGameDataDeleteListener;
import com.lordario.sdk.framework.listener.IGameDataRequestListener;
import com.lordario.sdk.framework.listener.IGameDataUploadListener;
import com.lordario.sdk.framework.listener.IGetCommonConfigsListener;
import com.lordario.sdk.framework.listener.IMailListListener;
import com.lordario.sdk.framework.listener.IMailRewardListener;
import com.lordario.sdk.framework.listener.IPrivacyViewListener;
import com.lordario.sdk.framework.listener.IPurchasePayListener;
import com.lordario.sdk.framework.listener.IPurchaseQueryHistoryRecordsListener;
import com.lordario.sdk.framework.listener.IPurchaseQueryOrderListener;
import com.lordario.sdk.framework.listener.IPurchaseReplenishOrderListener;
import com.lordario.sdk.framework.listener.IReadMailListener;
import com.lordario.sdk.framework.listener.IRealNameApiListener;
import com.lordario.sdk.framework.listener.IRedeemCodeSwitchListener;
import com.lordario.sdk.framework.listener.ISaveToAlbumListener;
import com.lordario.sdk.framework.listener.ISdkInitializeListener;
import com.lordario.sdk.framework.listener.IShareListener;
import com.lordario.sdk.framework.listener.ISocialListListener;
import com.lordario.sdk.framework.listener.IUseRedeemCodeListener;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.DeviceInfoUtils;
import com.lordario.sdk.framework.utils.FactoryUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.lordario.sdk.framework.utils.notch.NotchScreenUtils;

@SuppressWarnings("unused")
public class SdkManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile SdkManager instance;
    /**
     * Read once in the constructor and final afterwards; a null here is checked at the top of
     * nearly every method rather than failing at construction.
     */
    private final IFactoryBase factoryBase;

    /**
     * Each listener field holds only the latest listener for its kind; a second call of the same
     * method replaces the first listener before the earlier request has necessarily reported.
     */
    private ISdkInitializeListener sdkInitializeListener;
    private IGetCommonConfigsListener getCommonConfigsListener;
    private ICheckRealNameListener checkRealNameListener;
    private IRealNameApiListener realNameApiListener;
    private IAntiAddictionListener antiAddictionListener;
    private IPrivacyViewListener privacyViewListener;

    /**
     * Listeners for the purchase component: pay, order query, replenish and history.
     */
    private IPurchasePayListener purchasePayListener;
    private IPurchaseQueryOrderListener purchaseQueryOrderListener;
    private IPurchaseReplenishOrderListener purchaseReplenishOrderListener;
    private IPurchaseQueryHistoryRecordsListener purchaseQueryHistoryRecordsListener;

    /**
     * Listener for the reward ad shown by playRewardAd; loadRewardAd and isRewardAdReady take
     * none.
     */
    private ICsjRewardAdsListener csjRewardAdsListener;

    private IAuthLoginListener loginListener;

    /**
     * One field shared by queryBindState, bind and changeBind, so starting any of the three
     * replaces the listener of whichever started before it.
     */
    private IAuthBindListener bindListener;

    private IGameDataUploadListener gameDataUploadListener;

    private IGameDataRequestListener gameDataRequestListener;

    private IGameDataDeleteListener gameDataDeleteListener;

    private IRedeemCodeSwitchListener redeemCodeSwitchListener;

    private IUseRedeemCodeListener useRedeemCodeListener;

    private IMailListListener mailListListener;

    private IReadMailListener readMailListener;

    private IMailRewardListener mailRewardListener;

    private IDeleteMailListener deleteMailListener;

    private ISaveToAlbumListener saveToAlbumListener;

    private IShareListener shareListener;

    private ISocialListListener socialListListener;

    /**
     * Lazy singleton: the unsynchronized first check avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each building
     * one.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way in; the factory lookup happens here exactly once.
     */
    private SdkManager() {
        factoryBase = FactoryUtils.getInstance().getFactoryBase();
    }

    /**
     * Sets logging, records the activity and the listener, then starts the sdk component. With no
     * factory it returns before any of these, so the current activity is not recorded either.
     */
    public void initSDK(Activity activity, boolean isLog, ISdkInitializeListener listener) {
        if (factoryBase == null)
            return;
        LogUtils.setLogEnabled(isLog);
        // The notch-screen methods later read this activity's window, so they depend on this call
        // having run.
        ActivityUtils.getInstance().setCurrentActivity(activity);
        // Stored before init is called, so a component that reports during init already finds the
        // listener.
        sdkInitializeListener = listener;
        factoryBase.getSdk().init(activity, isLog);
    }

    /**
     * Reads straight from XmlUtils and works even when the factory is missing.
     */
    public String getXmlConfigDataWithKey(String key) {
        return XmlUtils.getValueForKey(key);
    }

    /**
     * Same pattern as the other listener methods: on a null factory the listener is not stored and
     * never called back.
     */
    public void getCommonConfigs(IGetCommonConfigsListener listener) {
        if (factoryBase == null)
            return;
        getCommonConfigsListener = listener;
        factoryBase.getSdk().getCommonConfigs();
    }

    public void checkRealName(ICheckRealNameListener listener) {
        if (factoryBase == null)
            return;
        checkRealNameListener = listener;
        factoryBase.getSdk().checkRealName();
    }

    /**
     * Name and ID card number are passed to the sdk component unchanged; any checking of them
     * happens there.
     */
    public void realNameApi(String name, String idCard, IRealNameApiListener listener) {
        if (factoryBase == null)
            return;
        realNameApiListener = listener;
        factoryBase.getSdk().realNameApi(name, idCard);
    }

    public void getAntiAddiction(IAntiAddictionListener listener) {
        if (factoryBase == null)
            return;
        antiAddictionListener = listener;
        factoryBase.getSdk().getAntiAddiction();
    }

    public void showPrivacyView(IPrivacyViewListener listener) {
        if (factoryBase == null)
            return;
        privacyViewListener = listener;
        factoryBase.getSdk().showPrivacyView();
    }

    /**
     * Empty string stands for "no factory", so callers cannot tell that case apart from a
     * component that returns an empty id.
     */
    public String getDeviceId() {
        if (factoryBase == null)
            return "";
        return factoryBase.getSdk().getDeviceId();
    }

    /**
     * Uses the activity recorded by initSDK; the call chain assumes one has been recorded before
     * this runs.
     */
    public boolean isNotchScreen() {
        return NotchScreenUtils.getInstance().isNotchScreen(ActivityUtils.getInstance().getCurrentActivity().getWindow());
    }

    /**
     * Same window lookup as isNotchScreen; the height comes from NotchScreenUtils.
     */
    public int getNotchScreenHeight() {
        return NotchScreenUtils.getInstance().getNotchScreenHeight(ActivityUtils.getInstance().getCurrentActivity().getWindow());
    }

    /**
     * Clipboard access goes through DeviceInfoUtils and does not need the factory.
     */
    public void setClipboard(String text) {
        DeviceInfoUtils.getInstance().setClipboard(text);
    }

    public String getClipboard() {
        return DeviceInfoUtils.getInstance().getClipboard();
    }

    /**
     * Analytics calls are fire-and-forget: no listener, and nothing happens on a null factory.
     */
    public void track(String eventName, String properties) {
        if (factoryBase == null)
            return;
        factoryBase.getSdk().track(eventName, properties);
    }

    /**
     * Only the event name is forwarded.
     */
    public void timeEvent(String eventName) {
        if (factoryBase == null)
            return;
        factoryBase.getSdk().timeEvent(eventName);
    }

    public void setAccountId(String userId) {
        if (factoryBase == null)
            return;
        factoryBase.getSdk().setAccountId(userId);
    }

    /**
     * Both strings are forwarded as given.
     */
    public void setUserProperties(String properties, String type) {
        if (factoryBase == null)
            return;
        factoryBase.getSdk().setUserProperties(properties, type);
    }

    public void setSuperProperties(String superProperties) {
        if (factoryBase == null)
            return;
        factoryBase.getSdk().setSuperProperties(superProperties);
    }

    /**
     * Changes logging after startup without re-running initSDK, which also sets it.
     */
    public void setLogEnable(boolean enabled) {
        LogUtils.setLogEnabled(enabled);
    }

    /**
     * No listener; the ad-ready state is read later through isRewardAdReady.
     */
    public void loadRewardAd() {
        if (factoryBase == null)
            return;
        factoryBase.getSdk().loadRewardAd();
    }

    public void showCsjToolsView() {
        if (factoryBase == null)
            return;
        factoryBase.getSdk().showCsjToolsView();
    }

    /**
     * Returns false on a null factory, the same as an ad that is not ready.
     */
    public boolean isRewardAdReady() {
        if (factoryBase == null)
            return false;
        return factoryBase.getSdk().isRewardAdReady();
    }

    /**
     * The listener is kept in csjRewardAdsListener for the outcome of this play.
     */
    public void playRewardAd(ICsjRewardAdsListener listener) {
        if (factoryBase == null)
            return;
        csjRewardAdsListener = listener;
        factoryBase.getSdk().playRewardAd();
    }

    /**
     * Routed to the purchase component rather than the sdk one; the price travels as a string
     * exactly as given.
     */
    public void purchase(String productId, String productName, String price, IPurchasePayListener listener) {
        if (factoryBase == null)
            return;
        purchasePayListener = listener;
        factoryBase.getPurchase().pay(productId, productName, price);
    }

    /**
     * Stores the order-query listener, then asks the purchase component to query orders.
     */
    public void queryOrder(IPurchaseQueryOrderListener listener) {
        if (factoryBase == null)
            return;
        purchaseQueryOrderListener = listener;
        factoryBase.getPurchase().queryOrder();
    }

    /**
     * The serial id and product id are forwarded together to the purchase component's
     * replenishOrder.
     */
    public void replenishOrder(String serialId, String productId, IPurchaseReplenishOrderListener listener) {
        if (factoryBase == null)
            return;
        purchaseReplenishOrderListener = listener;
        factoryBase.getPurchase().replenishOrder(serialId, productId);
    }

    /**
     * Stores the history listener before the purchase component's query starts.
     */
    public void queryHistoryRecords(IPurchaseQueryHistoryRecordsListener listener) {
        if (factoryBase == null)
            return;
        purchaseQueryHistoryRecordsListener = listener;
        factoryBase.getPurchase().queryHistoryRecords();
    }

    /**
     * Uses the user component. The loginMode value is passed through unchanged.
     */
    public void login(int loginMode, IAuthLoginListener listener) {
        // Returns before storing the listener when the factory is null, so no login result is ever
        // reported in that case.
        if (factoryBase == null)
            return;
        loginListener = listener;
        factoryBase.getUser().login(loginMode);
    }

    /**
     * No listener is kept, so a logout result has no slot in this class.
     */
    public void logout() {
        if (factoryBase == null)
            return;
        factoryBase.getUser().logout();
    }

    /**
     * Shares bindListener with bind and changeBind.
     */
    public void queryBindState(IAuthBindListener listener) {
        if (factoryBase == null)
            return;
        bindListener = listener;
        factoryBase.getUser().queryBindState();
    }

    /**
     * Replaces any listener set by queryBindState or changeBind.
     */
    public void bind(IAuthBindListener listener) {
        if (factoryBase == null)
            return;
        bindListener = listener;
        factoryBase.getUser().bind();
    }

    /**
     * Also writes bindListener, so only the most recent of the three bind calls gets results.
     */
    public void changeBind(IAuthBindListener listener) {
        if (factoryBase == null)
            return;
        bindListener = listener;
        factoryBase.getUser().changeBind();
    }

    /**
     * The game data string goes to the user component as given.
     */
    public void uploadGameData(String gameData, IGameDataUploadListener listener) {
        if (factoryBase == null)
            return;
        gameDataUploadListener = listener;
        factoryBase.getUser().uploadGameData(gameData);
    }

    public void requestGameData(IGameDataRequestListener listener) {
        if (factoryBase == null)
            return;
        gameDataRequestListener = listener;
        factoryBase.getUser().requestGameData();
    }

    public void deleteGameData(IGameDataDeleteListener listener) {
        if (factoryBase == null)
            return;
        gameDataDeleteListener = listener;
        factoryBase.getUser().deleteGameData();
    }

    /**
     * The component's method is redeemCodeSwitch; only the listener field name adds "get".
     */
    public void getRedeemCodeSwitch(IRedeemCodeSwitchListener listener) {
        if (factoryBase == null)
            return;
        redeemCodeSwitchListener = listener;
        factoryBase.getUser().redeemCodeSwitch();
    }

    /**
     * The redeem code is forwarded without checks.
     */
    public void useRedeemCode(String redeemCode, IUseRedeemCodeListener listener) {
        if (factoryBase == null)
            return;
        useRedeemCodeListener = listener;
        factoryBase.getUser().useRedeemCode(redeemCode);
    }

    /**
     * The user component handles mail; the three id-taking mail methods below follow the same
     * pattern.
     */
    public void getMailList(IMailListListener listener) {
        if (factoryBase == null)
            return;
        mailListListener = listener;
        factoryBase.getUser().getMailList();
    }

    /**
     * The mail id is forwarded as an int.
     */
    public void readMail(int id, IReadMailListener listener) {
        if (factoryBase == null)
            return;
        readMailListener = listener;
        factoryBase.getUser().readMail(id);
    }

    public void getMailReward(int id, IMailRewardListener listener) {
        if (factoryBase == null)
            return;
        mailRewardListener = listener;
        factoryBase.getUser().getMailReward(id);
    }

    public void deleteMail(int id, IDeleteMailListener listener) {
        if (factoryBase == null)
            return;
        deleteMailListener = listener;
        factoryBase.getUser().deleteMail(id);
    }

    /**
     * Goes to DeviceInfoUtils directly, so exiting works even without a factory; the four strings
     * are forwarded in order.
     */
    public void exitGame(String extendData1, String extendData2, String extendData3, String extendData4) {
        DeviceInfoUtils.getInstance().exitGame(extendData1, extendData2, extendData3, extendData4);
    }

    /**
     * Image bytes go to the sdk component, and saveToAlbumListener holds the listener for the
     * outcome.
     */
    public void saveToAlbum(byte[] img, ISaveToAlbumListener listener) {
        if (factoryBase == null)
            return;
        saveToAlbumListener = listener;
        factoryBase.getSdk().saveToAlbum(img);
    }

    /**
     * No listener; the url is forwarded to the sdk component.
     */
    public void openUrl(String url) {
        if (factoryBase == null)
            return;
        factoryBase.getSdk().openUrl(url);
    }

    /**
     * The image bytes, share channel and share url are passed through unchanged.
     */
    public void share(byte[] screenShotBytes, int shareChannel, String shareUrl, IShareListener listener) {
        // Guarded like the other sdk calls, so with no factory the listener is not stored.
        if (factoryBase == null)
            return;
        shareListener = listener;
        factoryBase.getSdk().share(screenShotBytes, shareChannel, shareUrl);
    }

    /**
     * Stores the listener before the sdk component builds the social list.
     */
    public void getSocialList(ISocialListListener listener) {
        if (factoryBase == null)
            return;
        socialListListener = listener;
        factoryBase.getSdk().getSocialList();
    }

    /**
     * The getters return whatever the matching call last stored, or null if that call never ran or
     * returned early on a null factory.
     */
    public ISdkInitializeListener getSdkInitializeListener() {
        return sdkInitializeListener;
    }

    public IGetCommonConfigsListener getCommonConfigsListener() {
        return getCommonConfigsListener;
    }

    public ICheckRealNameListener getCheckRealNameListener() {
        return checkRealNameListener;
    }

    public IRealNameApiListener getRealNameApiListener() {
        return realNameApiListener;
    }

    public IAntiAddictionListener getAntiAddictionListener() {
        return antiAddictionListener;
    }

    public IPrivacyViewListener getPrivacyViewListener() {
        return privacyViewListener;
    }

    public ICsjRewardAdsListener getCsjRewardAdsListener() {
        return csjRewardAdsListener;
    }

    public IPurchasePayListener getPurchasePayListener() {
        return purchasePayListener;
    }

    public IPurchaseQueryOrderListener getPurchaseQueryOrderListener() {
        return purchaseQueryOrderListener;
    }

    public IPurchaseReplenishOrderListener getPurchaseReplenishOrderListener() {
        return purchaseReplenishOrderListener;
    }

    public IPurchaseQueryHistoryRecordsListener getPurchaseQueryHistoryRecordsListener() {
        return purchaseQueryHistoryRecordsListener;
    }

    public IAuthLoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * Returns the listener from the latest of queryBindState, bind or changeBind.
     */
    public IAuthBindListener getBindListener() {
        return bindListener;
    }

    public IGameDataUploadListener getGameDataUploadListener() {
        return gameDataUploadListener;
    }

    public IGameDataRequestListener getGameDataRequestListener() {
        return gameDataRequestListener;
    }

    public IGameDataDeleteListener getGameDataDeleteListener() {
        return gameDataDeleteListener;
    }

    public IRedeemCodeSwitchListener getRedeemCodeSwitchListener() {
        return redeemCodeSwitchListener;
    }

    public IUseRedeemCodeListener getUseRedeemCodeListener() {
        return useRedeemCodeListener;
    }

    public IMailListListener getMailListListener() {
        return mailListListener;
    }

    public IReadMailListener getReadMailListener() {
        return readMailListener;
    }

    public IMailRewardListener getMailRewardListener() {
        return mailRewardListener;
    }

    public IDeleteMailListener getDeleteMailListener() {
        return deleteMailListener;
    }

    public ISaveToAlbumListener getSaveToAlbumListener() {
        return saveToAlbumListener;
    }

    public IShareListener getShareListener() {
        return shareListener;
    }

    /**
     * Holds whichever listener the last getSocialList call passed in.
     */
    public ISocialListListener getSocialListListener() {
        return socialListListener;
    }

}
