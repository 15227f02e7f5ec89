/*
 * Exposes a shared voice-calling engine to Weex JavaScript as a component whose methods JS calls
 * and which answers through Weex callbacks. init must run first, because it fetches the shared
 * engine and the call-type translator that later methods rely on. One-shot methods reply once with
 * {status:true} on success, or {code,msg} on failure. setVoiceCallListener instead keeps one
 * long-lived callback that gets {status:true} once registered and then one object per engine
 * event, tagged by eventType. Call types pass through RYDataModel in both directions between JS
 * and engine codes.
 */
package com.garviren.tencenttrtcvoicecall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencenttrtcvoicecall.model.TRTCCalling;
import com.garviren.tencenttrtcvoicecall.model.TRTCCallingDelegate;
import com.garviren.tencenttrtcvoicecall.model.impl.TRTCCallingImpl;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 腾讯TRTC语音通话组件

public class RYTrtcVoiceCall extends WXComponent {

    /**
     * Host view inflated from R.layout.main; mContainer is the view with id container inside it.
     */
    private View mMainViewLayout;
    private RelativeLayout mContainer;
    /**
     * Shared engine instance, assigned only in init; every JS method except init and destroy
     * dereferences it.
     */
    private TRTCCalling voiceCall;
    /**
     * Delegate currently registered with the engine, kept so setVoiceCallListener or
     * removeVoiceCallListener can remove it again.
     */
    private TRTCCallingDelegate mTrtcCallingDelegate;
    private RYDataModel dataModel;
    /**
     * Long-lived JS callback for engine events; set by setVoiceCallListener and cleared by
     * removeVoiceCallListener, and while it is null every delegate method returns without
     * reporting.
     */
    private JSCallback voiceCallListenCallback;

    public RYTrtcVoiceCall(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Weex calls this to build the native view, and the returned inflated root becomes the
     * component's host view.
     */
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // 添加布局文件
        mMainViewLayout = View.inflate(getContext(), R.layout.main, null);
        // 获取布局里的容器
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }

    // 初始化功能
    @JSMethod(uiThread = true)
    public void init(JSONObject args, JSCallback callback){
        // init does not wait for the user's answer; missing permissions only trigger a system
        // request, and setup continues either way.
        checkPermission();
        dataModel = new RYDataModel();
        // voiceCall and dataModel are assigned only here, so init must precede every other JS
        // method that uses them.
        voiceCall = TRTCCallingImpl.sharedInstance(getContext());
        callbackSucc(callback);
    }

    // 用户监听事件
    @JSMethod(uiThread = true)
    public void setVoiceCallListener(JSONObject args, final JSCallback callback){
        // Delegate methods read this field at each event rather than capturing the callback
        // argument, so clearing the field in removeVoiceCallListener silences them.
        voiceCallListenCallback = callback;
        // A second call replaces the earlier listener, so each event reaches JS once.
        voiceCall.removeDelegate(mTrtcCallingDelegate);
        // 定义监听器
        mTrtcCallingDelegate = new TRTCCallingDelegate() {
            @Override
            public void onError(int errCode, String errMsg) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onError");
                res.put("code", errCode);
                res.put("msg", errMsg);
                // invokeAndKeepAlive keeps the Weex callback usable, so the same JS function
                // receives every later event instead of only the first.
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            // An incoming invitation is forwarded with its user list copied into JSON and its call
            // type translated to the JS code.
            @Override
            public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONArray jsUserIdList = new JSONArray();
                // Copies the engine's list element by element into a JSON array; an empty list
                // gives an empty array.
                for (String userId : userIdList){
                    jsUserIdList.add(userId);
                }
                // Engine code becomes JS code: engine 1 gives JS 2, engine 2 gives JS 1, and an
                // unknown code gives -1.
                int jsCallType = dataModel.jsCallType(callType);
                JSONObject res = new JSONObject();
                res.put("eventType", "onInvited");
                res.put("sponsor", sponsor);
                res.put("userIdList", jsUserIdList);
                res.put("isFromGroup", isFromGroup);
                res.put("callType", jsCallType);
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onGroupCallInviteeListUpdate(List<String> userIdList) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONArray jsUserIdList = new JSONArray();
                // Same copying as in onInvited; the full current invitee list is sent, not a
                // difference from the previous one.
                for (String userId : userIdList){
                    jsUserIdList.add(userId);
                }
                JSONObject res = new JSONObject();
                res.put("eventType", "onGroupCallInviteeListUpdate");
                res.put("userIdList", jsUserIdList);
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onUserEnter(String userId) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onUserEnter");
                res.put("userId", userId);
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onUserLeave(String userId) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onUserLeave");
                res.put("userId", userId);
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onReject(String userId) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onReject");
                res.put("userId", userId);
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onNoResp(String userId) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onNoResp");
                res.put("userId", userId);
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onLineBusy(String userId) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onLineBusy");
                res.put("userId", userId);
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            // Events without arguments send an object holding only the eventType field.
            @Override
            public void onCallingCancel() {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onCallingCancel");
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onCallingTimeout() {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onCallingTimeout");
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onCallEnd() {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onCallEnd");
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            // Video availability is not forwarded to JS; this delegate method does nothing.
            @Override
            public void onUserVideoAvailable(String userId, boolean available) {}

            // Forwards the audio availability flag exactly as the engine reports it.
            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONObject res = new JSONObject();
                res.put("eventType", "onUserAudioAvailable");
                res.put("userId", userId);
                res.put("available", available);
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onUserVoiceVolume(Map<String,Integer> volumeMap) {
                // JS回调监听器为空返回
                if(voiceCallListenCallback == null){
                    return;
                }
                // JS回调
                JSONArray volumeList = new JSONArray();

                // Each map entry becomes one {userId, volume} object in the map's iteration order;
                // e.g. {a=40, b=0} gives [{userId:a,volume:40},{userId:b,volume:0}], and an empty
                // map gives an empty list.
                for ( Map.Entry<String, Integer> e : volumeMap.entrySet() ) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", e.getKey());
                    jsonObject.put("volume", e.getValue());
                    volumeList.add(jsonObject);
                }

                JSONObject res = new JSONObject();
                res.put("eventType", "onUserVoiceVolume");
                res.put("volumeList", volumeList);
                voiceCallListenCallback.invokeAndKeepAlive(res);
            }
        };

        // 添加监听器
        voiceCall.addDelegate(mTrtcCallingDelegate);

        // JS回调
        JSONObject res = new JSONObject();
        // Confirms registration on the same kept-alive callback that later carries events; JS can
        // tell this reply apart because it has status and no eventType.
        res.put("status", true);
        voiceCallListenCallback.invokeAndKeepAlive(res);
    }

    // 移除用户监听事件
    @JSMethod(uiThread = true)
    public void removeVoiceCallListener(JSONObject args, JSCallback callback){
        // The field keeps its reference after removal, so a later setVoiceCallListener removes the
        // same delegate again before adding a new one.
        voiceCall.removeDelegate(mTrtcCallingDelegate);
        if(voiceCallListenCallback != null){
            // With the field null, any event still delivered to a delegate is dropped by its null
            // check.
            voiceCallListenCallback = null;
        }
        callbackSucc(callback);
    }

    // 摧毁资源
    @JSMethod(uiThread = false)
    public void destroy(JSONObject args, final JSCallback callback){
        // Releases the engine singleton through a static call; the voiceCall field keeps pointing
        // at the instance fetched in init, and only init assigns it again.
        TRTCCallingImpl.destroySharedInstance();
        callbackSucc(callback);
    }

    // 登录功能
    @JSMethod(uiThread = false)
    public void login(JSONObject args, final JSCallback callback){

        // Only the presence of the keys is checked, so a key holding null or an empty value
        // passes; e.g. a missing userSig replies {code:110,msg:...} and login is never attempted.
        if (!args.containsKey("sdkAppId") || !args.containsKey("userId") || !args.containsKey("userSig")){
            callbackParam(callback, "sdkAppId、userId和userSig参数为必填");
            return;
        }

        // fastjson's getIntValue yields 0 when the stored value is null.
        int sdkAppId = args.getIntValue("sdkAppId");
        String userId = args.getString("userId");
        String userSig = args.getString("userSig");

        // The JS callback is answered asynchronously from the engine's ActionCallBack: onSuccess
        // gives {status:true}, and onError passes the engine's own code and msg through unchanged.
        voiceCall.login(sdkAppId, userId, userSig, new TRTCCalling.ActionCallBack() {
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    // 注销功能
    @JSMethod(uiThread = false)
    public void logout(JSONObject args, final JSCallback callback){
        // Same reply pattern as login: success, or the engine's error code and message.
        voiceCall.logout(new TRTCCalling.ActionCallBack() {
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    // 单人通话
    @JSMethod(uiThread = false)
    public void call(JSONObject args, final JSCallback callback){
        if (!args.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }

        String userId = args.getString("userId");
        // The call type is fixed to JS type 2, which txCallType turns into engine type 1; no call
        // type is read from args.
        int calltype = dataModel.txCallType(2);
        voiceCall.call(userId, calltype);
        // Replies success as soon as the engine call returns, without waiting for any engine
        // result.
        callbackSucc(callback);
    }

    // 多人通话
    @JSMethod(uiThread = false)
    public void groupCall(JSONObject args, final JSCallback callback){
        if (!args.containsKey("userIdList") || !args.containsKey("groupId")){
            callbackParam(callback, "userIdList和groupId参数为必填");
            return;
        }

        // JSONArray.getString converts each element to its string form, e.g. [101,"bob"] becomes
        // ["101","bob"]; an empty array yields an empty list for the engine.
        JSONArray userIdList = args.getJSONArray("userIdList");
        String groupId = args.getString("groupId");

        List<String> userList = new ArrayList<>();
        for (int i = 0; i < userIdList.size(); i++){
            userList.add(userIdList.getString(i));
        }

        // Same fixed JS type 2, which is engine type 1, as in call.
        int calltype = dataModel.txCallType(2);
        voiceCall.groupCall(userList, calltype, groupId);
        callbackSucc(callback);
    }

    // 接受通话
    @JSMethod(uiThread = false)
    public void accept(JSONObject args, final JSCallback callback){
        // Acts on whatever invitation the engine currently holds; the reply is success whatever
        // the engine state.
        voiceCall.accept();
        callbackSucc(callback);
    }

    // 拒接通话
    @JSMethod(uiThread = false)
    public void reject(JSONObject args, final JSCallback callback){
        voiceCall.reject();
        callbackSucc(callback);
    }

    // 挂断通话
    @JSMethod(uiThread = true)
    public void hangup(JSONObject args, final JSCallback callback){
        // Like accept and reject, hangup replies success unconditionally, but it is registered to
        // run on the UI thread.
        voiceCall.hangup();
        callbackSucc(callback);
    }

    // set麦克风mute功能
    @JSMethod(uiThread = false)
    public void setMicMute(JSONObject args, final JSCallback callback){
        if (!args.containsKey("isMute")){
            callbackParam(callback, "isMute参数为必填");
            return;
        }
        // getBooleanValue gives false when the value is null, so a present but null isMute passes
        // false to the engine.
        Boolean isMute = args.getBooleanValue("isMute");
        voiceCall.setMicMute(isMute);
        callbackSucc(callback);
    }

    // set免提功能
    @JSMethod(uiThread = false)
    public void setHandsFree(JSONObject args, final JSCallback callback){
        if (!args.containsKey("isHandsFree")){
            callbackParam(callback, "isHandsFree参数为必填");
            return;
        }
        // As with isMute, a present but null value is read as false.
        Boolean isHandsFree = args.getBooleanValue("isHandsFree");
        voiceCall.setHandsFree(isHandsFree);
        callbackSucc(callback);
    }

    /**
     * Returns true when nothing is missing or the OS is below API 23, where runtime permissions do
     * not apply. Otherwise it asks for every missing permission in one request and returns false
     * before the user answers.
     */
    private Boolean checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                // The context must be an Activity for this cast; 4096 is the request code the
                // Activity's onRequestPermissionsResult receives for this request.
                ActivityCompat.requestPermissions((Activity) getContext(),
                        permissions.toArray(new String[0]),
                        4096);
                return false;
            }
        }
        return true;
    }

    /**
     * Parameter errors and engine errors share one reply shape, {code,msg} with no status field,
     * unlike callbackSucc.
     */
    private void callbackParam(JSCallback callback, int code, String msg){
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }

    private void callbackParam(JSCallback callback, String msg){
        // Missing-argument replies always use code 110.
        callbackParam(callback, 110, msg);
    }

    /**
     * Success replies carry only status; the only caller is the one-argument overload, which
     * passes true.
     */
    private void callbackSucc(JSCallback callback, Boolean status){
        JSONObject res = new JSONObject();
        res.put("status", status);
        callback.invoke(res);
    }

    private void callbackSucc(JSCallback callback){
        callbackSucc(callback, true);
    }

    /**
     * Same {code,msg} shape as callbackParam, but here the code comes from the engine.
     */
    private void callbackFail(JSCallback callback, int code, String msg){
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }

    private void callbackFail(JSCallback callback, String msg){
        // Supplies code 911 when no engine code is available.
        callbackFail(callback, 911, msg);
    }
}
