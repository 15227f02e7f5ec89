// Stand-in for the AMap track SDK (not served): an in-process track service. Terminals and tracks are
// kept in memory per service, shared by the process like a server; gathering reads the device's
// location (LocationManager) every gather interval and packs the points into the current track.
package com.amap.api.track;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amap.api.track.query.model.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class AMapTrackClient {

    /** service id to terminal id to terminal */
    private static final Map<Long, Map<Long, Terminal>> SERVICES = new HashMap<>();
    private static long lastId;

    private static final class Terminal {
        final String name;
        final Map<Long, List<Point>> tracks = new LinkedHashMap<>();

        Terminal(String name) {
            this.name = name;
        }
    }

    private static final class ParamError extends RuntimeException {
        ParamError(String msg) {
            super(msg);
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Point> cache = new ArrayList<>();
    private OnTrackLifecycleListener listener;
    private TrackParam running;
    private boolean gathering;
    private long trackId, lastFix = Long.MIN_VALUE;
    private int cacheSize = 50, gatherInterval = 5, packInterval = 30, protocolType;
    private int locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

    private final Runnable gather = new Runnable() {
        @Override
        public void run() {
            Location fix = lastLocation();
            if (fix != null && fix.getTime() != lastFix) {
                lastFix = fix.getTime();
                cache.add(new Point(fix.getLatitude(), fix.getLongitude(), fix.getTime()));
                if (cache.size() >= cacheSize) {
                    pack();
                }
            }
            handler.postDelayed(this, gatherInterval * 1000L);
        }
    };

    private final Runnable packer = new Runnable() {
        @Override
        public void run() {
            pack();
            handler.postDelayed(this, packInterval * 1000L);
        }
    };

    public AMapTrackClient(Context context) {
        this.context = context;
    }

    public static String getVersion() {
        return "1.0.0-standin";
    }

    /** Points held before they are packed into the track. */
    public void setCacheSize(int cacheSize) {
        this.cacheSize = Math.max(1, cacheSize);
    }

    /** Seconds between reading locations and between packing them. */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = Math.max(1, gatherInterval);
        this.packInterval = Math.max(1, packInterval);
    }

    /** Settings.Secure.LOCATION_MODE_*: sensors only reads GPS, battery saving the network, else both. */
    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    /** 1: https, else http. */
    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    /** The track gathered points are packed into. */
    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getTrackId() {
        return trackId;
    }

    /** Gets every later lifecycle event; a call's own listener gets only that call's answer. */
    public void setOnTrackListener(OnTrackLifecycleListener listener) {
        this.listener = listener;
    }

    /**
     * Here starting a track only records the param and reports the service as bound. The AMap SDK
     * binds an Android service that uploads the gathered points to its server.
     */
    public void startTrack(TrackParam param, OnTrackLifecycleListener l) {
        String msg = null;
        try {
            if (param.trackId == 0) {
                throw new ParamError("no track");
            }
            tracks(param.serviceId, param.terminalId, param.trackId);
            if (running != null) {
                throw new ParamError("track service already running");
            }
        } catch (ParamError e) {
            msg = e.getMessage();
        }
        if (msg == null) {
            running = param;
            trackId = param.trackId;
            String via = protocolType == 1 ? "https" : "http";
            emit(null, x -> x.onBindServiceCallback(0, "service bound over " + via));
        }
        answer(l, msg, "track service started", (x, s, m) -> x.onStartTrackCallback(s, m));
    }

    public void stopTrack(TrackParam param, OnTrackLifecycleListener l) {
        boolean ok = running != null && running.serviceId == param.serviceId
                && running.terminalId == param.terminalId;
        if (ok) {
            if (gathering) {
                endGather();
                emit(null, x -> x.onStopGatherCallback(0, "gather stopped"));
            }
            running = null;
        }
        answer(l, ok ? null : "track service not running", "track service stopped",
                (x, s, m) -> x.onStopTrackCallback(s, m));
    }

    public void startGather(OnTrackLifecycleListener l) {
        String msg = running == null ? "track service not running" : gathering ? "already gathering"
                : context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ? "no location permission" : null;
        if (msg == null) {
            gathering = true;
            handler.postDelayed(gather, gatherInterval * 1000L);
            handler.postDelayed(packer, packInterval * 1000L);
        }
        answer(l, msg, "gathering", (x, s, m) -> x.onStartGatherCallback(s, m));
    }

    public void stopGather(OnTrackLifecycleListener l) {
        boolean ok = gathering;
        if (ok) {
            endGather();
        }
        answer(l, ok ? null : "not gathering", "gather stopped", (x, s, m) -> x.onStopGatherCallback(s, m));
    }

    /**
     * Here terminals, tracks and points live only in this process's static maps, so they are gone
     * when the process ends, unlike the AMap track service, which keeps them on its servers. Each
     * request method here calls its listener on the calling thread before returning. The AMap SDK
     * instead answers later, once the server has replied.
     */
    public void addTerminal(AddTerminalRequest r, OnTrackListener l) {
        if (r.serviceId <= 0) {
            l.onParamErrorCallback(new ParamErrorResponse("bad service id " + r.serviceId));
            return;
        }
        SERVICES.putIfAbsent(r.serviceId, new HashMap<>());
        if (r.name != null && find(r.serviceId, r.name) != 0) {
            l.onParamErrorCallback(new ParamErrorResponse("terminal " + r.name + " exists"));
        } else {
            SERVICES.get(r.serviceId).put(++lastId, new Terminal(r.name));
            l.onCreateTerminalCallback(new AddTerminalResponse(lastId));
        }
    }

    public void queryTerminal(QueryTerminalRequest r, OnTrackListener l) {
        try {
            long tid = find(r.serviceId, r.name);
            if (tid == 0) {
                throw new ParamError("unknown terminal " + r.name);
            }
            l.onQueryTerminalCallback(new QueryTerminalResponse(tid));
        } catch (ParamError e) {
            l.onParamErrorCallback(new ParamErrorResponse(e.getMessage()));
        }
    }

    public void addTrack(AddTrackRequest r, OnTrackListener l) {
        try {
            tracks(r.serviceId, r.terminalId, 0).put(++lastId, new ArrayList<>());
            l.onAddTrackCallback(new AddTrackResponse(lastId));
        } catch (ParamError e) {
            l.onParamErrorCallback(new ParamErrorResponse(e.getMessage()));
        }
    }

    public void queryDistance(DistanceRequest r, OnTrackListener l) {
        try {
            double d = 0;
            int n = 0;
            for (List<Point> track : tracks(r.serviceId, r.terminalId, r.trackId).values()) {
                List<Point> in = range(track, r.startTime, r.endTime);
                d += distance(in);
                n += in.size();
            }
            l.onDistanceCallback(new DistanceResponse(d, n));
        } catch (ParamError e) {
            l.onParamErrorCallback(new ParamErrorResponse(e.getMessage()));
        }
    }

    public void queryHistoryTrack(HistoryTrackRequest r, OnTrackListener l) {
        try {
            List<Point> in = new ArrayList<>();
            for (List<Point> track : tracks(r.serviceId, r.terminalId, 0).values()) {
                in.addAll(range(track, r.startTime, r.endTime));
            }
            l.onHistoryTrackCallback(new HistoryTrackResponse(in.size(), page(in, r)));
        } catch (ParamError e) {
            l.onParamErrorCallback(new ParamErrorResponse(e.getMessage()));
        }
    }

    public void queryTerminalTrack(QueryTrackRequest r, OnTrackListener l) {
        try {
            List<QueryTrackResponse.Track> result = new ArrayList<>();
            for (Map.Entry<Long, List<Point>> e : tracks(r.serviceId, r.terminalId, r.trackId).entrySet()) {
                List<Point> in = range(e.getValue(), r.startTime, r.endTime);
                result.add(new QueryTrackResponse.Track(e.getKey(), distance(in), in.size(), page(in, r)));
            }
            l.onQueryTrackCallback(new QueryTrackResponse(result));
        } catch (ParamError e) {
            l.onParamErrorCallback(new ParamErrorResponse(e.getMessage()));
        }
    }

    public void queryLatestPoint(LatestPointRequest r, OnTrackListener l) {
        try {
            Point latest = null;
            for (List<Point> track : tracks(r.serviceId, r.terminalId, r.trackId).values()) {
                for (Point p : track) {
                    if (latest == null || p.getTime() >= latest.getTime()) {
                        latest = p;
                    }
                }
            }
            l.onLatestPointCallback(new LatestPointResponse(latest));
        } catch (ParamError e) {
            l.onParamErrorCallback(new ParamErrorResponse(e.getMessage()));
        }
    }

    /** The terminal's tracks: all of them for trackId 0, else that one. */
    private static Map<Long, List<Point>> tracks(long serviceId, long terminalId, long trackId) {
        Map<Long, Terminal> service = SERVICES.get(serviceId);
        if (service == null) {
            throw new ParamError("unknown service " + serviceId);
        }
        Terminal terminal = service.get(terminalId);
        if (terminal == null) {
            throw new ParamError("unknown terminal " + terminalId);
        }
        if (trackId == 0) {
            return terminal.tracks;
        }
        if (!terminal.tracks.containsKey(trackId)) {
            throw new ParamError("unknown track " + trackId);
        }
        return Collections.singletonMap(trackId, terminal.tracks.get(trackId));
    }

    private static long find(long serviceId, String name) {
        Map<Long, Terminal> service = SERVICES.get(serviceId);
        if (service == null) {
            throw new ParamError("unknown service " + serviceId);
        }
        for (Map.Entry<Long, Terminal> e : service.entrySet()) {
            if (e.getValue().name != null && e.getValue().name.equals(name)) {
                return e.getKey();
            }
        }
        return 0;
    }

    private static List<Point> range(List<Point> points, long start, long end) {
        if (end < start) {
            throw new ParamError("end time before start time");
        }
        List<Point> in = new ArrayList<>();
        for (Point p : points) {
            if (p.getTime() >= start && p.getTime() <= end) {
                in.add(p);
            }
        }
        return in;
    }

    private static List<Point> page(List<Point> points, HistoryTrackRequest r) {
        if (r.pageSize < 1 || r.pageIndex < 1) {
            throw new ParamError("bad page size or index");
        }
        List<Point> sorted = new ArrayList<>(points);
        Comparator<Point> byTime = Comparator.comparingLong(Point::getTime);
        sorted.sort(r.sortRule == 2 ? byTime.reversed() : byTime);
        int from = Math.min(sorted.size(), (r.pageIndex - 1) * r.pageSize);
        return sorted.subList(from, Math.min(sorted.size(), from + r.pageSize));
    }

    private static double distance(List<Point> points) {
        double d = 0;
        float[] result = new float[1];
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1), b = points.get(i);
            Location.distanceBetween(a.getLat(), a.getLng(), b.getLat(), b.getLng(), result);
            d += result[0];
        }
        return d;
    }

    private Location lastLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            boolean wanted = provider.equals(LocationManager.GPS_PROVIDER)
                    ? locationMode != Settings.Secure.LOCATION_MODE_BATTERY_SAVING
                    : locationMode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
            Location fix = wanted ? lm.getLastKnownLocation(provider) : null;
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return best;
    }

    /**
     * Packing here only copies the cached points into the in-memory track list. The AMap SDK sends
     * packed points to its server.
     */
    private void pack() {
        List<Point> track = SERVICES.get(running.serviceId).get(running.terminalId).tracks.get(trackId);
        if (track != null) {
            track.addAll(cache);
        }
        cache.clear();
    }

    private void endGather() {
        handler.removeCallbacks(gather);
        handler.removeCallbacks(packer);
        pack();
        gathering = false;
    }

    private interface Answer {
        void to(OnTrackLifecycleListener l, int status, String msg);
    }

    /** Answers the call's own listener and the set one: status 0 and done, or 1 and the failure. */
    private void answer(OnTrackLifecycleListener l, String failure, String done, Answer a) {
        emit(l, x -> a.to(x, failure == null ? 0 : 1, failure == null ? done : failure));
    }

    private void emit(OnTrackLifecycleListener l, Consumer<OnTrackLifecycleListener> event) {
        if (l != null) {
            event.accept(l);
        }
        if (listener != null) {
            event.accept(listener);
        }
    }
}
