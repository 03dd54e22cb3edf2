/*
 * Records per-request HTTP status and timing for OkHttp. FACTORY makes one NetworkListener per
 * call, keyed by the Long tag on the request, and the constructor seeds an entry in the static
 * requestMetrics map with host, path and placeholder values. As the call proceeds,
 * responseHeadersEnd writes the status code, and each later event rewrites totalDur as the time
 * since callStart. The entry therefore ends up holding the duration up to the last event reached.
 * Other code reads the entries through getRequestMetrics.
 */
package com.kwai.sdk.combus.net;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import com.kwai.sdk.combus.log.Logger;

public class NetworkListener extends EventListener {
    public static final Factory FACTORY = new Factory() {
        @NonNull
        @Override
        public EventListener create(@NonNull Call call) {
            // A request whose tag is not a Long uses -1 as its key, so all such requests write to
            // one shared entry.
            long requestId = -1;
            Object tag = call.request().tag();
            if(tag instanceof Long){
                requestId = (long)tag;
            }
            Logger.debug("NetworkListener", "call request"+call.request());
            return new NetworkListener(call.request() ,requestId);
        }
    };

    private long requestId;
    private long callStartTime;
    /**
     * Static and concurrent because the listeners of all calls write into it; this class never
     * removes entries.
     */
    private static Map<Long, HashMap<String, Object>> requestMetrics = new ConcurrentHashMap<>();

    /**
     * Returns the live map itself, so readers see values as listeners update them.
     */
    public static Map<Long, HashMap<String, Object>> getRequestMetrics() {
        return requestMetrics;
    }

    public NetworkListener(@NonNull Request request, long id) {
        this.requestId = id;
        HashMap<String,Object> map = new HashMap<>();
        map.put("event", "http");
        map.put("host",request.url().url().getHost());
        map.put("path",request.url().url().getPath());
        // These are placeholders until events arrive. biz_code is set only here within this class.
        // totalDur starts as an int and is later replaced by a long, so readers should treat it as
        // a Number.
        map.put("code",-1);
        map.put("biz_code", -1);
        map.put("totalDur",0);
        // Replaces any entry already stored under the same id.
        requestMetrics.put(this.requestId,map);
        Logger.debug("NetworkListener", "-------init NetworkListener-----mRequestId : " + requestId
                + " host : "+request.url().scheme()+"://"+request.url().url().getHost()+" path : "+request.url().url().getPath());
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        // The start point for every duration; elapsedRealtime keeps counting through deep sleep
        // and is not affected by wall-clock changes.
        callStartTime = SystemClock.elapsedRealtime();
        Logger.debug("NetworkListener", "-------callStart---requestId-----" + requestId);
    }

    /**
     * This and the connection and request-header callbacks below only defer to the base class and
     * record nothing.
     */
    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        super.dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @NonNull List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(@NonNull Call call) {
        super.secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(@NonNull Call call, @NonNull Handshake handshake) {
        super.secureConnectEnd(call, handshake);
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol, @Nullable IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }

    @Override
    public void requestHeadersStart(@NonNull Call call) {
        super.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        super.requestHeadersEnd(call, request);
    }

    @Override
    public void requestBodyStart(@NonNull Call call) {
        super.requestBodyStart(call);
        Logger.debug("NetworkListener","requestBodyStart"+requestId);
    }

    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        Logger.debug("NetworkListener","requestBodyEnd"+requestId);
    }

    @Override
    public void responseHeadersStart(@NonNull Call call) {
        super.responseHeadersStart(call);
        Logger.debug("NetworkListener","responseHeadersStart"+requestId);
    }

    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        super.responseHeadersEnd(call, response);
        // The entry can be missing if another holder of the map removed it; then neither the code
        // nor the duration is written.
        HashMap<String,Object> map = requestMetrics.get(requestId);
        if (map != null) {
            map.put("code",response.code());
            Logger.debug("NetworkListener","responseHeadersEnd response.code() "+response.code());
            updateTotalDuration();
        }
        Logger.debug("NetworkListener","responseHeadersEnd"+requestId);
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        super.responseBodyStart(call);
        updateTotalDuration();
        Logger.debug("NetworkListener","responseBodyStart"+requestId);

    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        updateTotalDuration();
        Logger.debug("NetworkListener","responseBodyEnd"+requestId);
    }

    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        // callEnd and callFailed give the final value: for a call started at 1000 ms that ends at
        // 1250 ms, totalDur becomes 250.
        updateTotalDuration();
        Logger.debug("NetworkListener","callEnd"+requestId);

    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        super.callFailed(call, ioe);
        updateTotalDuration();
        Logger.debug("NetworkListener","callFailed"+requestId);

    }

    /**
     * Overwrites rather than accumulates: each call stores the full time since callStart.
     */
    public void updateTotalDuration() {
        long diff = SystemClock.elapsedRealtime() - callStartTime;
        HashMap<String, Object> map = requestMetrics.get(requestId);
        if (map != null) {
            map.put("totalDur", diff);
        }
    }
}
