// Stand-in for the ADX ad network's SDK (an ad service, not served): the configuration that
// ADXSdk.initialize takes.
package com.adxcorp.ads;

public class ADXConfiguration {
    public enum GdprType { POPUP_LOCATION }

    private final String appId;
    private final GdprType gdprType;

    private ADXConfiguration(String appId, GdprType gdprType) {
        this.appId = appId;
        this.gdprType = gdprType;
    }

    public static class Builder {
        private String appId;
        private GdprType gdprType;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setGdprType(GdprType gdprType) {
            this.gdprType = gdprType;
            return this;
        }

        public ADXConfiguration build() {
            return new ADXConfiguration(appId, gdprType);
        }
    }
}
