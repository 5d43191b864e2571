// Stand-in for Minecraft's SoundManager: keeps each sound played, so a test can see it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
  public final List<class_1113> played = new ArrayList<>();

  /**
   * Nothing is heard here, while the game's SoundManager starts the sound.
   */
  public void method_4873(class_1113 sound) { played.add(sound); }
}
