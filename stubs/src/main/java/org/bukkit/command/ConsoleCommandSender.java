// Stand-in for the server console as a command sender: it holds every permission and keeps the
// messages it receives.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public class ConsoleCommandSender implements CommandSender {

    private final List<Component> messages = new ArrayList<>();

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    /** Stand-in only: every message received so far, oldest first. */
    public List<Component> messages() {
        return messages;
    }
}
