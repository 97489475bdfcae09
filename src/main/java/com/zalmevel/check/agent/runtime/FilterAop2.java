package com.zalmevel.check.agent.runtime;

import com.zalmevel.check.agent.runtime.utils.TimeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reads the request and session through reflection, so no servlet type is referenced here.
 */
public class FilterAop2 {
	static Field userField = null;
	static Method getRequestURIMethod = null;
	static Method getParameterMapMethod = null;
	static Method getSessionAttributeMethod = null;
	static Method getRequestAttributeMethod = null;
	static Method getSessionMethod = null;
	static Class requestClass = null;
	static Class sessionClass = null;
	
	static {
		// One daemon consumer thread is started when this class is first initialized; it drains
		// RunTimeData.queue and does not keep the host JVM from exiting.
		Thread consumer = new Thread(new RunTimeConsumer(RunTimeData.queue));
		consumer.setName("monitor-runtime-apm");
		consumer.setDaemon(true);
		consumer.start();
	}

	static boolean isGetUserName = true;

	public static long methodBefore(Object arg) {
		long starttime = System.currentTimeMillis();
		try {
			// -1 tells methodAfter and the SQL hooks that nothing is being recorded.
			if(!RuntimeCheck.isStart()) return -1 ;
			String url = ThreadLocalData.url.get();
			// A non-empty url means this thread already entered for the current request (a forward);
			// the inner entry gets -2, and its exit leaves the outer request's data alone.
			if(!url.isEmpty()){
				return -2;
			}
			// Method handles are re-resolved whenever the request class changes and are shared by
			// all threads. The class is stored last, so no thread takes handles not yet resolved.
			if (requestClass != arg.getClass()) {
				getSessionMethod = arg.getClass().getMethod("getSession", boolean.class);
				getRequestAttributeMethod = arg.getClass().getMethod("getAttribute", String.class);
				getRequestURIMethod = arg.getClass().getMethod("getRequestURI");
				getParameterMapMethod = arg.getClass().getMethod("getParameterMap");
				requestClass = arg.getClass();
			}
			Object result = getRequestAttributeMethod.invoke(arg, "org.springframework.cloud.sleuth.TraceContext");
			if (result == null) {
				result = getRequestAttributeMethod.invoke(arg, "brave.propagation.TraceContext");
			}
			String traceIdStr = "";
			if (result != null) {
				// The trace id is the text before the first "/", e.g. "abc/def" gives "abc".
				String[] split = result.toString().split("/");
				traceIdStr = split[0];
			}

			String u = "";
			try {
				u = getRequestURIMethod.invoke(arg) + "";
			} catch (Exception exx) {
			}
			// Static resources are not recorded.
			if (u.endsWith(".js") || u.endsWith(".css") || u.endsWith(".jpg") || u.endsWith(".png") || u.endsWith(".ttf") ||
					u.endsWith(".woff") ||
					u.endsWith(".html") || u.endsWith(".map")) {
				ThreadLocalData.doNotAOP.set(true);
				return starttime;
			}
			// getSession(false): a request without a session gets none from the monitoring.
			Object session = getSessionMethod.invoke(arg, false);
			if (session != null && sessionClass != session.getClass()) {
				getSessionAttributeMethod = session.getClass().getMethod("getAttribute", String.class);
				sessionClass = session.getClass();
			}
			Object user = session == null ? null : getSessionAttributeMethod.invoke(session, "weaver_user@bean");

			// The loginid field is resolved once, from the first non-null user bean.
			if (userField == null) {
				if (user != null) {
				try {
					Field loginidField = user.getClass().getDeclaredField("loginid");
					loginidField.setAccessible(true);
					userField = loginidField;
				} catch (Exception e) {
				}
				}
			}

			String loginId = "";
			if (userField != null) {
				if(user != null) {
				try {
					loginId = userField.get(user) + "";
					ThreadLocalData.loginId.set(loginId);
				} catch (Exception e1) {
					System.out.println("从userFiled中loginid 字段获取错误！" + e1.getMessage());
				}
				}
			}
			getParameterMapMethod.invoke(arg);
			try {
				// The original name is kept so methodAfter can restore it.
				ThreadLocalData.threadName.set(Thread.currentThread().getName());

				String startStr = TimeUtil.getOnlyCurrentTimeString();

				// Example: "WeaverHttp&u1&14:03:22&/api/x&traceId=abc".
				String newThreadName = "WeaverHttp" + "&" + loginId + "&" + startStr + "&" + u + "&traceId=" + traceIdStr;
				Thread.currentThread().setName(newThreadName);

			} catch (Exception e) {
			}

			ThreadLocalData.starttime.set(System.currentTimeMillis());
			ThreadLocalData.url.set(u);
			ThreadLocalData.doNotAOP.set(false);


		} catch (Exception e) {
			// A request that could not be read is not recorded.
			return -1;
		}

		return starttime;
	}
	
	public static void methodAfter(long startTime) {
		// The exit of an inner entry: the outer request is still running.
		if (startTime == -2) {
			return;
		}
		try {

			//还原Http线程标题
			if (Thread.currentThread().getName().indexOf("WeaverHttp") != -1) {
				if (!"".equals(ThreadLocalData.threadName.get())) {
					Thread.currentThread().setName(ThreadLocalData.threadName.get());
				}
			}
		} catch (Exception e) {
		}


		// Thread-locals are cleared here too, so a pooled thread starts the next request empty.
		if (startTime == -1 || !RuntimeCheck.isStart()) {
			ThreadLocalData.cleanData();
			System.out.println("startTime 没有开启 ");
			return;
		}
		long runtime = System.currentTimeMillis() - startTime;

		try {
			List<String> sqlList = ThreadLocalData.sqlList.get();
			String url = ThreadLocalData.url.get();
			long sockettime = ThreadLocalData.sockettime.get();
			if (!ThreadLocalData.doNotAOP.get()) {
				long requestTime = ThreadLocalData.starttime.get();
				String loginId = ThreadLocalData.loginId.get();
				//如果时间小于最小值，这不进行保存
				if (runtime > RuntimeCheck.getMintime()) {
					// 0 means no security time was set; otherwise it is stored as an offset from
					// startTime.
					long securityTime = ThreadLocalData.securityTime.get()==0 ? 0L: ThreadLocalData.securityTime.get() - startTime;
					RunTimeData runTimeData = new RunTimeData(requestTime, startTime, runtime, sockettime, securityTime, url, loginId, sqlList);
					// offer never blocks; a full bounded queue drops the record.
					RunTimeData.queue.offer(runTimeData);
				}
			}

		} catch (Exception e) {
		}

		ThreadLocalData.cleanData();
	}

}
