/*
 * Maps numeric response status codes from the lock API to Chinese messages shown to the user. The
 * codes live in a static SparseArray that is filled once when the class loads. getMessage is the
 * single lookup and supplies fallback text for codes that are not listed.
 */
package com.velderen.falock.api;

import android.text.TextUtils;
import android.util.SparseArray;

public class ErrorMessages {

  /**
   * Keyed by status code; SparseArray keeps its keys sorted itself, so the order of the put calls
   * below, such as 363 before 362, has no effect.
   */
  private static SparseArray<String> messages = new SparseArray<String>();

  static {
    // 用户账号
    messages.put(310, "用户不存在");
    messages.put(311, "登录失败，账号或密码错误");
    messages.put(312, "登录失败，没有权限");
    messages.put(315, "登出失败");
    messages.put(320, "注册失败");
    messages.put(321, "用户名已使用");
    messages.put(322, "邮箱已使用");
    messages.put(323, "手机号已使用");
    messages.put(324, "更新token失败");
    messages.put(325, "更新失败");
    messages.put(326, "密码不合法");
    messages.put(327, "人脸识别太频繁");
    messages.put(328, "短信发送失败");

    // 智能锁
    messages.put(350, "锁不存在");
    messages.put(351, "lock_id已经存在");
    messages.put(352, "没有警报");
    messages.put(353, "用户已授权");

    // 权限
    messages.put(354, "没有权限");
    messages.put(355, "没有绑定");
    messages.put(356, "已经绑定");
    messages.put(357, "已经过期");
    messages.put(358, "匹配错误");
    messages.put(359, "开锁失败,稍后再试");
    messages.put(360, "锁不在线");
    messages.put(361, "锁成员非空");
    // 不能添加自己
    messages.put(363, "不允许添加自己");
    messages.put(362, "锁没有绑定ap");

    // 请求错误
    messages.put(400, "请求错误, 检查请求参数");
    messages.put(401, "请先注册或登录");

    // results
    messages.put(204, "没有内容");
  }

  /**
   * Every code below 200 yields one generic network-error text. Otherwise the table is consulted,
   * and an absent or empty entry falls back to the code itself, so 999 becomes "错误代码：999" while
   * 204 returns its mapped text.
   */
  public static String getMessage(int code) {
    String message;
    if (code < 200) {
      message = "网络访问出错了！";
    } else {
      message = messages.get(code);
      if (TextUtils.isEmpty(message)) {
        message = "错误代码：" + code;
      }
    }
    return message;
  }
}
