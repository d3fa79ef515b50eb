// Stand-in for Bukkit's ServiceRegisterEvent, fired by the services manager.
package org.bukkit.event.server;

import org.bukkit.plugin.RegisteredServiceProvider;

public class ServiceRegisterEvent extends ServiceEvent {

    public ServiceRegisterEvent(RegisteredServiceProvider<?> provider) {
        super(provider);
    }
}
