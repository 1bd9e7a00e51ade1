// Stand-in for the Paper/Bukkit API, which no reachable registry serves; it holds only what MobScaler and the stand-in server call.
package org.bukkit.attribute;

/** An interface since Paper 1.21.3; SCALE is the only attribute MobScaler uses. */
public interface Attribute {
    Attribute SCALE = new Attribute() {
    };
}
