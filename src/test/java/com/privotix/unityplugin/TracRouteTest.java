/*
 * Runs TracRoute against loopback addresses and a host that never resolves, reading its output
 * through GameHost's Unity message list: one message per hop, then a finish message. Hops are
 * reported asynchronously, so each test waits on the main looper before it checks anything.
 */
package com.privotix.unityplugin;

import com.privotix.unityplugin.example.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The traceroute with the real ping, on this machine only. */
@RunWith(RobolectricTestRunner.class)
public class TracRouteTest {

    /**
     * The Unity target object is set before the trace starts, so every message begins with
     * "Trace.".
     */
    private static TracRoute start(String host, int maxTtl) {
        TracRoute tracRoute = new TracRoute();
        tracRoute.UnityMessageObj = "Trace";
        tracRoute.StartTrac(host, maxTtl);
        return tracRoute;
    }

    @Test
    public void traceToLoopbackSendsHopsThenFinishes() {
        TracRoute tracRoute = start("127.0.0.1", 2);
        assertTrue(GameHost.idleUntil(() -> GameHost.unityMessages().contains("Trace.OnTraceFinished()")));
        List<String> sent = GameHost.unityMessages();
        // With maxTtl 2 and the target reached, the trace sends two hop lines and one finish
        // message, three in all.
        assertEquals(3, sent.size());
        // The first hop carries exactly three round-trip times, each formatted as a number
        // followed by "ms".
        assertTrue(sent.get(0), sent.get(0).matches("Trace\\.OnTraceRtInfo\\(1 127\\.0\\.0\\.1( [0-9.]+ms){3}\\)"));
        assertTrue(sent.get(1), sent.get(1).startsWith("Trace.OnTraceRtInfo(2 127.0.0.1 "));

        // A second trace on the same instance starts again at hop 1. Its hops never match the
        // target (an IPv6 reply line parses to no address), so it ends at maxTtl.
        tracRoute.StartTrac("::1", 2);
        assertTrue(GameHost.idleUntil(() -> GameHost.unityMessages().size() == 6));
        sent = GameHost.unityMessages();
        assertTrue(sent.get(3), sent.get(3).startsWith("Trace.OnTraceRtInfo(1 "));
        assertTrue(sent.get(4), sent.get(4).startsWith("Trace.OnTraceRtInfo(2 "));
        assertEquals("Trace.OnTraceFinished()", sent.get(5));
    }

    @Test
    public void unknownHostSendsTheExceptionAndFinishes() {
        // The .invalid domain never resolves, so the trace reports the exception as its first
        // message and still sends the finish message.
        start("no-such-host.invalid", 3);
        assertTrue(GameHost.idleUntil(() -> GameHost.unityMessages().contains("Trace.OnTraceFinished()")));
        assertEquals("Trace.OnTraceRtInfo(Exception: java.lang.IllegalArgumentException)", GameHost.unityMessages().get(0));
    }

    @Test
    public void stopRightAfterStartChainsNoFurtherHop() {
        // Stopping right after the start allows at most the hop already in flight. No finish
        // message may follow.
        start("127.0.0.1", 2).StopTrac(true);
        // The condition only turns true after six seconds of wall time, so idleUntil keeps running
        // the looper until then, well inside its 20-second cap.
        long end = System.currentTimeMillis() + 6000;
        GameHost.idleUntil(() -> System.currentTimeMillis() > end);
        List<String> sent = GameHost.unityMessages();
        assertTrue(sent.toString(), sent.size() <= 1);
        assertFalse(sent.contains("Trace.OnTraceFinished()"));
    }
}
