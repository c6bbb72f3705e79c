package com.tutk.kalay;

import android.graphics.Bitmap;

/**
 * The stored data of one camera (a row of the device table) plus its list state. The uuid is
 * the one of the CameraDevice built with it.
 */
public class CameraInfo {
    /** _id of the device row. */
    public long dbId;
    public String uuid;
    public String nickName;
    public String uid;
    public String viewAccount;
    public String viewPassword;
    /**
     * Status text as shown. The live view compares it with the connstus_* strings and treats an
     * empty value as not known yet.
     */
    public String connStatus;
    public int eventNotification;
    public int channel;
    public Bitmap snapshot;
    public int audioFormat;
    /** 1 doorphone, 2 DVR, 3 fisheye, otherwise a camera. */
    public int devType;
    /** Debug mode: 1 shows the debug info in the viewers. */
    public int logEnabled;
    /** Push notification: 1 maps the UID on the push server. */
    public int pushEnabled;
    /** 1 when the device uses the acoustic echo canceller. */
    public int acousticEcho;
    public boolean askFormatSdcard;
    /** True once a snapshot is shown for the device. */
    public boolean hasSnapshot;

    /**
     * Sets every stored field. askFormatSdcard and hasSnapshot are not parameters, so they start
     * false.
     */
    public CameraInfo(long dbId, String uuid, String nickName, String uid, String viewAccount, String viewPassword,
                      String connStatus, int eventNotification, int channel, Bitmap snapshot, int audioFormat,
                      int devType, int logEnabled, int pushEnabled, int acousticEcho) {
        this.dbId = dbId;
        this.uuid = uuid;
        this.nickName = nickName;
        this.uid = uid;
        this.viewAccount = viewAccount;
        this.viewPassword = viewPassword;
        this.connStatus = connStatus;
        this.eventNotification = eventNotification;
        this.channel = channel;
        this.snapshot = snapshot;
        this.audioFormat = audioFormat;
        this.devType = devType;
        this.logEnabled = logEnabled;
        this.pushEnabled = pushEnabled;
        this.acousticEcho = acousticEcho;
    }
}
