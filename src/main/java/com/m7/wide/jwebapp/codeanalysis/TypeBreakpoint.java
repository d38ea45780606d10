/*
 * A code point that is told the type state when analysis reaches it.
 */
package com.m7.wide.jwebapp.codeanalysis;

public interface TypeBreakpoint
{
  void hit(TypeState state);
}
