// Stand-in for Tencent DataTong's parameter provider interface (the members DTParamProvider answers).
package com.tencent.qqlive.module.videoreport.dtreport.api;

import java.util.Map;

public interface IDTParamProvider {
    String getWxOpenID();
    String getWxUnionID();
    String getOaid();
    String getQQOpenID();
    String getWbOpenID();
    String getGuid();
    String getActiveInfo();
    String getSIMType();
    String getAccountID();
    String getQQ();
    String getAdCode();
    String getTid();
    String getMainLogin();
    String getCallScheme();
    String getOmgbzid();
    String getCallFrom();
    String getFactoryChannelId();
    String getModifyChannelId();
    int getStartType();
    void setNonRealtimePublicDynamicParams(Map<String, Object> params);
    void setRealtimePublicDynamicParams(Map<String, Object> params);
    void setEventDynamicParams(String eventName, Map<String, Object> params);
    boolean isColdStart();
}
