package net.dorrara.mediatagsdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Класс, описывающий состояние приложения при событии View
 */
public class MediatagEvent {
    int idc; // идентификатор канала, видео (опционально)
    ContactTypes type; // тип контакта (live | vod | catch up)
    ViewTypes view; // тип вью (stop | start | heartbeat)
    String idlc; // метка варианта
    long fts; // унифицированное время UNIX_TIMESTAMP(CURRENT_TIMESTAMP)
    int ver; // версия adblock
    String media; // название плеера
    String urlc; // название канала

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setIdc(int idc) {
        this.idc = idc;
    }

    public void setMedia(String media) {
        try {
            // If encoding fails, media becomes null and is left out of the request.
            this.media = URLEncoder.encode(media, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            this.media = null;
        }
    }

    public void setIdlc(String idlc) {
        this.idlc = idlc;
    }

    public void setUrlc(String urlc) {
        try {
            this.urlc = URLEncoder.encode(urlc, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            this.urlc = null;
        }
    }

    public void setFts(long fts) {
        this.fts = fts;
    }

    public void setView(ViewTypes view) {
        this.view = view;
    }

    /**
     * Unlike the setters, media and urlc are stored without URL encoding. A null fts throws when
     * it is unboxed.
     */
    public MediatagEvent(ContactTypes type, ViewTypes view, int idc, String idlc, Long fts, int ver, String media, String urlc)
    {
        this.idc = idc;
        this.idlc = idlc;
        this.type = type;
        this.view = view;
        this.fts = fts;
        this.ver = ver;
        this.media = media;
        this.urlc = urlc;
    }

    /**
     * idc, fts and ver start at 0, which is not negative, so they are still sent as "&idc=0",
     * "&fts=0" and "&ver=0".
     */
    public MediatagEvent(ContactTypes type)
    {
        idc = 0;
        this.type = type;
        view = null;
        idlc = null;
        fts = 0;
        ver = 0;
        media = null;
        urlc = null;
    }

    /**
     * Тип контакта.
     * Включает в себя тип ресурса (канал/плейлист) и просмотра (live/vod)
     */
    public enum ContactTypes{
        /**
         * The ordinal is sent as "type" (UNDEFINED 0, LIVE 1, …), so reordering or inserting
         * constants changes the values sent.
         */
        UNDEFINED,
        LIVE,
        VOD,
        CATCH_UP,
        TEXT,
        POST_SOCIAL_NETWORK,
        LIVE_AUDIO, // аудио трансляция
        AUDIO_ON_DEMAND // аудио по запросу
    }

    /**
     * Тип действия (запрос)
     * start - начало просмотра ресурса
     * stop - конец просмотра ресурса
     * heartbeat - проверка того, что идет просмотр ресурса.
     * pause - пауза воспроизведения.
     */
    public enum ViewTypes {
        /**
         * The ordinal is sent as "view" (STOP 0, START 1, HEARTBEAT 2, PAUSE 3), so the order must
         * stay fixed.
         */
        STOP,
        START,
        HEARTBEAT,
        PAUSE,
    }

    /**
     * Builds the query fragment appended after the static request part, each key prefixed with
     * "&". type and view are sent as enum ordinals. A negative idc, fts or ver drops that key, and
     * a null idlc, view, urlc or media drops it too. type must not be null.
     */
    String getStringValue() {
        return "&type=" + type.ordinal() +
                (idc >= 0 ? "&idc="+idc : "") +
                (idlc != null ? "&idlc="+idlc : "") +
                (view != null ? "&view="+view.ordinal() : "") +
                (fts >= 0 ? "&fts="+fts : "") +
                (ver >= 0 ? "&ver="+ver : "") +
                (urlc != null ? "&urlc="+urlc : "") +
                (media != null ? "&media="+media : "");
    }
}
