/*
 * Holds device and app identifiers and settings for measurement requests in one lazily created
 * shared instance. Callers fill the fields through the setters and read them back; the getters
 * return null (or 0 for uidc) until set, except the heartbeat interval, which starts at 30. The
 * device methods read the platform Build fields on every call and URL-encode them as UTF-8,
 * falling back to the raw text if encoding throws. getDvi joins the three advertising identifiers
 * into one semicolon-delimited string.
 */
package net.dorrara.mediatagsdk.app;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Данные об устройстве и приложении
 */
public class AppCommonConfig implements AppConfig{
    private String cid;
    private String tms;
    private String uid;
    /**
     * Stays 0 until setUidc is called, since an int field cannot be null.
     */
    private int uidc;
    private String hid;
    private String rootUrl;
    private int heartBeatInterval = 30; // по умолчанию, 30с.
    /**
     * Each of these three identifiers fills one slot of getDvi; null leaves its slot empty.
     */
    private String GAID = null;
    private String AppSetID = null;
    private String OAID = null;

    private static AppCommonConfig instance;
    /**
     * Creates the object on the first call and returns that same object afterwards, so values set
     * through it are seen by every caller; there is no locking around the null check.
     */
    public static AppCommonConfig instance()
    {
        if(instance == null)
            instance = new AppCommonConfig();
        return instance;
    }

    @Override
    public void setCid(String cid)
    {
        this.cid = cid;
    }

    @Override
    public String getCid() {
        return cid;
    }

    @Override
    public void setTms(String tms) {
        this.tms = tms;
    }

    @Override
    public String getTms() {
        return tms;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setUidc(int uidc) {
        this.uidc = uidc;
    }

    @Override
    public int getUidc() {
        return uidc;
    }

    @Override
    public void setHid(String hid) {
        this.hid = hid;
    }

    @Override
    public String getHid() {
        return hid;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // Null selects the default root URL (the system property velneria.mediatag.rootUrl, if
        // set, replaces it). It ends with "&", so parameters can follow it directly. getRootUrl
        // returns null until this is called.
        if (rootUrl != null)
            this.rootUrl = rootUrl;
        else
            this.rootUrl = System.getProperty("velneria.mediatag.rootUrl", "https://tns-counter.ru/e/msdkev&");
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    /**
     * Worked cases: 45 is kept, while 0, 300 and -5 all become 30, so an invalid value resets to
     * the default rather than keeping the previous setting.
     */
    @Override
    public void setHeartbeatInterval(int interval) {
        // Допустимы значения строго от 0 до 300 сек.
        if (interval > 0 && interval < 300)
            this.heartBeatInterval = interval;
        else
        // вне диапазона - значение по умолчанию 30
            this.heartBeatInterval = 30;
    }

    @Override
    public int getHeartbeatInterval(){
        return heartBeatInterval;
    }

    @Override
    public String deviceModel()
    {
        try {
            // URLEncoder turns spaces into '+' and other reserved characters into %XX escapes,
            // e.g. "Model A" becomes "Model+A".
            return URLEncoder.encode(Build.MODEL, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // The fallback returns the unencoded model name, which may then contain spaces.
            e.printStackTrace();
            return Build.MODEL;
        }
    }

    @Override
    public String deviceBrand()
    {
        try {
            // The name is uppercased with the default locale before encoding, so the encoded form
            // is always the uppercase one.
            return URLEncoder.encode(Build.MANUFACTURER.toUpperCase(), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return Build.MANUFACTURER.toUpperCase();
        }
    }

    @Override
    public String deviceOS()
    {
        try {
            // The space after the prefix is encoded as '+', giving "Android+" followed by the
            // release string.
            return URLEncoder.encode("Android " + Build.VERSION.RELEASE, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return "Android " + Build.VERSION.RELEASE;
        }
    }

    @Override
    public String getGAID(){
        return GAID;
    }

    @Override
    public void setGAID(String gaid){
        this.GAID = gaid;
    }

    @Override
    public String getAppSetID(){
        return AppSetID;
    }

    @Override
    public void setAppSetID(String appSetID){
        this.AppSetID = appSetID;
    }

    @Override
    public String getOAID(){
        return OAID;
    }

    @Override
    public void setOAID(String oaid){
        this.OAID = oaid;
    }

    @Override
    public String getDvi(){
        // Always yields six semicolons with the identifiers in the fourth, fifth and sixth slots;
        // e.g. GAID "g", AppSetID null and OAID "o" give ";;;g;;o;", and all nulls give ";;;;;;".
        StringBuilder dviResult = new StringBuilder();
        dviResult.append(";;;");
        if(GAID != null){
            dviResult.append(GAID);
        }
        dviResult.append(";");
        if(AppSetID != null){
            dviResult.append(AppSetID);
        }
        dviResult.append(";");
        if(OAID != null){
            dviResult.append(OAID);
        }
        dviResult.append(";");
        return dviResult.toString();
    }
}
