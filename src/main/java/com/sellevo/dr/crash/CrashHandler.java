/*
 * Catches uncaught exceptions for the whole process and appends a plain-text report to
 * DRLog/CrashLog/CrashLog.log under the app's files directory. It then tries to post that file to
 * the crash-log URL and finally hands the exception to the default handler that was installed
 * before it. init must run first. It stores the context that getLogFile, getProcessName and the
 * report all read, installs the singleton as default handler, and uploads any log left by an
 * earlier crash. Without a context, getLogFile returns null, so uncaughtException skips the report
 * and only delegates. The file is deleted only after a successful post, so unsent reports build up
 * across crashes.
 */
package com.sellevo.dr.crash;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.http.HttpClient;
import com.sellevo.dr.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Set only by init, and stays null until then.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context; // 程序的Context对象
	private static final CrashHandler INSTANCE = new CrashHandler();

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public final void init(Context context) {
		if (context == null) {
			return;
		}
		// The identity check stops a repeated init from saving this handler as its own default,
		// which would make uncaughtException delegate to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// 获得默认的UncaughtException处理器
			this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// 绑定默认 UncaughtException处理器为 this
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		// Must be set before checkPendingLog, which reaches the context through getLogFile.
		this.context = context;
		checkPendingLog();
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// Both writers are created only once the file exists. The finally block writes only when
		// both are non-null, so a failure before that point appends nothing.
		StringWriter writer = null;
		FileWriter fileWriter = null;
		try {
			Date current = new Date(); // 当前时间
			File file = getLogFile();
			if (file == null) {
				if (this.defaultHandler != null) {
					this.defaultHandler.uncaughtException(thread, ex);
				}
				return;
			}
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// PrintWriter over a Writer writes straight into the StringWriter. If collecting
			// details throws partway, the lines already printed are still appended in finally.
			writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			// Opened in append mode, so each crash adds its report after any earlier unsent ones.
			fileWriter = new FileWriter(file, true);

			// 输出当前的时间
			printWriter.println(" Date:" + DATE_FORMAT.format(current));
			// 输出系统信息
			printWriter.println("---------------System Infomation---------------");
			String appPkgName = context.getPackageName();
			printWriter.println(" AppPkgName:" + appPkgName);
			// 输出红包达人SDK版本
			printWriter.println(" DR_SDK_VERSION:" + DR_SDK_VERSION);
			printWriter.println(" APPID:" + AppConfig.getAppId());
			// 输出应用版本信息
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(appPkgName, 0);
				printWriter.println(" VersionCode:" + pi.versionCode);
				printWriter.println(" VersionName:" + pi.versionName);
				printWriter
						.println(" Debug:"
								+ ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
			} catch (Exception e) {
				printWriter.println(" VersionCode:-1");
				printWriter.println(" VersionName:null");
				printWriter.println(" Debug:Unkown");
			}
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = null;
			// Without phone-state permission, getDeviceId throws SecurityException. deviceId then
			// stays null and is printed as "imei:null".
			try {
				deviceId = tm.getDeviceId();
			} catch (SecurityException e) {
			}
			printWriter.println(" " + "imei:" + deviceId);
			// Each property falls back to "unknown" when SystemProps cannot read it.
			printWriter.println(" " + "Board:"
					+ SystemProps.getProperty("ro.product.board", "unknown"));
			printWriter.println(" " + "ro.bootloader:"
					+ SystemProps.getProperty("ro.bootloader", "unknown"));
			printWriter.println(" " + "ro.product.brand:"
					+ SystemProps.getProperty("ro.product.brand", "unknown"));
			printWriter.println(" " + "ro.product.cpu.abi:"
					+ SystemProps.getProperty("ro.product.cpu.abi", "unknown"));
			printWriter.println(" " + "ro.product.cpu.abi2:"
					+ SystemProps.getProperty("ro.product.cpu.abi2", "unknown"));
			printWriter.println(" " + "ro.product.device:"
					+ SystemProps.getProperty("ro.product.device", "unknown"));
			printWriter
					.println(" "
							+ "ro.build.display.id:"
							+ SystemProps.getProperty("ro.build.display.id",
									"unknown"));
			printWriter
					.println(" "
							+ "ro.build.fingerprint:"
							+ SystemProps.getProperty("ro.build.fingerprint",
									"unknown"));
			printWriter.println(" " + "ro.hardware:"
					+ SystemProps.getProperty("ro.hardware", "unknown"));
			printWriter.println(" " + "ro.build.host:"
					+ SystemProps.getProperty("ro.build.host", "unknown"));
			printWriter.println(" " + "ro.build.id:"
					+ SystemProps.getProperty("ro.build.id", "unknown"));
			printWriter.println(" "
					+ "ro.product.manufacturer:"
					+ SystemProps.getProperty("ro.product.manufacturer",
							"unknown"));
			printWriter.println(" " + "ro.product.model:"
					+ SystemProps.getProperty("ro.product.model", "unknown"));
			printWriter.println(" " + "ro.product.name:"
					+ SystemProps.getProperty("ro.product.name", "unknown"));
			printWriter
					.println(" "
							+ "gsm.version.baseband:"
							+ SystemProps.getProperty("gsm.version.baseband",
									"unknown"));
			printWriter.println(" " + "ro.build.tags:"
					+ SystemProps.getProperty("ro.build.tags", "unknown"));
			printWriter.println(" " + "ro.build.type:"
					+ SystemProps.getProperty("ro.build.type", "unknown"));
			printWriter.println(" " + "ro.build.user:"
					+ SystemProps.getProperty("ro.build.user", "unknown"));
			printWriter
					.println(" "
							+ "ro.build.version.codename:"
							+ SystemProps.getProperty(
									"ro.build.version.codename", "unknown"));
			printWriter
					.println(" "
							+ "ro.build.version.incremental:"
							+ SystemProps.getProperty(
									"ro.build.version.incremental", "unknown"));
			printWriter.println(" "
					+ "ro.build.version.release:"
					+ SystemProps.getProperty("ro.build.version.release",
							"unknown"));
			printWriter.println(" " + "ro.build.version.sdk:"
					+ SystemProps.getProperty("ro.build.version.sdk", "unknown"));

			printWriter.println("\n\n------------Exception-----------\n\n");

			// 输出错误消息
			String localMsg = ex.getLocalizedMessage();
			printWriter.println("---------Exception message:" + localMsg + "\n");

			// 输出异常信息
			printWriter.println("---------Exception StackTrace:");
			// 获取进程名
			String processInfo = " Process:" + getProcessName() + ", PID:"
					+ Process.myPid() + "\n";
			printWriter.println(processInfo);
			ex.printStackTrace(printWriter);
			// Closing the StringWriter has no effect on its contents, which are read back with
			// toString in finally.
			printWriter.close();
		} catch (Throwable t) {
		} finally {
			// Runs even after a failure partway through, so a partial report is still appended and
			// an upload is still tried.
			if (writer != null && fileWriter != null) {
				try {
					fileWriter.write(writer.toString());
					fileWriter.flush();
					fileWriter.close();
					// 退出程序前尝试上传日志
					writer.close();
					// The upload runs on the crashing thread before the default handler is called.
					// Any IOException here skips the upload silently.
					uploadPendingLog();
				} catch (IOException e) {
				}
			}
		}

		// Called last, after the write and upload attempt. If no handler was installed before
		// init, nothing further happens here.
		if (this.defaultHandler != null) {
			// 系统处理
			this.defaultHandler.uncaughtException(thread, ex);
		}

	}

	/**
	 * 获取当前进程的进程名称
	 * 
	 * @return 当前进程名称
	 */
	private String getProcessName() {
		// Scans the running app processes for the entry whose pid equals this process's PID.
		ActivityManager am = (ActivityManager) this.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (RunningAppProcessInfo info : processes) {
			if (info.pid == Process.myPid()) {
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * Synchronized on the singleton together with checkPendingLog, so an upload at init and one
	 * from a crash cannot read and delete the file at the same time.
	 */
	private synchronized void uploadPendingLog() {
		File file = getLogFile();
		if (file == null) {
			return;
		}
		FileReader reader = null;
		BufferedReader bufferedReader = null;
		String line = "";
		StringBuffer sb = null;
		try {
			reader = new FileReader(file);
			bufferedReader = new BufferedReader(reader);
			sb = new StringBuffer();

			// readLine strips line breaks, so each line gets its own back.
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			reader.close();
			bufferedReader.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// sb stays null only if the file could not be opened. When offline or when the post
		// fails, the file is kept for the next checkPendingLog; once posted, it is deleted.
		if (sb != null) {
			// A non-null result from HttpClient.post counts as success, and the file is then
			// deleted. A null result leaves the file in place for a later attempt.
			if (NetworkUtils.isNetworkAvailable(context)) {
				if (HttpClient.post(AppConfig.getCrashLogUrl(), sb.toString(), false,
						null) != null && file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Uploads only when a log file exists, so a run with no earlier crash makes no request.
	 */
	private synchronized void checkPendingLog() {
		File file = getLogFile();
		if (file == null) {
			return;
		}
		if (file.exists()) {
			uploadPendingLog();
		}
	}

	private static String getDeviceId2(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Builds the path from the singleton's context, so both static and instance code can call it.
	 * For example, it gives <filesDir>/DRLog/CrashLog/CrashLog.log. It returns null before init or
	 * when getFilesDir gives null.
	 */
	private static File getLogFile() {
		Context ctx = INSTANCE.context;
		if (ctx == null) {
			return null;
		}
		File filesDir = ctx.getFilesDir();
		if (filesDir == null) {
			return null;
		}
		String logPath = "DRLog" + File.separator + "CrashLog" + File.separator
				+ "CrashLog.log";
		return new File(filesDir, logPath);
	}

	/**
	 * Printed in every report on the DR_SDK_VERSION line.
	 */
	private static final String DR_SDK_VERSION = "1.2.1";
	/** 用于格式化日志中的日期 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
}
