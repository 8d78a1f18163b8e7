// Stand-in for the server API: only the members that the plugin calls.
package com.destroystokyo.paper.profile;

import java.util.HashMap;
import java.util.Map;

public class PlayerProfile {
    private final Map<String, ProfileProperty> properties = new HashMap<>();

    public void setProperty(ProfileProperty property) {
        properties.put(property.name(), property);
    }

    public ProfileProperty getProperty(String name) {
        return properties.get(name);
    }

    public PlayerProfile copy() {
        PlayerProfile copy = new PlayerProfile();
        copy.properties.putAll(properties);
        return copy;
    }
}
