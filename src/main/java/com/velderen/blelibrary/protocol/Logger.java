package com.velderen.blelibrary.protocol;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * A logging utility with similar usage but richer output compared to
 * {@link Log}. By default, log methods with {@code Logger} print these
 * information:<br>
 * <ul>
 * <li>Location of the log (class name, method name, and line number)
 * <li>The Object contains messages
 * <li>The stack trace of an Exception or Throwable
 * <li>Size of an array and message of its first element
 * </ul>
 * <p>
 * Output can be switched on and off with {@link #setEnabled(boolean)}.
 * <p>
 */
public class Logger {
	/**
	 * Each level is a single bit so levelMask can switch it on its own. The default 31 has bits 1
	 * to 4 set, so all four levels print.
	 */
	public final static int DEBUG = 1 << 1;
	public final static int INFO = 1 << 2;
	public final static int WARN = 1 << 3;
	public final static int ERROR = 1 << 4;
	private Logger() {
	}
	private static boolean enabled = true;
	private static int levelMask = 31;
	/**
	 * For ignoring the log information of this class
	 */
	private static String className = Logger.class.getName();
	/**
	 * Set whether or not to output log messages.
	 * 
	 * @param on
	 *            {@code true} to enable output, {@code false} to disable it.
	 */
	public static void setEnabled(boolean on) {
		enabled = on;
	}

	/**
	 * Print a message in debug level.
	 */
	public static void debug(Object msg) {
		if (enabled && (levelMask & DEBUG) != 0)
			log(Log.DEBUG, msg);
	}

	/**
	 * Print a message in information level.
	 */
	public static void info(Object msg) {
		if (enabled && (levelMask & INFO) != 0)
			log(Log.INFO, msg);
	}

	/**
	 * Print a message in warning level.
	 */
	public static void warn(Object msg) {
		if (enabled && (levelMask & WARN) != 0)
			log(Log.WARN, msg);
	}

	/**
	 * Print a message in error level.
	 */
	public static void error(Object msg) {
		if (enabled && (levelMask & ERROR) != 0)
			log(Log.ERROR, msg);
	}

	/**
	 * @return {class, method, line} of the first caller outside this class
	 */
	private static String[] callerInfo() {
		// Frames 0 to 2 are callerInfo, log and the public level method, so the search starts at
		// 3. Any further Logger frames are skipped by name.
		StackTraceElement[] trace = new Throwable().getStackTrace();
		for (int i = 3; i < trace.length; i++) {
			String cls = trace[i].getClassName();
			if (!className.equals(cls)) {
				// Keeps only the simple class name and cuts any inner-class suffix, so "a.b.Foo$1"
				// becomes "Foo".
				cls = cls.substring(cls.lastIndexOf('.') + 1);
				if (cls.indexOf('$') > 0) {
					cls = cls.substring(0, cls.indexOf('$'));
				}
				String mtd = trace[i].getMethodName();
				String ln = String.valueOf(trace[i].getLineNumber());
				return new String[] { cls, mtd, ln };
			}
		}
		// no caller outside Logger was found
		return new String[] { null, null, null };
	}

	/**
	 * The tag is "[Class]" and the message starts with the line and method, for example
	 * "42[onClick]". When no outside caller is found, both parts show "null".
	 */
	private static void log(int lvl, Object msg) {
		String[] info = callerInfo();

		info[0] = "[" + info[0] + "]";
		info[2] += "[" + info[1] + "]";
		if (msg == null || msg instanceof Throwable) {
			if (msg != null)
				info[2] += "\n" + Log.getStackTraceString((Throwable) msg);
		} else if (msg.getClass().isArray()) {
			int len = Array.getLength(msg);
			String type = msg.getClass().getSimpleName();
			// Turns "byte[]" into "byte[20]" for a 20-element array. Only element 0 is printed.
			type = type.substring(0, type.length() - 1) + len + "]";
			info[2] += type;
			if (len > 0) {
				Object o = Array.get(msg, 0);
				if (o != null)
					info[2] += ": " + o.toString();
			}
		} else {
			info[2] += msg;
		}
		output(lvl, info[0], info[2], null);
	}

	private static void output(int lvl, String tag, String msg, Throwable t) {
		Log.println(lvl, tag, msg);
	}

}
