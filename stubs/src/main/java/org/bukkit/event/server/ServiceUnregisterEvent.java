// Stand-in for Bukkit's ServiceUnregisterEvent, fired by the services manager.
package org.bukkit.event.server;

import org.bukkit.plugin.RegisteredServiceProvider;

public class ServiceUnregisterEvent extends ServiceEvent {

    public ServiceUnregisterEvent(RegisteredServiceProvider<?> provider) {
        super(provider);
    }
}
