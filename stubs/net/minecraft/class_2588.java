// Stand-in for Minecraft's TranslatableTextContent: a translation key with its arguments,
// read through the stand-in language (class_1074).
package net.minecraft;

public final class class_2588 implements class_7417 {
  private final String key;
  private final Object[] args;

  public class_2588(String key, Object[] args) {
    this.key = key;
    this.args = args;
  }

  public String method_11022() { return key; }

  public Object[] method_11023() { return args; }

  @Override
  public String asString() {
    Object[] plain = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      plain[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
    }
    return class_1074.method_4662(key, plain);
  }
}
