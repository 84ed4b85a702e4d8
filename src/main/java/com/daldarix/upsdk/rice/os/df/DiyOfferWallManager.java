/*
 * Public entry point for the offer wall and share-ad features, forwarding nearly every call by
 * reflection to an implementation class whose class and method names come from Constants. A
 * process-wide singleton lazily loads that class and one instance of it; each forwarding method
 * then looks up its method, passes plain values or JSON strings, and turns the result back into a
 * boolean, string or data object. The fetch methods decode a JSON envelope with data, net and err
 * keys into a result object, a NetworkException or an ErrorCodeException, and the load methods run
 * those fetches on ThreadPool for callback-style callers. Download and install events travel
 * through listeners kept in DiyAppNotifyDispatcher.
 */
package com.daldarix.upsdk.rice.os.df;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daldarix.upsdk.core.BaseManager;
import com.daldarix.upsdk.core.Constants;
import com.daldarix.upsdk.core.JsonUtils;
import com.daldarix.upsdk.core.Logger;
import com.daldarix.upsdk.core.StringUtils;
import com.daldarix.upsdk.core.ThreadPool;
import com.daldarix.upsdk.rice.os.AdConfigChecker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyOfferWallManager extends BaseManager {
	
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed manager
	 * to other threads.
	 */
	private static volatile DiyOfferWallManager instance = null;
	
	/**
	 * Both are filled by ensureImplLoaded and kept for the life of the process; implInstance is
	 * the receiver of every instance-method call below.
	 */
	private Object implInstance = null;
	private Class implClass = null;
	
	private DiyOfferWallManager(Context context) {
		super(context);
	}
	
	/**
	 * Only the first call's context is used; later calls return the existing manager whatever
	 * context they pass.
	 */
	public static DiyOfferWallManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DiyOfferWallManager.class) {
				if (instance == null) {
					instance = new DiyOfferWallManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Synchronized so two threads cannot load the class or build the implementation twice. The
	 * class is resolved through this class's own loader, and the Context constructor is made
	 * accessible so a non-public constructor still works. Any failure is swallowed: implClass or
	 * implInstance stays null, the caller's next reflective step throws, and the caller's catch
	 * returns its default.
	 */
	private synchronized void ensureImplLoaded() {
		try {
			if (implClass == null) {
				ClassLoader loader = this.getClass().getClassLoader();
				implClass = loader.loadClass(Constants.implClassName());
			}
			if (implInstance == null) {
				Constructor c = implClass.getDeclaredConstructor(new Class[] { Context.class });
				c.setAccessible(true);
				implInstance = c.newInstance(new Object[]{context});
			}
		} catch (Throwable e) {}
	}
	
	public boolean checkDiyOffersAdConfig(){
		return AdConfigChecker.check(context, false);
	}
	
	/**
	 * The result is read as text, so only a value printing as true in any letter case gives true;
	 * a null result or any failure gives false.
	 */
	public boolean registerToWx(String appid) {
		try {
			ensureImplLoaded();
			Method m = implClass.getMethod(Constants.registerToWxMethod(), new Class[] { String.class });
			Object r = m.invoke(implInstance, new Object[] { appid });
			if (r != null) {
				return Boolean.parseBoolean(r.toString());
			}
		} catch (Throwable e) {}
		return false;
	}
	public boolean canShowShareTaskOpenToast() {
		try {
			ensureImplLoaded();
			Method m = implClass.getMethod(Constants.canShowShareTaskOpenToastMethod(), new Class[] { });
			Object r = m.invoke(implInstance, new Object[] { });
			if (r != null) {
				return Boolean.parseBoolean(r.toString());
			}
		} catch (Throwable e) {}
		return false;
	}
	/**
	 * Returns null when the implementation is unavailable, throws, or itself returns null.
	 */
	public String getSignatureMd5String() {
		try {
			ensureImplLoaded();
			Method m = implClass.getMethod(Constants.getSignatureMd5Method(), new Class[] { });
			Object r = m.invoke(implInstance, new Object[] { });
			if (r != null) {
				return r.toString();
			}
		} catch (Throwable e) {}
		return null;
	}
	public void setShowShareTaskOpenToast(boolean show) {
		try {
			ensureImplLoaded();
			Method m = implClass.getMethod(Constants.setShowShareTaskOpenToastMethod(), new Class[] { boolean.class });
			m.invoke(implInstance, new Object[] { show });
		} catch (Throwable e) {}
	}
	/**
	 * A null share object returns false without loading the implementation; otherwise the object
	 * travels as its toJson string.
	 */
	public boolean shareAd(Activity activity, ShareAdObject object) {
		if(object != null){
			try{
				ensureImplLoaded();
				Method m = implClass.getMethod(Constants.shareAdMethod(), new Class[]{Activity.class, String.class});
				Object r = m.invoke(implInstance, new Object[]{ activity, object.toJson() });
				if (r != null) {
					return Boolean.parseBoolean(r.toString());
				}
	        } catch (Throwable e) {}
		}
		return false;
	}
	public void openOrDownloadApp(Activity activity, AppDetailObject detailObj){
		openOrDownloadApp(activity, detailObj, null);
	}
	/**
	 * The summary overloads wrap the summary in a new AppDetailObject and delegate to the
	 * three-argument form.
	 */
	public void openOrDownloadApp(Activity activity, AppSummaryObject summaryObj){
		AppDetailObject detailObj = new AppDetailObject(summaryObj);
		openOrDownloadApp(activity, detailObj, null);
	}
	public void openOrDownloadApp(Activity activity, AppSummaryObject summaryObj,
			AdDownloadLimitListener listener){
		AppDetailObject detailObj = new AppDetailObject(summaryObj);
		openOrDownloadApp(activity, detailObj, listener);
	}
	/**
	 * Does nothing for a null activity or detail object.
	 */
	public void openOrDownloadApp(Activity activity, AppDetailObject detailObj, AdDownloadLimitListener listener){
		if(activity == null || detailObj == null){return;}
    	try {
    		// The implementation receives the listener's hash code, or -1 when no listener is
    		// given, alongside the detail JSON.
    		int hashcode = listener == null ? -1 : listener.hashCode();
    		// Registration has its own try so a failure there still lets the open-or-download call
    		// go ahead.
    		try {
				HandlerBridge.register(context);
				DownloadLimitListeners.getInstance().add(listener);
        	} catch (Throwable e) {}
    		ensureImplLoaded();
    		Method m = implClass.getMethod(
    				Constants.openOrDownloadAppMethod(), new Class[] { Activity.class, String.class, int.class });
			m.invoke(implInstance, new Object[] { activity, detailObj.toJson(), hashcode });
		} catch (Throwable e) {}
    }
	public void handleIntent(Intent intent) {
		try {
			ensureImplLoaded();
			Method m = implClass.getMethod(Constants.handleIntentMethod(), new Class[] { Intent.class });
			m.invoke(implInstance, new Object[] { intent });
		} catch (Throwable e) {}
	}
	/**
	 * 注册监听器
	 * @param listener 用于监听apk 安装更新和下载的状态
	 */
	 public void registerListener(DiyAppNotify listener) {
		try {
		    DiyAppNotifyDispatcher.getInstance().addListener(listener);
		 } catch (Throwable e) {}
	}
	 /**
	  * 解除已注册的监听器
	  */
	public void removeListener(DiyAppNotify listener) {
		try {
		    DiyAppNotifyDispatcher.getInstance().removeListener(listener);
		 } catch (Throwable e) {}
	}
	public void onAppLaunch() {
		try {
			ensureImplLoaded();
			Method m = implClass.getMethod(Constants.onAppLaunchMethod(), new Class[] {});
			m.invoke(implInstance, new Object[] {});
		} catch (Throwable e) {}
	}
	public void onAppExit() {
		try {
			ensureImplLoaded();
			Method m = implClass.getMethod(Constants.onAppExitMethod(), new Class[] {});
			m.invoke(implInstance, new Object[] {});
		} catch (Throwable e) {}
	}
	
	/**
	 * Returns null for a null summary, an unreachable implementation, a null result or malformed
	 * JSON; only a parsed envelope can yield a detail object or one of the two declared
	 * exceptions.
	 */
	public AppDetailObject getAppDetailData(AppSummaryObject summaryObj)
			throws ErrorCodeException, NetworkException {
		if (summaryObj != null) {
			Object result = null;
			try {
				ensureImplLoaded();
				Method m = implClass.getMethod(Constants.getAppDetailDataMethod(), new Class[] { String.class });
				result = m.invoke(implInstance, new Object[] { summaryObj.toJson() });
			} catch (Throwable e) {}
			if (result != null) {
				try {
					AppDetailObject detail = null;
					JSONObject obj = new JSONObject(result.toString());
					String data = JsonUtils.getString(obj, "data", null);
					String net = JsonUtils.getString(obj, "net", null);
					String err = JsonUtils.getString(obj, "err", null);
					// net is tested before err, so when both are set the NetworkException wins;
					// its message is the net object's a field.
					if (!StringUtils.isEmpty(net)) {
						JSONObject t = new JSONObject(net);
						throw new NetworkException(JsonUtils.getString(t, "a", null));
					}
					if (!StringUtils.isEmpty(err)) {
						JSONObject t = new JSONObject(err);
						String msg = JsonUtils.getString(t, "a", null);
						// The error code defaults to -1 when b is absent; a supplies the message.
						int errCode = JsonUtils.getInt(t, "b", -1);
						throw new ErrorCodeException(errCode, msg);
					}
					// With neither net nor err set, data is parsed into a fresh detail object even
					// when data itself is missing.
					detail = new AppDetailObject();
					detail.fromJson(data);
					return detail;
				} catch (JSONException e) {}
			}
		}
		return null;
	}
	
	/**
	 * Since no checked exception is declared, Java rejects a catch for NetworkException or
	 * ErrorCodeException alone around a call to this method; callers must catch Exception or
	 * Throwable and test the type.
	 */
	public AppSummaryObjectList getOfferWallAdList(int requestType,
			int pageIndex, int adNumPerPage) {
		Object result = null;
		try {
			// Reflection failures are swallowed in this inner try, so they leave result null and
			// end in a null return instead of reaching the outer rethrow.
			try {
				ensureImplLoaded();
				Method m = implClass.getMethod(
						Constants.getOfferWallAdListMethod(), new Class[] {
								int.class, int.class, int.class });
				result = m.invoke(implInstance, new Object[] {
						requestType,
						pageIndex,
						adNumPerPage });
			} catch (Throwable e) {
			}
			if (result != null) {
				try {
					AppSummaryObjectList adList = null;
					JSONObject obj = new JSONObject(result.toString());
					String data = JsonUtils.getString(obj, "data", null);
					String net = JsonUtils.getString(obj, "net", null);
					String err = JsonUtils.getString(obj, "err", null);
					if (!StringUtils.isEmpty(net)) {
						JSONObject t = new JSONObject(net);
						throw new NetworkException(JsonUtils.getString(t, "a",
								null));
					}
					if (!StringUtils.isEmpty(err)) {
						JSONObject t = new JSONObject(err);
						String msg = JsonUtils.getString(t, "a", null);
						int errCode = JsonUtils.getInt(t, "b", -1);
						throw new ErrorCodeException(errCode, msg);
					}
					adList = new AppSummaryObjectList();
					adList.fromJson(data);
					return adList;
				} catch (JSONException e) {
				}
			}
			return null;
		} catch (Throwable thrown) {
			// the checked exceptions are passed on without being declared
			throw DiyOfferWallManager.<RuntimeException>sneakyThrow(thrown);
		}
	}
	
	/**
	 * request json data
	 */
	public ShareAdObjectList getShareAdObjectList(int pageIndex, int adNumPerPage)
			throws ErrorCodeException, NetworkException {
		// Same envelope handling as getAppDetailData, with pageIndex and adNumPerPage passed as
		// ints; a failed call or bad JSON returns null instead of throwing.
		Object result = null;
		try {
			ensureImplLoaded();
			Method m = implClass.getMethod(
					Constants.getShareAdObjectListMethod(), new Class[] {
							int.class, int.class });
			result = m.invoke(implInstance, new Object[] {
					pageIndex,
					adNumPerPage });
		} catch (Throwable e) {
		}
		if (result != null) {
			try {
				ShareAdObjectList shareList = null;
				JSONObject obj = new JSONObject(result.toString());
				String data = JsonUtils.getString(obj, "data", null);
				String net = JsonUtils.getString(obj, "net", null);
				String err = JsonUtils.getString(obj, "err", null);
				if (!StringUtils.isEmpty(net)) {
					JSONObject t = new JSONObject(net);
					throw new NetworkException(JsonUtils.getString(t, "a",
							null));
				}
				if (!StringUtils.isEmpty(err)) {
					JSONObject t = new JSONObject(err);
					String msg = JsonUtils.getString(t, "a", null);
					int errCode = JsonUtils.getInt(t, "b", -1);
					throw new ErrorCodeException(errCode, msg);
				}
				shareList = new ShareAdObjectList();
				shareList.fromJson(data);
				return shareList;
			} catch (JSONException e) {
			}
		}
		return null;
	}

	/**
	 * Calls a static method on the implementation class with a null receiver, loading the class on
	 * every call instead of using implClass, so no manager instance is needed. Any failure,
	 * including a non-numeric result, yields 1.
	 */
	static int queryIntSetting(int index) {
		try {
			ClassLoader loader = DiyOfferWallManager.class.getClassLoader();
			Class c = loader.loadClass(Constants.implClassName());
			Method m = c.getMethod(Constants.queryIntSettingMethod(), new Class[] {int.class});
			Object r = m.invoke(null, new Object[] {index});
			if (r != null) {
				return Integer.parseInt(r.toString());
			}
		} catch (Throwable e) {}
		return 1;
	}
	
	/**
	 * Same lookup as queryIntSetting, except that every failure yields 0.
	 */
	static int queryIntSettingOrZero(int index) {
		try {
			ClassLoader loader = DiyOfferWallManager.class.getClassLoader();
			Class c = loader.loadClass(Constants.implClassName());
			Method m = c.getMethod(
					Constants.queryIntSettingOrZeroMethod(), new Class[] {int.class});
			Object r = m.invoke(null, new Object[] {index});
			if (r != null) {
				return Integer.parseInt(r.toString());
			}
		} catch (Throwable e) {}
		return 0;
	}
	
	//--------------------------------------------------public callback--
	public void loadShareAdObjectList(int pageIndex, int adNumPerPage, OnRequestShareAdObjectListListener listener) {
		// A null listener is logged and no request is made, since the result would have nowhere to
		// go.
		if(listener == null){
			Logger.logError(Constants.shareAdListenerNullMessage());
			return;
		}
		// The request is handed to ThreadPool as a ShareAdRequestTask, which calls the listener
		// from whatever thread runs it.
		ThreadPool.execute(
						new ShareAdRequestTask(this, pageIndex, adNumPerPage, listener)
				);
	}
	/**
	 * A null summaryObject is not rejected here; getAppDetailData then returns null for it.
	 */
	public void loadAppDetailData(AppSummaryObject summaryObject, AppDetailDataInterface listener){
		if(listener == null){
			Logger.logError(Constants.appDetailListenerNullMessage());
			return;
		}
		ThreadPool.execute(
				new AppDetailRunnable(this,summaryObject,listener)
				);
	}
	/**
	 * Same pattern with AppSummaryRunnable; requestType, pageIndex and adNumPerPage are passed
	 * through unchecked.
	 */
	public void loadOfferWallAdList(int requestType, int pageIndex,
                                    int adNumPerPage, AppSummaryDataInterface listener){
		if(listener == null){
			Logger.logError(Constants.offerWallListenerNullMessage());
			return;
		}
		ThreadPool.execute(
				new AppSummaryRunnable(this, requestType, pageIndex, adNumPerPage, listener)
				);
	}
//	-------------------------------------------------------------------------
	public static final int REQUEST_ALL = 1;
	public static final int REQUEST_GAME = 2;
	public static final int REQUEST_APP = 3;
	public static final int REQUEST_SPECIAL_SORT = 4;
	public static final int REQUEST_EXTRA_TASK = 6;

	/**
	 * T is inferred as RuntimeException at the call site and the cast is unchecked and erased, so
	 * the original throwable is thrown unchanged with no throws clause required. The
	 * RuntimeException return type only lets callers write throw before the call; the method never
	 * returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
