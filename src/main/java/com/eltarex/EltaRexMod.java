/*
 * Mod entry point: when the Fabric loader calls onInitialize, it registers server networking
 * through EltaRexNetwork first, then the ServerNearest event hooks.
 */
package com.eltarex;

import com.mojang.logging.LogUtils;
import com.eltarex.network.EltaRexNetwork;
import com.eltarex.server.ServerNearest;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;

public class EltaRexMod implements ModInitializer {
	public static final String MOD_ID = "eltarex";
	public static final Logger LOGGER = LogUtils.getLogger();

	@Override
	public void onInitialize() {
		EltaRexNetwork.registerServer();
		ServerNearest.registerEvents();
	}
}
