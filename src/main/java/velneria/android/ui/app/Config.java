package velneria.android.ui.app;

import javax.annotation.Nonnull;
import javax.inject.Singleton;

@Singleton
public final class Config {

    /**
     * Only these three values are meaningful. With any other uiType, isTabletView returns false.
     */
    public static final int UI_TABLET = 0;
    public static final int UI_PHONE = 1;
    public static final int UI_AUTO = 2;

    public static final int API_VERSION = 1;

    /**
     * With API_VERSION = 1 this gives "v1".
     */
    public @Nonnull static final String API_VERSION_STRING = "v" + API_VERSION;

    private final boolean isMock;

    private final int uiType;

    /**
     * This field is not final because it is set after construction. It starts as false, so in
     * UI_AUTO mode isTabletView is false until setReallyTablet is called.
     */
    private boolean isReallyTablet;

    /**
     * @return true, если включён mock-режим.
     */
    public boolean isMock() {
        return isMock;
    }

    /**
     * @return Возвращает тип UI приложения, см UI_TABLET, UI_PHONE и UI_AUTO.
     */
    public int getUiType() {
        return uiType;
    }

    /**
     * Планшетный вид используется в режиме UI_TABLET, а в режиме UI_AUTO — если устройство действительно планшет.
     */
    public boolean isTabletView() {
        return (uiType == UI_AUTO && isReallyTablet) || (uiType == UI_TABLET);
    }

    /**
     * Устанавливаем является ли это устройство планшетом.
     */
    public void setReallyTablet(boolean reallyTablet) {
        isReallyTablet = reallyTablet;
    }

    public Config(int uiType, boolean isMock) {
        this.uiType = uiType;
        this.isMock = isMock;
    }

    /**
     * Билдер конфигурационного объекта.
     */
    public static class Builder {

        public boolean mock = false;

        /**
         * A default builder yields UI_AUTO and non-mock mode.
         */
        public int uiType = UI_AUTO;

        public Builder setMock(boolean mock) {
            this.mock = mock;
            return this;
        }

        public Builder setUiType(int uiType) {
            this.uiType = uiType;
            return this;
        }

        public Config build() { return new Config(uiType, mock); }

    }

}
