/*
 * Client entry point. It registers the key bindings, loads the config and history, then hooks
 * Fabric's tick, HUD, message and connection events into ClientEvents. It finishes by registering
 * the nearest-player network receiver.
 */
package com.eltarex.client;

import com.eltarex.EltaRexMod;
import com.eltarex.config.PanelConfig;
import com.eltarex.history.HistoryStore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public final class EltaRexClient implements ClientModInitializer {
  @Override
  public void onInitializeClient() {
    // The bindings are registered before the tick handler that reads them is hooked up.
    KeyBindings.register();
    // Loaded up front at startup.
    PanelConfig.get();
    HistoryStore.get();

    ClientTickEvents.END_CLIENT_TICK.register(ClientEvents::onClientTick);
    HudRenderCallback.EVENT.register(ClientEvents::onHudRender);
    ClientReceiveMessageEvents.GAME.register(ClientEvents::onGameMessage);
    // The JOIN and DISCONNECT lambdas drop Fabric's arguments, and both lead to the same session
    // reset.
    ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ClientEvents.onJoin());
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientEvents.onDisconnect());
    ClientNetwork.registerReceiver();

    EltaRexMod.LOGGER.debug("Teleport Panel client initialized");
  }
}
