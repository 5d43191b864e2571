// Stand-in for Fabric API's KeyBindingHelper: mod key bindings join the game's options when
// these are made, so they must be registered before.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_310;

public final class KeyBindingHelper {
  public static final List<class_304> MOD_KEYS = new ArrayList<>();

  private KeyBindingHelper() {}

  public static class_304 registerKeyBinding(class_304 binding) {
    if (class_310.method_1551() != null && class_310.method_1551().field_1690 != null) {
      throw new IllegalStateException("GameOptions has already been initialised");
    }
    for (class_304 existing : MOD_KEYS) {
      if (existing == binding || existing.method_1431().equals(binding.method_1431())) {
        throw new IllegalArgumentException("Attempted to register a key binding twice: " + binding.method_1431());
      }
    }
    MOD_KEYS.add(binding);
    return binding;
  }
}
