/*
 * Takes the place of a BCEL instruction and keeps the original, its code index and its method, so
 * type analysis can stop at that point. Visitors are passed to the original instruction.
 */
package com.m7.wide.jwebapp.codeanalysis;

import com.m7.wide.webapp.CodeAnalyzer;

import org.apache.bcel.Constants;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.Visitor;

public class BreakpointInstruction extends Instruction implements TypeBreakpoint
{
  private final Instruction mOriginal;
  private final int mCodeIndex;
  private final BreakpointCallback mCallback;
  private final CodeAnalyzer.MethodDesc mMethod;

  BreakpointInstruction(Instruction original, int codeIndex,
      BreakpointCallback callback, CodeAnalyzer.MethodDesc method)
  {
    // Copying the original's length keeps the offsets of the instructions after it unchanged.
    super(Constants.BREAKPOINT, (short)original.getLength());
    mOriginal = original;
    mCodeIndex = codeIndex;
    mCallback = callback;
    mMethod = method;
  }

  public void accept(Visitor v)
  {
    mOriginal.accept(v);
  }

  public Instruction getOriginal()
  {
    return mOriginal;
  }

  public int getCodeIndex()
  {
    return mCodeIndex;
  }

  /**
   * The callback sees the state before the original instruction is applied; the state then moves
   * past that instruction as if there were no breakpoint.
   */
  public void hit(TypeState state)
  {
    mCallback.record(this, state);
    state.update(mOriginal);
  }

  public CodeAnalyzer.MethodDesc getMethod()
  {
    return mMethod;
  }

}
