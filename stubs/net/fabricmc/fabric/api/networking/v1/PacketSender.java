// Stand-in for Fabric API's PacketSender, which the mod never uses.
package net.fabricmc.fabric.api.networking.v1;

/**
 * This PacketSender has no methods, while Fabric API's PacketSender can send packets.
 */
public interface PacketSender {
}
