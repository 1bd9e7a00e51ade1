// Stand-in for the Paper/Bukkit API, which no reachable registry serves; it holds only what MobScaler and the stand-in server call.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), YELLOW('e'), GRAY('7'), RED('c'), GREEN('a'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
