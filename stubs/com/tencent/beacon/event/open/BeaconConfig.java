// Stand-in for Beacon's start config: the HTTP adapter events are uploaded through.
package com.tencent.beacon.event.open;

import com.tencent.beacon.base.net.adapter.AbstractNetAdapter;

public class BeaconConfig {
    public final AbstractNetAdapter httpAdapter;
    public final String uploadHost;

    private BeaconConfig(Builder b) {
        httpAdapter = b.httpAdapter;
        uploadHost = b.uploadHost;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AbstractNetAdapter httpAdapter;
        private String uploadHost;

        /**
         * This setter, setModel and pagePathEnable ignore their argument in this stub, unlike
         * Beacon's builder, which applies them.
         */
        public Builder setIsSocketMode(boolean b) { return this; }
        public Builder setHttpAdapter(AbstractNetAdapter adapter) { httpAdapter = adapter; return this; }
        public Builder setUploadHost(String host) { uploadHost = host; return this; }
        public Builder setModel(String model) { return this; }
        public Builder pagePathEnable(boolean b) { return this; }

        public BeaconConfig build() {
            return new BeaconConfig(this);
        }
    }
}
