/*
 * Builds the user-agent and heartbeat components by hand through their factories, handing them a
 * small container in place of Firebase's runtime, and prints the agent string and each tag's
 * heartbeat answer.
 */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.components.d_2;
import com.google.firebase.components.e;
import com.google.firebase.l.f;
import com.google.firebase.o.h;
import com.google.firebase.o.i;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the part of Firebase's component runtime that the app's own components need, and prints
 * what they answer. Not a test: run it with
 * mvn test -Dtest=FirebaseComponentsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseComponentsExample {

    /** Serves the app's Context, and the library versions that the version components make. */
    static final class Container implements e {
        private final Context context;
        private final List<d_2<?>> versions;

        Container(Context context, List<d_2<?>> versions) {
            this.context = context;
            this.versions = versions;
        }

        /**
         * Every single-object request is answered with the app's Context; Class.cast throws
         * ClassCastException for any type the Context is not.
         */
        @Override
        public <T> T a(Class<T> anInterface) {
            return anInterface.cast(context);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Set<T> b(Class<T> anInterface) {
            // Only the library-version type gets a set; every other set request gets an empty one.
            if (anInterface != com.google.firebase.o.f.class) {
                return Collections.emptySet();
            }
            // A LinkedHashSet keeps the order of the versions list, the order the user-agent test
            // expects in "x/1 y/2.0".
            Set<T> made = new LinkedHashSet<>();
            for (d_2<?> version : versions) {
                // Each call runs every version component's factory again with this container, so a
                // version taken from the Context is read at that point.
                made.add((T) version.f().a(this));
            }
            return made;
        }
    }

    @Test
    public void run() {
        Container container = new Container(RuntimeEnvironment.getApplication(), List.of(
                h.a("tradertrainer", "1.0"),
                h.b("android-target-sdk", context -> String.valueOf(context.getApplicationInfo().targetSdkVersion))));

        i userAgent = (i) com.google.firebase.o.c_2.b().f().a(container);
        f heartBeats = (f) com.google.firebase.l.d_2.b().f().a(container);

        System.out.println("User agent: " + userAgent.a());
        // Each tag is asked twice in a row; the heartbeat test expects the second ask on the same
        // day to answer NONE.
        for (String tag : new String[] {"fire-analytics", "fire-analytics", "fire-ads", "fire-ads"}) {
            System.out.println("Heartbeat " + tag + ": " + heartBeats.a(tag));
        }
    }
}
