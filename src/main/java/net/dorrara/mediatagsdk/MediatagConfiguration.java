/*
 * Holds the settings for a Mediatag run. cid and tms are final and must be given to the
 * constructor. Every other field can be set after construction and keeps its default until then:
 * uid and hid stay null, uidc stays 0, rootUrl stays null (the default address) and
 * heartbeatInterval stays 30.
 */
package net.dorrara.mediatagsdk;

/**
 * Настройки, с которыми Mediatag.activate запускает измерения
 */
public class MediatagConfiguration {
    private final String cid;
    private final String tms;
    private String uid;
    private int uidc;
    private String hid;
    private String rootUrl; // null - адрес по умолчанию
    /**
     * The value is in seconds, per the field's comment, and setHeartbeatInterval stores any int
     * exactly as given.
     */
    private int heartbeatInterval = 30; // по умолчанию, 30с.

    public MediatagConfiguration(String cid, String tms) {
        this.cid = cid;
        this.tms = tms;
    }

    public String getCid() {
        return cid;
    }

    public String getTms() {
        return tms;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUidc() {
        return uidc;
    }

    public void setUidc(int uidc) {
        this.uidc = uidc;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }
}
