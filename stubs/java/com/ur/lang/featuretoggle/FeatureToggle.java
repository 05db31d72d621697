// Stand-in for the host program (PolyScope): the set of switched-on features.
package com.ur.lang.featuretoggle;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FeatureToggle {
    private static final Set<String> ACTIVE = ConcurrentHashMap.newKeySet();

    private FeatureToggle() {
    }

    public static void activateFeature(String name) {
        ACTIVE.add(name);
    }

    public static void deactivateFeature(String name) {
        ACTIVE.remove(name);
    }

    public static boolean isActive(String name) {
        return ACTIVE.contains(name);
    }
}
