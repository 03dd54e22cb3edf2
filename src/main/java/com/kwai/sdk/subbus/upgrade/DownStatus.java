/*
 * Snapshot of one download, parceled so it can cross component boundaries. state gives the phase,
 * the two lengths give progress, and reason qualifies a paused state. The setters let one object
 * be updated in place.
 */
package com.kwai.sdk.subbus.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of the upgrade package download, posted on the event bus for UpgradeDialogView.
 * The state and reason values are those of the system download manager.
 */
public class DownStatus implements Parcelable {
    /** Not started yet. */
    public static final int STATE_IDLE = 0;
    /**
     * Each non-idle state is a single bit (2, 4, 8, 16), so a set of states fits in one int mask;
     * STATE_IDLE, 0, sets no bit.
     */
    public static final int STATE_DOWNLOADING = 2;
    /** Paused; {@link #getReason()} says why. */
    public static final int STATE_PAUSED = 4;
    public static final int STATE_SUCCESSFUL = 8;
    public static final int STATE_FAILED = 16;

    public static final int REASON_WAITING_TO_RETRY = 1;
    public static final int REASON_WAITING_FOR_NETWORK = 2;
    public static final int REASON_QUEUED_FOR_WIFI = 3;
    public static final int REASON_UNKNOWN = 4;

    private int state;
    /**
     * Both lengths are longs, so sizes past the int range fit; nothing here keeps downloadLength
     * at or below totalLength.
     */
    private long totalLength;
    private long downloadLength;
    private int reason;

    /**
     * Takes values as given, without checking that state or reason is one of the constants above.
     */
    public DownStatus(int state, long totalLength, long downloadLength, int reason) {
        this.state = state;
        this.totalLength = totalLength;
        this.downloadLength = downloadLength;
        this.reason = reason;
    }

    /**
     * Reads in the same order writeToParcel writes: state, totalLength, downloadLength, reason.
     */
    protected DownStatus(Parcel in) {
        state = in.readInt();
        totalLength = in.readLong();
        downloadLength = in.readLong();
        reason = in.readInt();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeLong(totalLength);
        dest.writeLong(downloadLength);
        dest.writeInt(reason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel looks up this public static field named CREATOR to rebuild DownStatus, so its name
     * and modifiers must stay as they are.
     */
    public static final Creator<DownStatus> CREATOR = new Creator<DownStatus>() {
        @Override
        public DownStatus createFromParcel(Parcel in) {
            return new DownStatus(in);
        }

        @Override
        public DownStatus[] newArray(int size) {
            return new DownStatus[size];
        }
    };

    @Override
    public String toString() {
        return "DownStatus{state=" + state + ", totalLength=" + totalLength
                + ", downloadLength=" + downloadLength + ", reason=" + reason + '}';
    }
}
