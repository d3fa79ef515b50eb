// Stand-in for Bukkit's ServicesManager: registrations in the order made; registering and
// unregistering fire ServiceRegisterEvent and ServiceUnregisterEvent to the registered listeners.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.server.ServiceRegisterEvent;
import org.bukkit.event.server.ServiceUnregisterEvent;

public class ServicesManager {

    private final PluginManager pluginManager;
    private final List<RegisteredServiceProvider<?>> registrations = new ArrayList<>();

    public ServicesManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /** Unlike the real one, this stand-in takes no plug-in and no priority. */
    public <T> void register(Class<T> service, T provider) {
        RegisteredServiceProvider<T> registration = new RegisteredServiceProvider<>(service, provider);
        registrations.add(registration);
        pluginManager.callEvent(new ServiceRegisterEvent(registration));
    }

    public void unregister(Object provider) {
        for (RegisteredServiceProvider<?> registration : List.copyOf(registrations)) {
            if (registration.getProvider() == provider) {
                registrations.remove(registration);
                pluginManager.callEvent(new ServiceUnregisterEvent(registration));
            }
        }
    }

    /** The earliest registration still standing for that service, or null. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> registration : registrations) {
            if (registration.getService() == service) {
                return (RegisteredServiceProvider<T>) registration;
            }
        }
        return null;
    }
}
