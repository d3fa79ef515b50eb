// Stand-in for Bukkit's Player: a UUID from the name, an op flag behind hasPermission, and the
// chat messages received.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements OfflinePlayer, CommandSender {

    private final UUID uniqueId;
    private final List<Component> messages = new ArrayList<>();
    private boolean op;

    public Player(String name) {
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** An op holds every permission, anyone else none: ShopGUI's permissions default to op. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    /** Stand-in only: every chat message received so far, oldest first. */
    public List<Component> messages() {
        return messages;
    }
}
