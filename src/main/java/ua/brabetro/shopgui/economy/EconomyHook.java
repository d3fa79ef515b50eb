/*
 * Wraps the Vault Economy provider found through Bukkit's services manager and keeps it in a
 * volatile field that refresh re-reads. Each money method copies that field into a local once, so
 * the enabled check and the provider call use the same instance even if a refresh runs in between.
 * With no enabled provider, reads return 0 or false and writes return a FAILURE response instead
 * of throwing. ensureHooked retries the lookup lazily, and the service event handlers re-resolve
 * whenever an Economy registration changes. format falls back to a fixed US dollar pattern.
 */
package ua.brabetro.shopgui.economy;

import java.util.Locale;
import java.util.Objects;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.server.ServiceRegisterEvent;
import org.bukkit.event.server.ServiceUnregisterEvent;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class EconomyHook {

    private final Logger logger;
    /**
     * Null until refresh finds a registration; volatile so a provider set by refresh on one thread
     * is visible to readers on others.
     */
    private volatile Economy economy;

    public EconomyHook(Logger logger) {
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    /**
     * Overwrites the cache with whatever is registered now, possibly null, so calling it after the
     * provider goes away also clears the cache; returns whether the result is enabled.
     */
    public boolean refresh() {
        RegisteredServiceProvider<Economy> registration =
                Bukkit.getServicesManager().getRegistration(Economy.class);
        this.economy = registration != null ? registration.getProvider() : null;
        return isAvailable();
    }

    /**
     * Queries the services manager only when the cached provider is missing or disabled.
     */
    public boolean ensureHooked() {
        if (isAvailable()) {
            return true;
        }
        return refresh();
    }

    public void onServiceRegister(ServiceRegisterEvent event) {
        // Registrations of other service types are ignored; the info line runs only when refresh
        // found an enabled provider, so economy is non-null there.
        if (event.getProvider().getService() == Economy.class && refresh()) {
            logger.info("Hooked Vault Economy provider: " + economy.getName());
        }
    }

    public void onServiceUnregister(ServiceUnregisterEvent event) {
        if (event.getProvider().getService() == Economy.class) {
            // Re-resolves instead of clearing, because another Economy registration may still
            // exist and would take over.
            refresh();
            if (!isAvailable()) {
                logger.warning("Vault Economy provider unregistered; waiting for a replacement provider.");
            }
        }
    }

    public boolean isAvailable() {
        Economy current = economy;
        return current != null && current.isEnabled();
    }

    public double getBalance(OfflinePlayer player) {
        Economy current = economy;
        // A missing provider reads as balance 0, which callers cannot tell apart from an empty
        // account.
        return current != null && current.isEnabled() ? current.getBalance(player) : 0D;
    }

    public boolean has(OfflinePlayer player, double amount) {
        Economy current = economy;
        // Zero, negative, NaN and infinite amounts give false without consulting the provider.
        return current != null && current.isEnabled()
                && Double.isFinite(amount) && amount > 0D
                && current.has(player, amount);
    }

    public EconomyResponse withdraw(OfflinePlayer player, double amount) {
        Economy current = economy;
        if (current == null || !current.isEnabled()) {
            // Synthetic FAILURE with zero amount and balance, so callers can treat it like a
            // refusal from the provider.
            return new EconomyResponse(0D, 0D, EconomyResponse.ResponseType.FAILURE,
                    "Economy provider unavailable");
        }
        if (!Double.isFinite(amount) || amount <= 0D) {
            // Invalid amounts are never passed to the provider; the reply still reports the
            // current balance.
            return new EconomyResponse(0D, current.getBalance(player), EconomyResponse.ResponseType.FAILURE,
                    "Invalid withdrawal amount");
        }
        return current.withdrawPlayer(player, amount);
    }

    /**
     * Same two guards as withdraw, in the same order.
     */
    public EconomyResponse deposit(OfflinePlayer player, double amount) {
        Economy current = economy;
        if (current == null || !current.isEnabled()) {
            return new EconomyResponse(0D, 0D, EconomyResponse.ResponseType.FAILURE,
                    "Economy provider unavailable");
        }
        if (!Double.isFinite(amount) || amount <= 0D) {
            return new EconomyResponse(0D, current.getBalance(player), EconomyResponse.ResponseType.FAILURE,
                    "Invalid deposit amount");
        }
        return current.depositPlayer(player, amount);
    }

    public String format(double amount) {
        Economy current = economy;
        if (current != null && current.isEnabled()) {
            String formatted = current.format(amount);
            // A null or blank provider result falls through to the fallback, e.g. 3.5 gives
            // "$3.50".
            if (formatted != null && !formatted.isBlank()) {
                return formatted;
            }
        }
        return String.format(Locale.US, "$%.2f", amount);
    }
}
