package com.google.firebase.o;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

/** User agent publisher class. */
public class c_2 implements i {
  private final String registeredUserAgent;
  private final d_2 globalRegistrar;

  c_2(Set<f> libraryVersions, d_2 globalRegistrar) {
    // The registered libraries are joined once here; those from d_2 are read again on every a()
    // call.
    this.registeredUserAgent = toUserAgent(libraryVersions);
    this.globalRegistrar = globalRegistrar;
  }

  public static com.google.firebase.components.d_2<i> b() {
    com.google.firebase.components.d_2.b_2<i> builder = com.google.firebase.components.d_2.a(i.class);
    builder.b(q.i(f.class));
    builder.e(b_2.b());
    return builder.c();
  }

  // Creates the instance for the component factory.
  static i create(com.google.firebase.components.e container) {
    return new c_2(container.b(f.class), d_2.a());
  }

  /**
   * Joins each entry as b()/c() with single spaces between, e.g. "x"/"1" and "y"/"2" give "x/1
   * y/2". Order follows the set's iterator, and an empty set gives "".
   */
  private static String toUserAgent(Set<f> versions) {
    StringBuilder userAgent = new StringBuilder();
    for (Iterator<f> iterator = versions.iterator(); iterator.hasNext(); ) {
      f libraryVersion = iterator.next();
      userAgent.append(libraryVersion.b()).append('/').append(libraryVersion.c());
      // A space goes only between entries, so there is no trailing space.
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }

  @Override
  public String a() {
    // When there are libraries to add to the user agent string, add a space and then append the
    // enumerated libraries separated by spaces to the user agent string, and return that
    // concatenation. Otherwise, simply return the standard user agent string.
    return globalRegistrar.b().isEmpty()
        ? this.registeredUserAgent
        : this.registeredUserAgent + ' ' + toUserAgent(globalRegistrar.b());
  }
}
