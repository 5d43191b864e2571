/*
 * Sends nearest-player requests from the client and decodes the last packet the server sent on
 * Alex's connection, checking the request id and status of each answer. The requests show a player
 * found, a request throttled, nobody in the same world and a request with an unsupported first
 * argument. A second test shows the throttle starting over after a disconnect and rejoin.
 */
package com.eltarex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eltarex.Game;
import com.eltarex.client.ClientNetwork;
import io.netty.buffer.Unpooled;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2540;
import org.junit.jupiter.api.Test;

/** Job 4: the server answers the client's nearest-player request over the mod's channel. */
class ServerAnswerTest extends Game {
  /** The last answer the server sent to the local player. */
  private static NearestResponseMessage lastAnswer() {
    List<byte[]> sent = game.server.player("Alex").field_13987.sent;
    // Wraps the last raw payload in a class_2540 buffer for decode, so it assumes the server's
    // last packet was this answer.
    return NearestResponseMessage.decode(new class_2540(Unpooled.wrappedBuffer(sent.get(sent.size() - 1))));
  }

  @Test
  void serverAnswersFoundLimitedNobodyAndUnsupported() {
    game.ticks(10);
    ClientNetwork.sendRequest(41);
    game.ticks(2);
    NearestResponseMessage found = lastAnswer();
    // Steve is found at distance 10, under the same id 41.
    assertEquals(List.of(41, NearestResponseMessage.STATUS_FOUND, "Steve", 10f),
        List.of(found.requestId(), found.status(), found.playerName(), found.distance()));

    // Only two ticks after 41, so the server throttles it.
    ClientNetwork.sendRequest(42);
    game.ticks(2);
    assertEquals(NearestResponseMessage.STATUS_LIMITED, lastAnswer().status());

    game.ticks(8);
    // With Steve and Kai in another world, nobody shares Alex's world. The answer is NONE, not
    // LIMITED, so ten ticks after 41 the throttle no longer applies.
    game.server.player("Steve").setWorld(game.server.world(class_1937.field_25180));
    game.server.player("Kai").setWorld(game.server.world(class_1937.field_25180));
    ClientNetwork.sendRequest(43);
    game.ticks(2);
    assertEquals(NearestResponseMessage.STATUS_NONE, lastAnswer().status());

    game.ticks(8);
    // Built by hand with 2 as the first argument rather than through ClientNetwork; the answer
    // keeps id 44.
    ClientPlayNetworking.send(EltaRexNetwork.REQUEST, EltaRexNetwork.encode(new NearestRequestMessage(2, 44)));
    game.ticks(2);
    assertEquals(List.of(44, NearestResponseMessage.STATUS_UNSUPPORTED),
        List.of(lastAnswer().requestId(), lastAnswer().status()));
    // Steve and Kai go back to their first world, since the game is shared with other tests.
    game.server.player("Steve").setWorld(game.server.world(class_1937.field_25179));
    game.server.player("Kai").setWorld(game.server.world(class_1937.field_25179));
  }

  @Test
  void throttleIsForgottenOnDisconnect() {
    game.ticks(10);
    ClientNetwork.sendRequest(51);
    game.ticks(2);
    game.disconnect();
    game.join("Alex");
    // Two ticks after 51 this would be throttled, yet after the rejoin it is FOUND.
    ClientNetwork.sendRequest(52);
    game.ticks(2);
    assertEquals(List.of(52, NearestResponseMessage.STATUS_FOUND),
        List.of(lastAnswer().requestId(), lastAnswer().status()));
  }
}
