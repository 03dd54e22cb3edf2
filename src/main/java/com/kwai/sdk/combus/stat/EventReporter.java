/*
 * Queues statistics events in a list and posts them to the server through a Retrofit service.
 * prepare fetches the service and start marks reporting as on, then sends the backlog. After that,
 * every add triggers flush. flush moves the whole queue into one batch under the list's lock and
 * posts it on an io thread without waiting for the answer. Events added before start stay queued
 * in memory until start or a later flush, and there is no timer or persistence.
 */
package com.kwai.sdk.combus.stat;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.combus.bean.ReportResponse;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Queues statistics events and posts them to the game server. Events added before
 * {@link #start()} wait in the queue; from start on every added event is sent, in batches of what
 * is queued at that moment.
 */
public class EventReporter {

    private static final String TAG = "EventReporter";

    private static volatile EventReporter instance;

    /**
     * Guarded by its own monitor. It holds events that have not been sent yet.
     */
    private final List<Event> pending = new ArrayList<>();
    /**
     * null until prepare runs. flush sends nothing while it is null.
     */
    private volatile ReportService service;
    /**
     * Never set back to false in this class.
     */
    private volatile boolean started;

    /**
     * 事件上报接口
     */
    public interface ReportService {
        /**
         * The batch is posted as a JSON array of Event objects.
         */
        @POST("/game/event/report")
        Observable<ReportResponse> report(@Body List<Event> events);
    }

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the Retrofit service the events are posted through, on the current server setting.
     */
    public void prepare() {
        service = KwaiHttp.ins().getService(ReportService.class);
    }

    /**
     * From now on events are sent; those already queued go at once.
     */
    public void start() {
        // A new service is fetched on every start, so start picks up the server setting in force
        // at that moment.
        prepare();
        // service is written before started, and both are volatile. A thread that sees started as
        // true therefore also sees the service.
        started = true;
        Logger.debug(TAG, "start()");
        // Sends the events that were queued before start.
        flush();
    }

    public boolean isStarted() {
        return started;
    }

    void add(Event event) {
        synchronized (pending) {
            // The lock is held only to append. Sending happens in flush, outside it.
            pending.add(event);
        }
        flush();
    }

    /**
     * Sends everything queued, if started. A batch that fails is logged and dropped.
     */
    void flush() {
        // Before start, events stay queued. Nothing retries later, so they go only with the next
        // add, flush or start.
        if (!started || service == null) {
            return;
        }
        final List<Event> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            // Copying and clearing under the lock puts each event in exactly one batch. With 3
            // events queued, an add makes a batch of 4, and a concurrent flush then finds the list
            // empty and returns.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        // The request runs on an io thread and both callbacks run there too, since there is no
        // observeOn. The Disposable is not kept.
        service.report(batch)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ReportResponse>() {
                    @Override
                    public void accept(ReportResponse response) throws Exception {
                        Logger.debug(TAG, "reported " + batch.size() + " events: " + response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, "report " + batch.size() + " events failed: " + throwable);
                    }
                });
    }

    /**
     * One statistics event as sent to the server.
     */
    public static class Event {
        @SerializedName("action")
        private String action;
        @SerializedName("params")
        private Map<String, String> params;
        @SerializedName("client_time")
        private long clientTime;
        @SerializedName("app_id")
        private String appId;
        @SerializedName("gid")
        private String globalId;
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("oaid")
        private String oaid;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public long getClientTime() {
            return clientTime;
        }

        public void setClientTime(long clientTime) {
            this.clientTime = clientTime;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getGlobalId() {
            return globalId;
        }

        public void setGlobalId(String globalId) {
            this.globalId = globalId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getOaid() {
            return oaid;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        @Override
        public String toString() {
            // Leaves out app id, gid, device id and OAID.
            return "Event{action='" + action + "', params=" + params + ", clientTime=" + clientTime + "}";
        }
    }
}
