// Stand-in for Bukkit's Command, handed to executors and tab completers.
package org.bukkit.command;

public class Command {
}
