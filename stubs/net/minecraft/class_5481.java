// Stand-in for Minecraft's OrderedText: one wrapped line, made and read only by class_327.
package net.minecraft;

public interface class_5481 {
}
