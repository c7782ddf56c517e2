/*
 * Converts between the service's model objects and the JSON bodies of protocol packages. The
 * create methods fill request models from the device (Android ID, model, OS release) or from this
 * app (package, version name, and the appId and channel kept in preferences). generatePackageBody
 * writes a request as JSON by msgId, and parseBody reads a reply back into the model for its
 * msgId. generateResponse writes a NotifyMessage in the same 1006 form that parseBody reads, so a
 * message can be stored as text and parsed again. JSON errors come back as null.
 */
package com.cocos.push.service.broadcast;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cocos.push.service.model.AccountResponse;
import com.cocos.push.service.model.AliasRequest;
import com.cocos.push.service.model.AppListItem;
import com.cocos.push.service.model.AppRegisterTask;
import com.cocos.push.service.model.AppStateResponse;
import com.cocos.push.service.model.DeviceSubmitRequest;
import com.cocos.push.service.model.HeartBeatResponse;
import com.cocos.push.service.model.InitResponse;
import com.cocos.push.service.model.NotifyMessage;
import com.cocos.push.service.model.PushFeedbackRequest;
import com.cocos.push.service.model.TagRequest;
import com.cocos.push.service.model.TagsResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests and turns package bodies to and from JSON. Bodies by msgId: 1001 init and
 * 2002 device submit (device, applist), 1002 heartbeat, 1003 app state (register, login,
 * logout), 1004 tags, 1005 account, 1006 push and its feedback. Keys are lower case, as in the
 * cache files; replies add retcode.
 */
public class PackageBuilder {

    /**
     * Fills only the device fields; the app list stays null, so generatePackageBody leaves out
     * applist unless a caller sets it.
     */
    public static DeviceSubmitRequest createInitRequest(Context context) {
        DeviceSubmitRequest request = new DeviceSubmitRequest();
        // The secure-settings ANDROID_ID serves as the device id.
        request.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        request.setModel(Build.MODEL);
        request.setOsVersion(Build.VERSION.RELEASE);
        return request;
    }

    /**
     * Returns the same device-only request as createInitRequest; any app list has to be set by the
     * caller.
     */
    public static DeviceSubmitRequest createDeviceSubmitRequest(Context context) {
        return createInitRequest(context);
    }

    /**
     * This app's appId and channel (as init stored them), package and version name.
     */
    public static AppRegisterTask createAppStateRequest(Context context) {
        // action is left unset here; the caller chooses it before the request is written.
        AppRegisterTask request = new AppRegisterTask();
        // Both values fall back to empty strings when nothing is stored: an empty appId then fails
        // isAllNotEmpty, but an empty channel still passes its null check.
        request.setAppId(PreferenceUtils.getSP(context).getString("appId", ""));
        request.setChannel(PreferenceUtils.getSP(context).getString("channel", ""));
        request.setPkg(context.getPackageName());
        // The version name comes from PackageManager; any exception there, such as the package not
        // being found, gives an empty gameVer.
        try {
            request.setGameVer(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            request.setGameVer("");
        }
        return request;
    }

    /**
     * Only appId and package are filled; cmd and tags are left for the caller.
     */
    public static TagRequest createTagRequest(Context context) {
        TagRequest request = new TagRequest();
        request.setAppId(PreferenceUtils.getSP(context).getString("appId", ""));
        request.setPkg(context.getPackageName());
        return request;
    }

    /**
     * alias stays null until the caller sets it.
     */
    public static AliasRequest createAliasRequest(Context context) {
        AliasRequest request = new AliasRequest();
        request.setAppId(PreferenceUtils.getSP(context).getString("appId", ""));
        request.setPkg(context.getPackageName());
        return request;
    }

    /**
     * context is not used; every field of the feedback stays unset until the caller fills it.
     */
    public static PushFeedbackRequest createPushRequest(Context context) {
        return new PushFeedbackRequest();
    }

    /**
     * Returns the JSON text of a request body, null when there is none.
     */
    public static String generatePackageBody(int msgId, Object body) {
        try {
            JSONObject obj = new JSONObject();
            // Each case casts body to the model of its msgId, so a body of another type throws
            // ClassCastException, which the JSONException catch below does not cover.
            switch (msgId) {
                // Init and device submit share one layout: a request with two apps gives deviceid,
                // model and os plus an applist of two objects, each with appid, pkg, channel,
                // gamever and ver.
                case 1001:
                case 2002:
                    DeviceSubmitRequest device = (DeviceSubmitRequest) body;
                    // A null field drops its key, since JSONObject.put with a null value removes
                    // the name.
                    obj.put("deviceid", device.getDeviceId());
                    obj.put("model", device.getModel());
                    obj.put("os", device.getOsVersion());
                    // A null list omits the applist key; an empty list writes an empty array.
                    if (device.getAppList() != null) {
                        JSONArray list = new JSONArray();
                        for (AppListItem item : device.getAppList()) {
                            list.put(new JSONObject().put("appid", item.getAppId()).put("pkg", item.getPkg())
                                    .put("channel", item.getChannel()).put("gamever", item.getGamever())
                                    .put("ver", item.getVer()));
                        }
                        obj.put("applist", list);
                    }
                    break;
                case 1003:
                    AppRegisterTask app = (AppRegisterTask) body;
                    obj.put("appid", app.getAppId()).put("pkg", app.getPkg()).put("gamever", app.getGameVer())
                            .put("channel", app.getChannel()).put("action", app.getAction());
                    break;
                case 1004:
                    TagRequest tags = (TagRequest) body;
                    // cmd is written as the request holds it; tags, when present, become a JSON
                    // array of the list's items.
                    obj.put("appid", tags.getAppId()).put("pkg", tags.getPkg()).put("cmd", tags.getCmd());
                    if (tags.getTags() != null) {
                        obj.put("tags", new JSONArray(tags.getTags()));
                    }
                    break;
                case 1005:
                    AliasRequest alias = (AliasRequest) body;
                    // A null alias leaves the alias key out of the body.
                    obj.put("appid", alias.getAppId()).put("pkg", alias.getPkg()).put("alias", alias.getAlias());
                    break;
                case 1006:
                    PushFeedbackRequest feedback = (PushFeedbackRequest) body;
                    // The feedback repeats msgid and context and adds the client's retcode and
                    // retmsg.
                    obj.put("appid", feedback.getAppId()).put("msgid", feedback.getMsgId())
                            .put("context", feedback.getContext()).put("retcode", feedback.getRetCode())
                            .put("retmsg", feedback.getRetMsg());
                    break;
                // Ids with no request layout here, 1002 among them, give null.
                default:
                    return null;
            }
            return obj.toString();
        } catch (JSONException e) {
            Logger.e("PackageBuilder.generatePackageBody failed " + e);
            return null;
        }
    }

    /**
     * Returns the reply model for msgId, null when the body is missing or not JSON.
     */
    public static Object parseBody(int msgId, String body) {
        // A null body returns before parsing; text that is not a JSON object throws JSONException
        // and ends as null in the catch.
        if (body == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(body);
            switch (msgId) {
                case 1001:
                    InitResponse init = new InitResponse();
                    // A missing retcode becomes -1.
                    init.setRetCode(obj.optInt("retcode", -1));
                    // readHeartBeat fills and returns the same object, so the caller gets the
                    // InitResponse carrying both retcode and heartbeat settings.
                    return readHeartBeat(obj, init);
                case 1002:
                    // The heartbeat reply reads no retcode; only the three settings are taken.
                    return readHeartBeat(obj, new HeartBeatResponse());
                case 1003:
                    AppStateResponse state = new AppStateResponse();
                    state.setRetCode(obj.optInt("retcode", -1));
                    state.setAction(obj.optString("action"));
                    state.setAppId(obj.optString("appid"));
                    state.setPkg(obj.optString("pkg"));
                    return state;
                case 1004:
                    // Only pkg is read from tag and account replies; any other key in them is
                    // ignored.
                    TagsResponse tags = new TagsResponse();
                    tags.setPkg(obj.optString("pkg"));
                    return tags;
                case 1005:
                    AccountResponse account = new AccountResponse();
                    account.setPkg(obj.optString("pkg"));
                    return account;
                case 1006:
                    // Missing text keys read as empty strings from optString, not as null.
                    NotifyMessage nm = new NotifyMessage();
                    nm.setAppId(obj.optString("appid"));
                    nm.setMsgId(obj.optString("msgid"));
                    nm.setPkg(obj.optString("pkg"));
                    nm.setTitle(obj.optString("title"));
                    nm.setMsg(obj.optString("msg"));
                    nm.setAppmsg(obj.optString("appmsg"));
                    nm.setIconUrl(obj.optString("iconurl"));
                    nm.setOnClickUrl(obj.optString("onclickurl"));
                    // Missing flags take these defaults: click confirm, sound, vibrate and delete
                    // on; custom alert and silent off.
                    nm.setOnClickConfirm(obj.optBoolean("onclickconfirm", true));
                    nm.setCustomAlert(obj.optBoolean("customalert", false));
                    nm.setAlertSound(obj.optBoolean("alertsound", true));
                    nm.setAlertVibrate(obj.optBoolean("alertvibrate", true));
                    nm.setAlertDelete(obj.optBoolean("alertdelete", true));
                    nm.setSilent(obj.optBoolean("silent", false));
                    nm.setContext(obj.optString("context"));
                    return nm;
                default:
                    // Ids with no reply model, such as 2002, give null.
                    return null;
            }
        } catch (JSONException e) {
            Logger.e("PackageBuilder.parseBody failed " + e);
            return null;
        }
    }

    private static HeartBeatResponse readHeartBeat(JSONObject obj, HeartBeatResponse response) {
        // Defaults when the server leaves a setting out: interval 300, timeout 10, retrys 3.
        response.setInterval(obj.optInt("interval", 300));
        response.setTimeout(obj.optInt("timeout", 10));
        response.setRetrys(obj.optInt("retrys", 3));
        return response;
    }

    /**
     * A push in the form the server sends it (1006), for messages the service delivers later.
     */
    public static String generateResponse(int msgId, NotifyMessage nm) {
        // msgId is not used. The keys are exactly those that parseBody's 1006 case reads, so the
        // text parses back into an equal message, except that null text fields are left out and
        // come back as empty strings.
        try {
            return new JSONObject().put("appid", nm.getAppId()).put("msgid", nm.getMsgId()).put("pkg", nm.getPkg())
                    .put("title", nm.getTitle()).put("msg", nm.getMsg()).put("appmsg", nm.getAppmsg())
                    .put("iconurl", nm.getIconUrl()).put("onclickurl", nm.getOnClickUrl())
                    .put("onclickconfirm", nm.isOnClickConfirm()).put("customalert", nm.isCustomAlert())
                    .put("alertsound", nm.isAlertSound()).put("alertvibrate", nm.isAlertVibrate())
                    .put("alertdelete", nm.isAlertDelete()).put("silent", nm.isSilent())
                    .put("context", nm.getContext()).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
