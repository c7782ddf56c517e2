/*
 * Builds the Intents the push service sends to apps and broadcasts them through the given Context.
 * Status results go out with send_flag, error_code, msg_id and package_body extras. Notifications
 * go out with notify_* extras describing title, text, click behaviour and alert style. When a
 * package name is given, the Intent is limited to that package; otherwise any receiver registered
 * for the action gets it.
 */
package com.cocos.push.service.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cocos.push.service.model.NotifyMessage;

public class BroadcastSender {

    /**
     *  发送广播
     *  @param sendFlag 发送标识
     *  @param errorCode 错误码
     *  @param msgId 消息ID
     *  @param response 返回包数据体
     */
    public static void sendBroadcast(Context context, String action, int sendFlag, int errorCode,
                                     int msgId, String response, String pkg) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("send_flag", sendFlag);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("package_body", response);
        // A null pkg leaves the Intent unrestricted, so every app listening for the action
        // receives the result.
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Carries the same extras as sendBroadcast plus silentTimeOperateType, which tells the
     * receiver which silent-time operation the result belongs to.
     */
    public static void sendBroadcastAfterSilentTime(Context context, String action, int sendFlag, int errorCode,
                                                    int msgId, String response, String pkg, int operateType) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("send_flag", sendFlag);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("package_body", response);
        intent.putExtra("silentTimeOperateType", operateType);
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Local timer notifications carry fixed display options: no click URL, no confirmation, and
     * sound, vibration and the delete flag all on. Setting is_local_timer to true marks the notice
     * as coming from a timer rather than from a server message.
     */
    public static void sendLocalTimerNotifyBroadcast(Context context, String action, String title,
                                                     String text, String customParam, String gamePkg) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("is_local_timer", true);
        intent.putExtra("notify_title", title);
        intent.putExtra("notify_text", text);
        intent.putExtra("notify_custom_param", customParam);
        intent.putExtra("package", gamePkg);
        intent.putExtra("notify_on_click_open_url", "");
        intent.putExtra("notify_on_click_confirm", false);
        intent.putExtra("notify_alert_sound", true);
        intent.putExtra("notify_alert_vibrate", true);
        intent.putExtra("notify_alert_delete", true);

        if (gamePkg != null) {
            intent.setPackage(gamePkg);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Result broadcast for a timer that fired while its app was in the foreground. msg_id is
     * always 1007, the body is empty and the custom parameter is passed back unchanged.
     */
    public static void sendLocalTimerNotifyBroadcastCallback(Context context, String action, int sendFlag, int errorCode,
                                                             String customParam, String gamePkg) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("send_flag", sendFlag);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("msg_id", 1007);
        intent.putExtra("package_body", "");
        intent.putExtra("notify_custom_param", customParam);
        if (gamePkg != null) {
            intent.setPackage(gamePkg);
        }
        context.sendBroadcast(intent);
    }

    /**
     * 发送通知广播
     */
    public static void sendNotifyBroadcast(Context context, String action, NotifyMessage nm) {
        Intent intent = new Intent();
        intent.setAction(action);

        intent.putExtra("is_local_timer", false);

        intent.setPackage(nm.getPkg());

        intent.putExtra("notify_title", nm.getTitle());
        intent.putExtra("notify_text", nm.getMsg());
        intent.putExtra("package", nm.getPkg());
        intent.putExtra("notify_Appid", nm.getAppId());
        intent.putExtra("notify_Msgid", nm.getMsgId());

        intent.putExtra("notify_on_click_open_url", nm.getOnClickUrl());
        intent.putExtra("notify_on_click_confirm", nm.isOnClickConfirm());
        // Silent time of the target package overrides the message's alert settings: custom alert
        // is on with sound and vibration off. Outside silent time, the message's own three alert
        // flags are copied.
        if (SilentTimeManager.getInstance(context).isPkgInSilentTime(nm.getPkg())) {
            intent.putExtra("notify_custom_alert", true);
            intent.putExtra("notify_alert_sound", false);
            intent.putExtra("notify_alert_vibrate", false);
        } else {
            intent.putExtra("notify_custom_alert", nm.isCustomAlert());
            intent.putExtra("notify_alert_sound", nm.isAlertSound());
            intent.putExtra("notify_alert_vibrate", nm.isAlertVibrate());
        }
        intent.putExtra("notify_alert_delete", nm.isAlertDelete());

        // The icon URL extra is added only when it is non-empty, so receivers find it absent
        // rather than blank.
        if (!TextUtils.isEmpty(nm.getIconUrl())) {
            intent.putExtra("notifyCustomIconUrl", nm.getIconUrl());
        }
        context.sendBroadcast(intent);
    }
}
