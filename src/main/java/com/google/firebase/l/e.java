package com.google.firebase.l;

/** Marks a component that consumes heartbeats. */
public interface e {}
