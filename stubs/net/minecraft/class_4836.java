// Stand-in for Minecraft's PiglinEntity, a type argument only.
package net.minecraft;

public class class_4836 {}
