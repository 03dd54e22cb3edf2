// Stand-in for the maker's cloud-game common library class CloudGameDataSenderParser (not served by
// any Maven registry): both ends of a cloud-game data channel extend it. It encodes (cmd, bizData) into
// frames for send(byte[]), decodes received frames with parse(byte[]), answers frames that want an
// acknowledgement and resends its own until they are acknowledged.
//
// Frame (big-endian): 'K' 'G', version 1, kind (0 data, 1 data that wants an ack, 2 ack), int message
// id; for data kinds then int cmd length + cmd UTF-8 bytes, int bizData length (-1 for null) + bizData
// UTF-8 bytes.
package com.kwai.cloudgamecommon;

import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CloudGameDataSenderParser {
    private static final String TAG = "CloudGameDataParser";

    private static final byte MAGIC_0 = 'K';
    private static final byte MAGIC_1 = 'G';
    private static final byte VERSION = 1;
    private static final byte KIND_DATA = 0;
    private static final byte KIND_DATA_NEED_ACK = 1;
    private static final byte KIND_ACK = 2;
    /** How many received message ids are remembered to drop resent duplicates. */
    private static final int SEEN_IDS_LIMIT = 256;

    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    /** Ids of sent frames that wait for their ack. */
    private final Set<Integer> pendingAcks = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private final Set<Integer> seenIds = new LinkedHashSet<>();
    private ScheduledExecutorService executor;

    /**
     * Hands one encoded frame to the other end; true when it was handed over.
     */
    public abstract boolean send(byte[] bytes);

    public boolean sendData(String cmd, String bizData) {
        return send(encode(KIND_DATA, nextMessageId.getAndIncrement(), cmd, bizData));
    }

    /**
     * Sends once now, then up to maxResendCount more times, resendIntervalMillis apart, until the
     * other end acknowledges the frame. The result is the first send's.
     */
    public boolean sendDataWithNeedAck(String cmd, String bizData, final int maxResendCount,
            final int resendIntervalMillis) {
        final int id = nextMessageId.getAndIncrement();
        final byte[] frame = encode(KIND_DATA_NEED_ACK, id, cmd, bizData);
        pendingAcks.add(id);
        boolean sent = send(frame);
        if (maxResendCount > 0) {
            scheduleResend(id, frame, 1, maxResendCount, Math.max(0, resendIntervalMillis));
        } else {
            pendingAcks.remove(id);
        }
        return sent;
    }

    /**
     * Returns (cmd, bizData) of a data frame; null for an ack, a duplicate of a frame already parsed,
     * or bytes that are no frame. A frame that wants an ack is acknowledged (also when a duplicate).
     */
    public Pair<String, String> parse(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            if (in.readByte() != MAGIC_0 || in.readByte() != MAGIC_1 || in.readByte() != VERSION) {
                Log.w(TAG, "not a frame, length=" + bytes.length);
                return null;
            }
            byte kind = in.readByte();
            int id = in.readInt();
            if (kind == KIND_ACK) {
                pendingAcks.remove(id);
                return null;
            }
            if (kind != KIND_DATA && kind != KIND_DATA_NEED_ACK) {
                Log.w(TAG, "unknown frame kind " + kind);
                return null;
            }
            String cmd = readString(in);
            String bizData = readString(in);
            if (kind == KIND_DATA_NEED_ACK) {
                final byte[] ack = encode(KIND_ACK, id, null, null);
                executor().execute(new Runnable() {
                    @Override
                    public void run() {
                        send(ack);
                    }
                });
                if (!markSeen(id)) {
                    return null;
                }
            }
            return new Pair<>(cmd, bizData);
        } catch (IOException e) {
            Log.w(TAG, "broken frame: " + e.getMessage());
            return null;
        }
    }

    private void scheduleResend(final int id, final byte[] frame, final int attempt, final int maxResendCount,
            final int intervalMillis) {
        executor().schedule(new Runnable() {
            @Override
            public void run() {
                if (!pendingAcks.contains(id)) {
                    return;
                }
                Log.i(TAG, "resend id=" + id + " attempt=" + attempt);
                send(frame);
                if (attempt < maxResendCount) {
                    scheduleResend(id, frame, attempt + 1, maxResendCount, intervalMillis);
                } else {
                    pendingAcks.remove(id);
                }
            }
        }, intervalMillis, TimeUnit.MILLISECONDS);
    }

    private synchronized boolean markSeen(int id) {
        if (!seenIds.add(id)) {
            return false;
        }
        if (seenIds.size() > SEEN_IDS_LIMIT) {
            Iterator<Integer> it = seenIds.iterator();
            it.next();
            it.remove();
        }
        return true;
    }

    private synchronized ScheduledExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "cloud-game-data-sender");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    private static byte[] encode(byte kind, int id, String cmd, String bizData) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(MAGIC_0);
            out.writeByte(MAGIC_1);
            out.writeByte(VERSION);
            out.writeByte(kind);
            out.writeInt(id);
            if (kind != KIND_ACK) {
                writeString(out, cmd);
                writeString(out, bizData);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail.
            throw new IllegalStateException(e);
        }
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        if (text == null) {
            out.writeInt(-1);
            return;
        }
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        if (length > in.available()) {
            throw new IOException("string length " + length + " beyond the frame");
        }
        byte[] utf8 = new byte[length];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }
}
