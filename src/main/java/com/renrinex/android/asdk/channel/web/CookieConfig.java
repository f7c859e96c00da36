package com.renrinex.android.asdk.channel.web;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class CookieConfig {
    public static final CookieSerializerProvider Companion = new CookieSerializerProvider();
    /**
     * Array order must match the property order names, extras, enabled. The boolean slot is null.
     */
    public static final KSerializer[] $childSerializers;
    public final List<String> names;
    public final Map<String, String> extras;
    public final boolean enabled;

    static {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        $childSerializers = new KSerializer[]{new ArrayListSerializer<>(stringSerializer),
                new LinkedHashMapSerializer<>(stringSerializer, stringSerializer), null};
    }

    // Each bit of seenMask marks a property that was present; absent ones take their defaults.
    public CookieConfig(int seenMask, List<String> names, Map<String, String> extras, boolean enabled) {
        // Bit 1 is names. Without it the list from CollectionsKt.emptyList() is used.
        this.names = (seenMask & 1) == 0 ? CollectionsKt.emptyList() : names;
        // Bit 2 is extras. Without it the map from MapsKt.emptyMap() is used.
        if ((seenMask & 2) == 0) {
            this.extras = MapsKt.emptyMap();
        } else {
            this.extras = extras;
        }
        // Bit 4 is enabled, which defaults to false. Example: seenMask 5 takes names and enabled
        // from the arguments and defaults extras. Higher bits are ignored.
        if ((seenMask & 4) == 0) {
            this.enabled = false;
        } else {
            this.enabled = enabled;
        }
    }
}
