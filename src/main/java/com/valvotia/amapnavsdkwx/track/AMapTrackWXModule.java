/*
 * Weex module that exposes the track client to JavaScript, one JS method per client call, always
 * using the shared client held by AMapTrackManager. Query and add calls build a request from their
 * arguments and pass a new OnTrackListener bound to that call's JS callback. That listener turns
 * the SDK response into JSON with fastjson and sends it once, tagged with the listener method's
 * name. Start and stop calls do the same with a new OnTrackLifecycleListener. setOnTrackListener
 * is the only method that passes events on with keep-alive, by handing off to the manager. Every
 * call except getVersion needs AMapTrackManager.init to have run first.
 */
package com.valvotia.amapnavsdkwx.track;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceRequest;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointRequest;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackRequest;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.valvotia.amapnavsdkwx.utils.CallbackUtil;

public class AMapTrackWXModule extends WXModule {

    /**
     * 添加"终端"
     *
     * @param serviceId 高德定位轨迹服务id
     * @param sname     服务名称(可为空值)
     * @param jsCallback
     */
    @JSMethod
    public void addTerminal(long serviceId, String sname, final JSCallback jsCallback) {
        // The constructor takes the name first and serviceId second, the reverse of the JS
        // parameter order.
        AddTerminalRequest addTerminalRequest = new AddTerminalRequest(sname, serviceId);
        // Each request gets its own listener, so replies to separate JS calls never mix; the
        // reply's type names whichever OnTrackListener method the SDK called, e.g.
        // onCreateTerminalCallback or onParamErrorCallback.
        getAMapTrackClient().addTerminal(addTerminalRequest, onTrackListener(jsCallback));
    }

    /**
     * 添加Track
     *
     * @param serviceId
     * @param terminalId
     * @param jsCallback
     */
    @JSMethod
    public void addTrack(long serviceId, long terminalId, final JSCallback jsCallback) {
        AddTrackRequest addTrackRequest = new AddTrackRequest(serviceId, terminalId);
        // The reply goes through the same per-call listener, tagged onAddTrackCallback, or
        // onParamErrorCallback if the SDK calls that one instead.
        getAMapTrackClient().addTrack(addTrackRequest, onTrackListener(jsCallback));
    }

    /**
     * 获取当前的轨迹id
     *
     * @return
     */
    @JSMethod(uiThread = false)
    public long getTrackId() {
        // uiThread = false lets Weex run this on the JS thread and hand the return value straight
        // back to JS instead of through a callback.
        return getAMapTrackClient().getTrackId();
    }

    /**
     * 获取高德轨迹sdk的版本号
     *
     * @return
     */
    @JSMethod(uiThread = false)
    public String getVersion() {
        // Static and uses no client, so unlike the other methods it works before
        // AMapTrackManager.init.
        return AMapTrackClient.getVersion();
    }

    /**
     * 行程里程查询
     *
     * @param serviceId  高德轨迹的服务id
     * @param terminalId 终端id
     * @param trackId    轨迹id
     * @param startTime  开始时间，精确到毫秒的时间戳
     * @param endTime    结束时间，精确到毫秒的时间戳
     * @param correction 是否绑路
     * @param recoup     是否补偿
     * @param coordType  坐标系
     * @param jsCallback 返回行程里程和轨迹点数量
     */
    @JSMethod
    public void queryDistance(long serviceId,
                              long terminalId,
                              long trackId,
                              long startTime,
                              long endTime,
                              int correction,
                              int recoup,
                              int coordType,
                              final JSCallback jsCallback) {
        // All values are forwarded unchanged; no check such as startTime <= endTime is done here.
        DistanceRequest distanceRequest = new DistanceRequest(serviceId,
                terminalId, trackId, startTime, endTime, correction, recoup, coordType);
        getAMapTrackClient().queryDistance(distanceRequest, onTrackListener(jsCallback));
    }

    /**
     * 查询历史轨迹
     *
     * @param serviceId       高德轨迹的服务id
     * @param terminalId      终端id
     * @param startTime       开始时间, 精确到毫秒的时间戳
     * @param endTime         结束时间, 精确到毫秒的时间戳
     * @param pageSize        分页大小
     * @param pageIndex       页序号
     * @param correction      是否做绑路
     * @param recoup          是否补偿
     * @param coordType       坐标系
     * @param sortRule        排序规则
     * @param stayPointFilter 是否去除停留点
     * @param jsCallback      返回查询结果
     */
    @JSMethod
    public void queryHistoryTrack(long serviceId,
                                  long terminalId,
                                  long startTime,
                                  long endTime,
                                  int pageSize,
                                  int pageIndex,
                                  int correction,
                                  int recoup,
                                  int coordType,
                                  int sortRule,
                                  String stayPointFilter,
                                  final JSCallback jsCallback) {
        // stayPointFilter is a String here but an int in queryTerminalTrack; each is passed to its
        // request class as given.
        HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(serviceId,
                terminalId, startTime, endTime, pageSize, pageIndex, correction, recoup, coordType, sortRule, stayPointFilter);
        getAMapTrackClient().queryHistoryTrack(historyTrackRequest, onTrackListener(jsCallback));
    }

    /**
     * 获取trackID最新点
     *
     * @param serviceId   高德轨迹的服务id
     * @param terminalId  终端id
     * @param trackId     轨迹id
     * @param coordType   坐标系
     * @param jsCallback  返回最新点
     */
    @JSMethod
    public void queryLatestPoint(long serviceId,
                                 long terminalId,
                                 long trackId,
                                 int coordType,
                                 String stayPointFilter,
                                 final JSCallback jsCallback) {
        // The extra stayPointFilter parameter goes in fifth position, after coordType.
        LatestPointRequest latestPointRequest = new LatestPointRequest(serviceId,
                terminalId, trackId, coordType, stayPointFilter);
        getAMapTrackClient().queryLatestPoint(latestPointRequest, onTrackListener(jsCallback));
    }

    /**
     * 查询Terminal
     *
     * @param serviceId   高德轨迹的服务id
     * @param terminalId  终端id
     * @param jsCallback  返回终端查询结果
     */
    @JSMethod
    public void queryTerminal(long serviceId,
                              String terminalId,
                              final JSCallback jsCallback) {
        // terminalId is a String here, not a long as in the other methods, and is passed on as it
        // is.
        QueryTerminalRequest queryTerminalRequest = new QueryTerminalRequest(serviceId, terminalId);
        getAMapTrackClient().queryTerminal(queryTerminalRequest, onTrackListener(jsCallback));
    }

    /**
     * 查询Track
     *
     * @param serviceId       高德轨迹的服务id
     * @param terminalId      终端id
     * @param trackId         轨迹id
     * @param startTime       开始时间, 精确到毫秒的时间戳
     * @param endTime         结束时间, 精确到毫秒的时间戳
     * @param pageSize        分页大小
     * @param pageIndex       页序号
     * @param correction      是否做绑路
     * @param recoup          是否补偿
     * @param coordType       坐标系
     * @param sortRule        排序规则
     * @param stayPointFilter 是否去除停留点
     * @param activeRepair    主动纠偏
     * @param accuracy        去除定位质量较低的点
     * @param jsCallback
     */
    @JSMethod
    public void queryTerminalTrack(long serviceId,
                                   long terminalId,
                                   long trackId,
                                   long startTime,
                                   long endTime,
                                   int pageSize,
                                   int pageIndex,
                                   int correction,
                                   int recoup,
                                   int coordType,
                                   int sortRule,
                                   int stayPointFilter,
                                   int activeRepair,
                                   int accuracy,
                                   final JSCallback jsCallback) {
        // The fourteen values are passed by position; most are ints, so a swapped pair would still
        // compile, and the order must match the constructor exactly.
        QueryTrackRequest queryTrackRequest = new QueryTrackRequest(serviceId, terminalId, trackId, startTime, endTime,
                pageSize, pageIndex, correction, recoup, coordType, sortRule, stayPointFilter, activeRepair, accuracy);
        getAMapTrackClient().queryTerminalTrack(queryTrackRequest, onTrackListener(jsCallback));
    }

    /**
     * 设置轨迹采集缓存的点的个数
     *
     * @param cacheSize
     */
    @JSMethod
    public void setCacheSize(int cacheSize) {
        // Settings such as this one change the shared client, so they apply to later calls from
        // every module instance.
        getAMapTrackClient().setCacheSize(cacheSize);
    }

    /**
     * 定位巡航周期设置
     *
     * @param gatherInterval 表示期望的定位信息回调的时间间隔
     * @param packInterval   表示期望的定位信息上传的时间间隔
     */
    @JSMethod
    public void setInterval(int gatherInterval, int packInterval) {
        // Both intervals are forwarded together with no check here.
        getAMapTrackClient().setInterval(gatherInterval, packInterval);
    }

    /**
     * 设置定位模式
     *
     * @param locationMode
     */
    @JSMethod
    public void setLocationMode(int locationMode) {
        // Forwarded to the shared client as it is.
        getAMapTrackClient().setLocationMode(locationMode);
    }

    /**
     * 设置是否设置HTTPS协议
     *
     * @param protocolType
     */
    @JSMethod
    public void setProtocolType(int protocolType) {
        // Forwarded to the shared client as it is.
        getAMapTrackClient().setProtocolType(protocolType);
    }


    /**
     * 设置当前轨迹id
     *
     * @param trackId
     */
    @JSMethod
    public void setTrackId(long trackId) {
        // Sets the value on the shared client, which every module instance uses.
        getAMapTrackClient().setTrackId(trackId);
    }

    /**
     * 设置持续回调的轨迹生命周期监听
     *
     * @param jsCallback
     */
    @JSMethod
    public void setOnTrackListener(JSCallback jsCallback) {
        // Replaces any callback stored by an earlier call; events reach JS with keep-alive, unlike
        // the single-use replies of startGather and the other start and stop methods.
        AMapTrackManager.getInstance().setOnTrackListener(jsCallback);
    }

    /**
     * 开始采集与上传
     *
     * @param jsCallback
     */
    @JSMethod
    public void startGather(final JSCallback jsCallback) {
        // The per-call listener answers with invoke, which Weex treats as single-use; a JS caller
        // that needs repeated lifecycle events should use setOnTrackListener.
        getAMapTrackClient().startGather(onTrackLifecycleListener(jsCallback));
    }


    /**
     * 开启service连续定位服务
     *
     * @param serviceId   高德轨迹的服务id
     * @param terminalId  终端id
     * @param trackId     轨迹id
     * @param jsCallback
     */
    @JSMethod
    public void startTrack(long serviceId,
                           long terminalId,
                           long trackId,
                           final JSCallback jsCallback) {
        // TrackParam takes only the service and terminal ids in its constructor, so the track id
        // is set on it before startTrack receives it.
        TrackParam trackParam = new TrackParam(serviceId, terminalId);
        trackParam.setTrackId(trackId);
        getAMapTrackClient().startTrack(trackParam, onTrackLifecycleListener(jsCallback));
    }

    /**
     * 停止采集与上传
     *
     * @param jsCallback
     */
    @JSMethod
    public void stopGather(final JSCallback jsCallback) {
        getAMapTrackClient().stopGather(onTrackLifecycleListener(jsCallback));
    }

    /**
     * 停止track连续定位服务
     *
     * @param serviceId    高德轨迹的服务id
     * @param terminalId   终端id
     * @param trackId      轨迹id
     * @param jsCallback
     */
    @JSMethod
    public void stopTrack(long serviceId,
                          long terminalId,
                          long trackId,
                          final JSCallback jsCallback) {
        // Builds the parameter the same way as startTrack, so the ids given here should match the
        // ones used to start.
        TrackParam trackParam = new TrackParam(serviceId, terminalId);
        trackParam.setTrackId(trackId);
        getAMapTrackClient().stopTrack(trackParam, onTrackLifecycleListener(jsCallback));
    }


    /**
     * Looks the client up on every call instead of keeping it, so a new client created by a later
     * init is used; before init this returns null and the calling method throws
     * NullPointerException.
     */
    private AMapTrackClient getAMapTrackClient() {
        return AMapTrackManager.getInstance().getMapTrackClient();
    }

    /**
     * JSON.toJSON turns each response bean into a fastjson structure through its getters, and
     * CallbackUtil places it under "data" next to a "type" holding the method name.
     */
    private OnTrackListener onTrackListener(final JSCallback jsCallback) {
        return new OnTrackListener() {

            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
                CallbackUtil.onCallback("onQueryTerminalCallback", JSON.toJSON(queryTerminalResponse), jsCallback);
            }

            @Override
            public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {
                CallbackUtil.onCallback("onCreateTerminalCallback", JSON.toJSON(addTerminalResponse), jsCallback);
            }

            @Override
            public void onDistanceCallback(DistanceResponse distanceResponse) {
                CallbackUtil.onCallback("onDistanceCallback", JSON.toJSON(distanceResponse), jsCallback);
            }

            @Override
            public void onLatestPointCallback(LatestPointResponse latestPointResponse) {
                CallbackUtil.onCallback("onLatestPointCallback", JSON.toJSON(latestPointResponse), jsCallback);
            }

            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                CallbackUtil.onCallback("onHistoryTrackCallback", JSON.toJSON(historyTrackResponse), jsCallback);
            }

            @Override
            public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {
                CallbackUtil.onCallback("onQueryTrackCallback", JSON.toJSON(queryTrackResponse), jsCallback);
            }

            @Override
            public void onAddTrackCallback(AddTrackResponse addTrackResponse) {
                CallbackUtil.onCallback("onAddTrackCallback", JSON.toJSON(addTrackResponse), jsCallback);
            }

            @Override
            public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {
                CallbackUtil.onCallback("onParamErrorCallback", JSON.toJSON(paramErrorResponse), jsCallback);
            }
        };
    }

    /**
     * Same payload shape as the manager's listener, but bound to the caller's callback and sent
     * with the single-use invoke.
     */
    private OnTrackLifecycleListener onTrackLifecycleListener(final JSCallback jsCallback) {
        return new OnTrackLifecycleListener() {
            @Override
            public void onBindServiceCallback(int status, String msg) {
                // For example, status 0 and msg "ok" produce
                // {"type":"onBindServiceCallback","data":{"status":0,"msg":"ok"}}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", status);
                jsonObject.put("msg", msg);
                CallbackUtil.onCallback("onBindServiceCallback", jsonObject, jsCallback);
            }

            @Override
            public void onStartGatherCallback(int status, String msg) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", status);
                jsonObject.put("msg", msg);
                CallbackUtil.onCallback("onStartGatherCallback", jsonObject, jsCallback);
            }

            @Override
            public void onStartTrackCallback(int status, String msg) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", status);
                jsonObject.put("msg", msg);
                CallbackUtil.onCallback("onStartTrackCallback", jsonObject, jsCallback);
            }

            @Override
            public void onStopGatherCallback(int status, String msg) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", status);
                jsonObject.put("msg", msg);
                CallbackUtil.onCallback("onStopGatherCallback", jsonObject, jsCallback);
            }

            @Override
            public void onStopTrackCallback(int status, String msg) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", status);
                jsonObject.put("msg", msg);
                CallbackUtil.onCallback("onStopTrackCallback", jsonObject, jsCallback);
            }
        };
    }
}
