package com.daldarix.upsdk.rice.os.df;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.daldarix.upsdk.core.ConfigState;
import com.daldarix.upsdk.core.Constants;

/**
 * 消息桥接
 */
public class HandlerBridge {

	private static boolean initialized = false;
	
	@SuppressLint("HandlerLeak")
	public static Handler handler = new OfferWallMessageHandler();
	
	/**
	 * 通过反射把消息处理器注册到内部类中
	 * @param context
	 */
	public static void register(Context context) {
		// Registration is tried only while the config is both enabled and ready. A failed
		// reflective call leaves the flag false, so a later call tries again.
		if (!initialized) {
			if (ConfigState.getInstance(context).isEnabled() && ConfigState.getInstance(context).isReady()) {
				try {
					Class<?> clazz = HandlerBridge.class.getClassLoader().loadClass(Constants.bridgeClassName());
					// The static method "i" is called with the class as a receiver, which is
					// ignored. Its result is the object whose method "a" receives the handler.
					Object obj = clazz.getDeclaredMethod("i").invoke(clazz);
					clazz.getMethod("a", Handler.class).invoke(obj, handler);
					initialized = true;
				} catch (Throwable e) {
					initialized = false;
				}
			}
		}
	}
	
}
