// Stand-in for Beacon's event: code, params, success flag and type.
package com.tencent.beacon.event.open;

import java.util.LinkedHashMap;
import java.util.Map;

public class BeaconEvent {
    public final String code;
    public final Map<String, String> params;
    public final boolean succeed;
    public final EventType type;

    private BeaconEvent(Builder b) {
        code = b.code;
        params = b.params;
        succeed = b.succeed;
        type = b.type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String code = "";
        private final Map<String, String> params = new LinkedHashMap<>();
        private boolean succeed = true;
        private EventType type = EventType.NORMAL;

        public Builder withCode(String code) { this.code = code; return this; }

        public Builder withParams(Map<?, ?> p) {
            if (p != null) {
                for (Map.Entry<?, ?> e : p.entrySet()) {
                    params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            return this;
        }

        public Builder withIsSucceed(boolean succeed) { this.succeed = succeed; return this; }
        public Builder withType(EventType type) { this.type = type; return this; }

        public BeaconEvent build() {
            return new BeaconEvent(this);
        }
    }
}
