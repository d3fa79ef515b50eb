// Stand-in for Vault's Economy together with an economy plug-in that provides it: balances kept in
// memory per player UUID, a withdrawal beyond the balance refused. register and unregister add it
// to and remove it from the server's services manager, and it is enabled while registered.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class Economy {

    private final Map<UUID, Double> balances = new HashMap<>();
    private boolean enabled;

    /** Stand-in only: enables the provider and registers it as the server's Economy. */
    public void register() {
        enabled = true;
        Bukkit.getServicesManager().register(Economy.class, this);
    }

    /** Stand-in only: disables the provider and removes its registration. */
    public void unregister() {
        enabled = false;
        Bukkit.getServicesManager().unregister(this);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return "MemoryEconomy";
    }

    public String format(double amount) {
        return String.format(Locale.US, "%.2f coins", amount);
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount > balance) {
            return new EconomyResponse(0D, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player) + amount;
        balances.put(player.getUniqueId(), balance);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }
}
