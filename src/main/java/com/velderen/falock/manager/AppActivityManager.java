/*
 * Keeps a process-wide stack of activities so that any of them can be removed, finished, or all
 * finished at once to exit the app. The stack is created lazily on the first push. Until then,
 * pop, finish and finishAll have nothing to act on. currentActivity returns the most recently
 * pushed entry, and finishAllActivities repeatedly finishes that top entry until the stack is
 * empty.
 */
package com.velderen.falock.manager;

import android.app.Activity;

import com.velderen.falock.utils.LogUtil;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppActivityManager {

   private static AppActivityManager instance;
   private Stack<Activity> activityStack;

   private AppActivityManager() {
   }

   /**
    * 单一实例
    */
   public static AppActivityManager getInstance() {
       // The outer check skips locking once the instance exists. The inner check stops two threads
       // that both passed the first check from each creating an instance.
       if (instance == null) {

           synchronized (AppActivityManager.class) {
               if (instance == null) {
                   instance = new AppActivityManager();
               }
           }

       }
       return instance;
   }

   /**
    * 添加Activity到堆栈
    */
   public void pushActivity(Activity activity) {
       if (activityStack == null) {
           activityStack = new Stack<>();
       }
       activityStack.add(activity);
       LogUtil.debug("MyActivityManager" + " size = " + activityStack.size());
   }

   /**
    * 获取当前Activity（堆栈中最后一个压入的）
    */
   public Activity currentActivity() {
       // Needs a non-empty stack, since Stack.lastElement throws on an empty one; callers check
       // size first.
       return activityStack.lastElement();
   }

   /**
    * 从堆栈中移除指定的Activity（不结束它）
    */
   public void popActivity(Activity activity) {
       // Removes the activity from tracking but leaves it running, unlike finishActivity.
       if (activityStack != null && activityStack.size() > 0) {
           if (activity != null) {
               activityStack.remove(activity); // 不用finish
           }

           LogUtil.debug("MyActivityManager" + " size = " + activityStack.size());
       }
   }

   /**
    * 结束指定的Activity
    */
   public void finishActivity(Activity activity) {
       if (activityStack != null && activityStack.size() > 0) {
           if (activity != null) {
               activityStack.remove(activity);
               activity.finish();
           }
           LogUtil.debug("MyActivityManager" + " size = " + activityStack.size());
       }
   }

   /**
    * 结束所有Activity
    * 慎用这个方法
    */
   public void finishAllActivities() {
       if (activityStack != null) {
           // Each pass removes the top activity through finishActivity, so the stack shrinks by
           // one until it is empty. A null entry stops the loop, because finishActivity skips null
           // and would not shrink the stack.
           while (activityStack.size() > 0) {
               Activity activity = currentActivity();
               if (activity == null) break;
               finishActivity(activity);
           }

           LogUtil.debug("MyActivityManager" + " size = " + activityStack.size());
       }
   }

}
