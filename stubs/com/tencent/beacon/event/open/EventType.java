// Stand-in for Beacon's event types.
package com.tencent.beacon.event.open;

public enum EventType {
    NORMAL,
    REALTIME
}
