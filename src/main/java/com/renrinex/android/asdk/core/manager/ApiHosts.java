/*
 * Builds static host-name lists once, when the class loads; asdkHosts and asdkHostsAlt hold the
 * same two API hosts, and reportHosts holds two event hosts.
 */
package com.renrinex.android.asdk.core.manager;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ApiHosts {

    public static final List<String> reportHosts;
    public static final List<String> asdkHostsAlt;
    public static final List<String> asdkHosts;

    static {
        asdkHosts = CollectionsKt.listOf(new String[]{"api.sdkhost.example", "api.sdkmirror.example"});
        // This is a separate mutable list, so changes made to it leave the read-only asdkHosts
        // untouched.
        asdkHostsAlt = CollectionsKt.mutableListOf(new String[]{"api.sdkhost.example", "api.sdkmirror.example"});

        reportHosts = CollectionsKt.mutableListOf(new String[]{"events.sdkhost.example", "events.sdkmirror.example"});

        CollectionsKt.listOf("api-staging.sdkhost.example");

        CollectionsKt.mutableListOf(new String[]{"api-staging.sdkhost.example"});
        CollectionsKt.mutableListOf(new String[]{"settings.configsource.example"});
    }
}
