// Stand-in for Bukkit's OfflinePlayer: the account key that Vault's Economy is asked about.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();
}
