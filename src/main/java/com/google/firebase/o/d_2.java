package com.google.firebase.o;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The global registrar of library versions, one per process. */
public class d_2 {
  private static final d_2 INSTANCE = new d_2();

  private final Set<f> libraryVersions = new HashSet<>();

  d_2() {}

  public static d_2 a() {
    return INSTANCE;
  }

  public Set<f> b() {
    // A read-only view: later changes show through, but callers cannot add or remove.
    return Collections.unmodifiableSet(libraryVersions);
  }
}
