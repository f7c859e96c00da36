// Stand-in for Beacon's report result.
package com.tencent.beacon.event.open;

public class EventResult {
    public final int errorCode;
    public final long eventID;
    public final String errMsg;

    public EventResult(int errorCode, long eventID, String errMsg) {
        this.errorCode = errorCode;
        this.eventID = eventID;
        this.errMsg = errMsg;
    }
}
