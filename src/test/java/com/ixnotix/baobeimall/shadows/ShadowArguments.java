package com.ixnotix.baobeimall.shadows;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The JS host's maps are native; on the JVM they are JavaOnlyMaps. */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        // Each call gets a fresh map, so a test can read back what the app put into an event
        // payload.
        return new JavaOnlyMap();
    }
}
