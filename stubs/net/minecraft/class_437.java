// Stand-in for Minecraft's Screen: its size and font, its lifecycle and its input hooks, which
// do nothing by default but for Esc closing the screen.
package net.minecraft;

/**
 * Unlike the game's screen, key presses handle only Esc, with no focus or Tab navigation, and
 * resizing reruns init without clearing children; render draws nothing.
 */
public abstract class class_437 {
  public final class_2561 field_22785;
  public int field_22789;
  public int field_22790;
  protected class_327 field_22793;
  private class_310 client;

  protected class_437(class_2561 title) { this.field_22785 = title; }

  public final void method_25423(class_310 client, int width, int height) {
    this.client = client;
    this.field_22793 = client.field_1772;
    this.field_22789 = width;
    this.field_22790 = height;
    method_25426();
  }

  protected void method_25426() {}

  public void method_25393() {}

  public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}

  public void method_25432() {}

  public void method_25419() { client.method_1507(null); }

  public boolean method_25421() { return true; }

  public boolean method_25422() { return true; }

  public void method_25410(class_310 client, int width, int height) {
    this.field_22789 = width;
    this.field_22790 = height;
    method_25426();
  }

  public boolean method_25402(double mouseX, double mouseY, int button) { return false; }

  public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

  public boolean method_25406(double mouseX, double mouseY, int button) { return false; }

  public boolean method_25401(double mouseX, double mouseY, double amount) { return false; }

  public boolean method_25404(int keyCode, int scanCode, int modifiers) {
    if (keyCode == 256 && method_25422()) {
      method_25419();
      return true;
    }
    return false;
  }

  public boolean method_16803(int keyCode, int scanCode, int modifiers) { return false; }

  public boolean method_25400(char chr, int modifiers) { return false; }
}
