// Stand-in for the server API: only the members that the plugin calls.
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value, String signature) {
}
