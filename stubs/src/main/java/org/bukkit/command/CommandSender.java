// Stand-in for Bukkit's CommandSender: a player or the console, who receives chat messages.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    boolean hasPermission(String name);
}
