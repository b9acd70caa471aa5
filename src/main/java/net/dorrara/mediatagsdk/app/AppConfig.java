/*
 * Declares the device and app data that measurement requests read: identifier getters and setters,
 * the root URL, the heartbeat interval, encoded device strings and the combined dvi string, which
 * AppCommonConfig implements as one shared instance.
 */
package net.dorrara.mediatagsdk.app;

/**
 * Данные об устройстве и приложении
 */
public interface AppConfig {

    void setCid(String cid);

    String getCid();

    void setTms(String tms);

    String getTms();

    void setUid(String uid);

    String getUid();

    void setUidc(int uidc);

    int getUidc();

    void setHid(String hid);

    String getHid();

    void setRootUrl(String rootUrl);

    String getRootUrl();

    void setHeartbeatInterval(int interval);

    int getHeartbeatInterval();

    String deviceModel();

    String deviceBrand();

    String deviceOS();

    String getGAID();

    void setGAID(String gaid);

    String getAppSetID();

    void setAppSetID(String appSetID);

    String getOAID();

    void setOAID(String oaid);

    String getDvi();
}
