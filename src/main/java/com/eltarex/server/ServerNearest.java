package com.eltarex.server;

import com.eltarex.EltaRexMod;
import com.eltarex.network.NearestResponseMessage;
import com.eltarex.network.EltaRexNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_3222;

/**
 * Answers a client's nearest-player request: finds the closest other player
 * in the asker's world and replies over the play channel, at most once per
 * interval for each player.
 */
public final class ServerNearest {
    /** Shortest gap between two answered requests from one player. */
    private static final long MIN_INTERVAL_MS = 400L;

    /**
     * Time of the last answered request per player. Refused requests do not refresh it, so
     * repeated early requests never extend the wait. Entries are removed on disconnect.
     */
    private static final Map<UUID, Long> LAST_REQUEST = new HashMap<>();

    private ServerNearest() {}

    public static void registerEvents() {
        // Drops the throttle entry on disconnect, so the map holds only connected players and a
        // player who rejoins is not throttled.
        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> LAST_REQUEST.remove(handler.field_14140.method_5667()));
    }

    /**
     * Always replies, except to a player who is gone. The status code tells the client why an
     * answer is empty, and requestId is echoed so the client can match the reply to its request.
     */
    public static void handle(class_3222 asker, int protocol, int requestId) {
        // A player who has already left gets no answer.
        if (asker.field_13987 == null || asker.method_31481()) return;
        if (protocol != EltaRexNetwork.PROTOCOL) {
            // Answer rather than drop a request in an unknown protocol.
            reply(asker, NearestResponseMessage.empty(requestId, NearestResponseMessage.STATUS_UNSUPPORTED));
            return;
        }

        // The timestamp is recorded before the search runs, so even a request that finds nobody
        // counts toward the interval.
        long now = class_156.method_658();
        Long last = LAST_REQUEST.get(asker.method_5667());
        if (last != null && now - last < MIN_INTERVAL_MS) {
            // Asked again too soon.
            reply(asker, NearestResponseMessage.empty(requestId, NearestResponseMessage.STATUS_LIMITED));
            return;
        }

        LAST_REQUEST.put(asker.method_5667(), now);

        class_3222 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_3222 other : asker.field_13995.method_3760().method_14571()) {
            // Only players in the asker's own world qualify. Distances across worlds have no
            // meaning.
            if (other == asker || other.method_31481() || other.method_37908() != asker.method_37908()) continue;
            double distance = asker.method_5858(other);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = other;
            }
        }

        if (best == null) {
            // Nobody else in the asker's world.
            reply(asker, NearestResponseMessage.empty(requestId, NearestResponseMessage.STATUS_NONE));
        } else {
            reply(asker,
                NearestResponseMessage.found(
                    requestId, best.method_5667(), best.method_7334().getName(), (float) Math.sqrt(bestDistance)));
        }
    }

    private static void reply(class_3222 asker, NearestResponseMessage message) {
        // A failed send is logged at debug level and swallowed, so a broken connection cannot make
        // the request handler throw.
        try {
            ServerPlayNetworking.send(asker, EltaRexNetwork.RESPONSE, EltaRexNetwork.encodeResponse(message));
        } catch (RuntimeException e) {
            EltaRexMod.LOGGER.debug("Could not answer a nearest-player request", e);
        }
    }
}
