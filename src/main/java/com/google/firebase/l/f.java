package com.google.firebase.l;

/** Tells which heartbeats are due for a tag. */
public interface f {
  a_2 a(String heartBeatTag);

  /**
   * SDK: only the tag is due; GLOBAL: only the global mark; COMBINED: both.
   */
  enum a_2 {
    NONE,
    SDK,
    GLOBAL,
    COMBINED
  }
}
