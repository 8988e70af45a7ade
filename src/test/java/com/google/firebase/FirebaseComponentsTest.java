/*
 * Checks the user-agent string, the two ways a library version is made, and the daily heartbeat
 * rules, each through components built against the example's container.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;

import com.google.firebase.FirebaseComponentsExample.Container;
import com.google.firebase.l.f;
import com.google.firebase.o.h;
import com.google.firebase.o.i;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FirebaseComponentsTest {

    @Test
    public void userAgentJoinsNameAndVersionPairsWithSingleSpaces() {
        // Two fixed versions given in order, and a container with none.
        Container two = new Container(RuntimeEnvironment.getApplication(), List.of(h.a("x", "1"), h.a("y", "2.0")));
        Container none = new Container(RuntimeEnvironment.getApplication(), List.of());

        // The global registrar holds no versions here, so it adds nothing, not even a space.
        assertEquals("x/1 y/2.0", ((i) com.google.firebase.o.c_2.b().f().a(two)).a());
        assertEquals("", ((i) com.google.firebase.o.c_2.b().f().a(none)).a());
    }

    @Test
    public void libraryVersionsAreFixedOrTakenFromTheContext() {
        Container container = new Container(RuntimeEnvironment.getApplication(), List.of());

        com.google.firebase.o.f fixed = (com.google.firebase.o.f) h.a("x", "1").f().a(container);
        // This version's value is computed from the Context, here its package name.
        com.google.firebase.o.f extracted = (com.google.firebase.o.f) h.b("app", context -> context.getPackageName()).f().a(container);

        assertEquals("x/1", fixed.b() + "/" + fixed.c());
        assertEquals("app/net.quaranor.www.tradertrainer", extracted.b() + "/" + extracted.c());
    }

    @Test
    @Config(instrumentedPackages = "com.google.firebase.l")
    public void heartbeatsAreDueOncePerTagAndOnceGloballyEachDay() {
        f heartBeats = (f) com.google.firebase.l.d_2.b().f().a(new Container(RuntimeEnvironment.getApplication(), List.of()));

        // Nothing is recorded yet, so both tag "a" and the global record are due.
        assertEquals(f.a_2.COMBINED, heartBeats.a("a"));
        assertEquals(f.a_2.NONE, heartBeats.a("a"));
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        // At 12 hours the global record from hour 0 is under 24 hours old, so only the new tag "b"
        // is due.
        assertEquals(f.a_2.SDK, heartBeats.a("b"));
        ShadowSystemClock.advanceBy(Duration.ofHours(13));
        // At 25 hours the global record is 25 hours old, but "b", recorded at hour 12, is only 13
        // hours old.
        assertEquals(f.a_2.GLOBAL, heartBeats.a("b"));
        // "a" was last recorded at hour 0, while the global record was just renewed at hour 25.
        assertEquals(f.a_2.SDK, heartBeats.a("a"));
    }
}
