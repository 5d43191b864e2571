/*
 * Sets up the client side: key mappings are registered on the mod event bus, the config and
 * history stores are touched at client setup, and the ClientEvents handlers are attached to the
 * global Forge bus.
 */
package com.eltarex.client;

import com.eltarex.config.PanelConfig;
import com.eltarex.history.HistoryStore;

import net.minecraft.class_304;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class ClientInit {

    private ClientInit() {}

    public static void init(IEventBus modBus) {
        modBus.addListener(ClientInit::onRegisterKeys);
        modBus.addListener(ClientInit::onClientSetup);
        // Passing the class rather than an instance subscribes only its static event handler
        // methods.
        MinecraftForge.EVENT_BUS.register(ClientEvents.class);
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        for (class_304 mapping : KeyBindings.all()) event.register(mapping);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Initialise the config and history singletons during client setup.
        PanelConfig.get();
        HistoryStore.get();
    }
}
