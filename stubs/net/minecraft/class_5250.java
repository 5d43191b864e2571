// Stand-in for Minecraft's MutableText: a component with content and siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
  private final class_7417 content;
  private final List<class_2561> siblings = new ArrayList<>();

  public class_5250(class_7417 content) { this.content = content; }

  @Override
  public class_7417 method_10851() { return content; }

  @Override
  public List<class_2561> method_10855() { return siblings; }
}
