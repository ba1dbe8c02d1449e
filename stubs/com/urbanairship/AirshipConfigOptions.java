package com.urbanairship;

/**
 * Stand-in for Urban Airship's AirshipConfigOptions and its Builder: the app's push settings. The
 * stand-in registers with no push service, so it keeps none of them.
 */
public final class AirshipConfigOptions {

    private AirshipConfigOptions() {
    }

    public static final class Builder {

        public Builder setInProduction(boolean inProduction) {
            return this;
        }

        public Builder setProductionLogLevel(int logLevel) {
            return this;
        }

        public Builder setProductionAppKey(String appKey) {
            return this;
        }

        public Builder setProductionAppSecret(String appSecret) {
            return this;
        }

        public Builder setGcmSender(String gcmSender) {
            return this;
        }

        public Builder setNotificationIcon(int iconResId) {
            return this;
        }

        public Builder setNotificationAccentColor(int color) {
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions();
        }
    }
}
