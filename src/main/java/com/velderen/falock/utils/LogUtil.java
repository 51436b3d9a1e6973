/*
 * Writes log lines tagged with the calling class's name and prefixed with the caller's line number
 * and method, and prints nothing when the global switch is off. Each public level method checks
 * both the switch and one bit of levelMask. It then calls printObject, which formats the message
 * and uses getCallerInfo to walk the stack trace past LogUtil's own frames. A Throwable is
 * expanded into its stack trace, and an array is shown as its type, length and first element.
 */
package com.velderen.falock.utils;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * 日志工具类
 */
public class LogUtil {

    private static boolean enabled = true;

    /** 设置日志开关 */
    public static void setEnabled(boolean status) {
        enabled = status;
    }


    private static final int MASK_ERROR = 0x10;
    private static final int MASK_WARN  = 0x08;
    private static final int MASK_INFO  = 0x04;
    private static final int MASK_DEBUG = 0x02;

    /**
     * 0x1F sets all four level bits, so every level prints by default and only the enabled switch
     * silences output. Bit 0x01 belongs to no level here.
     */
    private static int levelMask = 0x1F;


    //以下为四个日志方法
    /**
     * Print debug log
     * @param msg String or Throwable
     */
    public static void debug(Object msg){
        if (enabled && (levelMask & MASK_DEBUG) != 0) {
            printObject(Log.DEBUG, msg);
        }
    }

    /**
     * Print information log
     * @param msg String or Throwable
     */
    public static void info(Object msg){
        if (enabled && (levelMask & MASK_INFO) != 0) {
            printObject(Log.INFO, msg);
        }
    }

    /**
     * Print warning log
     * @param msg String or Throwable
     */
    public static void warn(Object msg){
        if (enabled && (levelMask & MASK_WARN) != 0) {
            printObject(Log.WARN, msg);
        }
    }

    /**
     * Print error log
     * @param msg String or Throwable
     */
    public static void error(Object msg){
        if (enabled && (levelMask & MASK_ERROR) != 0) {
            printObject(Log.ERROR, msg);
        }
    }

    private static String className = LogUtil.class.getName();

    //多个log method 会调用这一个 私有方法，取调用者的类名、方法名和行号
    private static String[] getCallerInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 0 is getCallerInfo, 1 is printObject and 2 is the level method, so the search
        // starts at 3. The first frame from another class is taken as the caller.
        for (int i = 3; i < stack.length; i++) {
            String tmpClassName = stack[i].getClassName();
            if (!className.equals(tmpClassName)) {
                // Strips the package and any inner-class suffix, e.g.
                // "com.velderen.falock.activity.MainActivity$1" becomes "MainActivity".
                tmpClassName = tmpClassName.substring(tmpClassName.lastIndexOf('.') + 1);
                if (tmpClassName.indexOf('$') > 0) {
                    tmpClassName = tmpClassName.substring(0, tmpClassName.indexOf('$'));
                }
                return new String[] { tmpClassName, stack[i].getMethodName(), String.valueOf(stack[i].getLineNumber()) };
            }
        }
        // Used when no outside caller is found; the tag then reads "[null]".
        return new String[] { null, null, null };
    }


    //输出数组型对象，并输出exception
    private static void printObject(int logLevel, Object obj) {
        String[] callerInfo = getCallerInfo();
        String parentMsg = "["+callerInfo[0]+"]";
        String methodLineMsg = callerInfo[2]+"["+callerInfo[1]+"]";
        if (obj instanceof Throwable) {
            methodLineMsg += '\n' + Log.getStackTraceString((Throwable) obj);
        } else if (obj != null && obj.getClass().isArray()) {
            int length = Array.getLength(obj);
            String type = obj.getClass().getSimpleName();
            // getSimpleName of an int array is "int[]". Dropping the final "]" and appending the
            // length gives "int[3]" for three elements, followed by the first element if it is
            // non-null.
            methodLineMsg += type.substring(0, type.length()-1)+length+"]";
            if (length>0) {
                Object value = Array.get(obj, 0);
                if (value!=null) {
                    methodLineMsg += ": "+value.toString();
                }
            }
        } else if (obj != null) {
            methodLineMsg += obj;
        }
        printLog(logLevel, parentMsg, methodLineMsg, null);
    }

    private static void printLog(int logLevel, String parentMsg, String childMsg, Throwable throwable) {
        // Log.println writes at the given priority, with the bracketed class name as the tag.
        Log.println(logLevel, parentMsg, childMsg);
    }

    private LogUtil() {
    }

}
