/*
 * Loads this app's ad configuration and reports it to ADManager. GetMessage first tries
 * DataManager's stored copy. Only when load answers "No File" does it ask the server through
 * WelretiaHttp, keyed by the package name with certain channel suffixes trimmed. The reply is
 * saved unless it is "package no exits", and is then forwarded. GetSwitch sends a second request
 * using the PackageName set during GetMessage, so GetMessage must run first or the empty default
 * is sent.
 */
package com.welretia.ad;

import android.content.Context;
import android.util.Log;

import com.welretia.getparameters.WelretiaHttp;
import com.welretia.getparameters.DataManager;
import com.welretia.getparameters.HttpListener;
import com.welretia.getparameters.SwitchHttpListener;

public class GetParameters {
	private static String TAG = "ADManager";
	/**
	 * Static and shared by all instances: set in GetPackageName and read by GetSwitch.
	 */
	static String PackageName = "";

	private static DataManager m_data;

	// 获取参数
	public void GetMessage(Context context) {
		m_data = new DataManager();
		GetPackageName(context);
	}

	/**
	 * Keeps everything before the last occurrence of Sign; e.g. "a.b.c" with "." gives "a.b".
	 */
	private String subStrLast(String str, String Sign) {

		return str.substring(0, str.lastIndexOf(Sign));
	}

	private void GetPackageName(final Context context) {
		String message = m_data.load(context);
		PackageName = context.getPackageName();
		if (message.equals("No File")) {
			if (PackageName != null) {
				Log.d(TAG, "当前包名==" + PackageName);
				{
					// e.g. "com.game.nearme.gamecenter" becomes "com.game". For the listed channel
					// words, the last dot segment is dropped, so "com.game.vivo" becomes
					// "com.game".
					if (PackageName.contains(".nearme.gamecenter")) {
						PackageName = subStrLast(PackageName, ".nearme.gamecenter");
					} else if (PackageName.contains("taptap") || PackageName.contains("hykb")
							|| PackageName.contains("baidu") || PackageName.contains("tthd")
							|| PackageName.contains("jinli") || PackageName.contains("coolpad")
							|| PackageName.contains("vivo") || PackageName.contains("lenovo")
							|| PackageName.contains("m4399")) {
						PackageName = subStrLast(PackageName, ".");
						Log.d(TAG, "截取后的包名" + "==" + PackageName);
					}
					WelretiaHttp.getInstance().Upload(context, PackageName, new HttpListener() {
						@Override
						public void Response(String message) {
							try {
								// The reply reaches ADManager in both branches, including "package
								// no exits"; an exception from save skips forwarding.
								if (!message.equals("package no exits")) {
									m_data.save(context, message);
									Log.d(TAG, "数据已保存");
								} else {
									Log.d(TAG, "没有配置包名");
								}
								ADManager.getInstance().CallBackMessage(message, context);
							} catch (Exception e) {
								Log.e(TAG, "数据保存出错" + "==" + e);
							}
						}

						@Override
						public void Failure(String arg0) {
							Log.e(TAG, "Http请求失败 请检查网络设置" + ":" + arg0);
							// Network failures are forwarded as "network error", so ADManager gets
							// a callback either way.
							ADManager.getInstance().CallBackMessage("network error", context);
						}
					});
				}

			} else {
				Log.e(TAG, "包名获取错误");
			}
		} else {
			// With a stored copy no trimming happens, so GetSwitch later sends the full package
			// name.
			Log.d(TAG, "已存在本地数据");
			ADManager.getInstance().CallBackMessage(message, context);
		}
	}

	public void GetSwitch(final Context context, String Channel) {

		Message(context, PackageName, Channel);
	}

	// 获取开关请求
	private void Message(final Context context, String packageName, String Channel) {

		WelretiaHttp.getInstance().GetSwitch(context, packageName, Channel, new SwitchHttpListener() {
			@Override
			public void Response(String message) {
				try {
					Log.d(TAG, "开关请求成功" + ":" + message);
					ADManager.getInstance().CallBackSwitchMessage(message);

				} catch (Exception e) {

				}
			}

			@Override
			public void Failure(String arg0) {
				Log.e(TAG, "开关请求失败");
				// A failed switch request is reported to ADManager as the string "error".
				ADManager.getInstance().CallBackSwitchMessage("error");

			}
		});
	}

}
