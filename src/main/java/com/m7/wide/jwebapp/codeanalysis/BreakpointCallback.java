/*
 * Receives each breakpoint hit with the type state reaching it.
 */
package com.m7.wide.jwebapp.codeanalysis;

public interface BreakpointCallback
{
  void record(TypeBreakpoint bp, TypeState state);
}
