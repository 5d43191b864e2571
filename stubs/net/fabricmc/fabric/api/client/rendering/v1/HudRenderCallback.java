// Stand-in for Fabric API's HudRenderCallback.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

@FunctionalInterface
public interface HudRenderCallback {
  Event<HudRenderCallback> EVENT =
      new Event<>(listeners -> (context, delta) -> listeners.forEach(l -> l.onHudRender(context, delta)));

  void onHudRender(class_332 drawContext, float tickDelta);
}
