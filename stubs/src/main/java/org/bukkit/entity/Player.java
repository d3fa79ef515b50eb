// Stand-in for Bukkit's Player: a name, a UUID, an op flag and granted permissions behind
// hasPermission, and the chat messages received.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements OfflinePlayer, CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private final List<Component> messages = new ArrayList<>();
    private boolean op;

    public Player(String name) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Stand-in for a permission attachment: grants one permission node. */
    public void grantPermission(String permission) {
        permissions.add(permission);
    }

    /** An op holds every permission; anyone else only those granted. */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    /** Every chat message received so far, oldest first. */
    public List<Component> messages() {
        return messages;
    }
}
