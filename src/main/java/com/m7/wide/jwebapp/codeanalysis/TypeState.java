/*
 * Models a JVM frame during type analysis, where each local slot and each operand stack slot holds
 * a set of possible types instead of one value. This lets states that reach a point along several
 * paths be merged by union. Subclasses supply update, which applies an instruction to the state,
 * and the factory used by cloneState. contains tells whether this state already covers another, so
 * a caller can see whether merging would add anything. exception resets the stack to the thrown
 * type, and JVMStack keeps a modifier object per slot that subclasses read through
 * getStackOffsetModifier.
 */
package com.m7.wide.jwebapp.codeanalysis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class TypeState
{
  /**
   * One set per local slot; a slot stays null until it is first written.
   */
  protected Set[] mLocals;
  protected JVMStack mStack;

  /**
   * Seeds local i with locals[i] for each given value; more values than maxLocals throws
   * ArrayIndexOutOfBoundsException.
   */
  TypeState(int maxLocals, int maxStack, Object[] locals)
  {
    this(maxLocals, maxStack);
    for (int i = 0, n = locals.length; i < n; i++) {
      setLocal(i, locals[i]);
    }
  }

  protected TypeState(int maxLocals, int maxStack)
  {
    mLocals = new Set[maxLocals];
    mStack = new JVMStack(maxStack);
  }

  /**
   * pop clears a set in place, which relies on each slot owning its set. That is why pushLocal,
   * dup and the dup_x forms copy sets, and why popLocal leaves a fresh set behind.
   */
  protected static class JVMStack
  {
    private Set[] mArray;
    private Object[] mModifier;
    private int mTop;

    public JVMStack(int size)
    {
      mArray = new Set[size];
      mModifier = new Object[size];
      mTop = 0;
    }

    /**
     * Adds the item to whatever set sits at the top slot. After pop or popLocal that set is empty,
     * so a push starts a one-element set. Pushing past the stack's size throws
     * ArrayIndexOutOfBoundsException.
     */
    void push(Object item, Object modifier)
    {
      if (item == null) {
        throw new IllegalArgumentException("Stack item cannot be null.");
      }

      Set set;

      set = mArray[mTop];
      if (set == null) {
        set = new HashSet(5);
        mArray[mTop] = set;
      }
      set.add(item);

      mModifier[mTop] = modifier;
      mTop++;
    }

    /**
     * Pushes a copy of local n's types, or an empty set if the local was never written, so later
     * changes to the stack slot don't reach the local.
     */
    void pushLocal(int n, Set[] locals, Object modifier) {
      Set set;

      set = locals[n];
      if (set != null) {
        mArray[mTop] = new HashSet(set);
      }
      else {
        mArray[mTop] = new HashSet();
      }
      mModifier[mTop] = modifier;
      mTop++;
    }

    /**
     * Moves the top set into local n without copying. A new empty set fills the freed slot, so the
     * next push does not add to the local's set.
     */
    void popLocal(int n, Set[] locals) {
      locals[n] = mArray[--mTop];
      mArray[mTop] = new HashSet();
    }

    void pop()
    {
      Set set;

      set = mArray[--mTop];
      if (set != null) {
        // nuke the pointers to help garbage collector
        set.clear();
      }
    }

    /**
     * Returns the live set, not a copy.
     */
    Set top()
    {
      return mArray[mTop - 1];
    }

    /**
     * True when every slot up to this stack's depth holds all the types of the matching slot in
     * the other stack, and a null slot here matches only a null slot there. Example: a slot with
     * {A, B} contains one with {A}, but {A} does not contain {A, B}.
     */
    boolean contains(JVMStack stack)
    {
      for (int i = 0, n = mTop; i < n; i++) {
        Set set;
        Set stackSet;

        set = mArray[i];
        stackSet = stack.mArray[i];
        if (set != null) {
          if (set.containsAll(stackSet) == false) {
            return false;
          }
        }
        else {
          if (stackSet != null) {
            return false;
          }
        }
      }

      return true;
    }

    /**
     * Deep-copies each live slot's set, so the clone can change or be merged without touching this
     * stack; the clone's slots above the top stay null.
     */
    JVMStack cloneStack()
    {
      JVMStack stack;

      stack = new JVMStack(mArray.length);
      for (int i = 0, n = mTop; i < n; i++) {
        Set set;

        set = mArray[i];
        stack.mArray[i] = new HashSet(set);
        stack.mModifier[i] = mModifier[i];
      }
      stack.mTop = mTop;

      return stack;
    }

    /**
     * Unions the other stack's sets into this one slot by slot. Both stacks must have the same
     * depth, as at any JVM merge point, or IllegalStateException is thrown. Sets taken from the
     * other stack are copied, never shared.
     */
    void merge(JVMStack stack)
    {
      if (stack.mTop != mTop) {
        throw new IllegalStateException("Cannot merge different size Stacks.");
      }

      for (int i = 0, n = mTop; i < n; i++) {
        if (stack.mArray[i] == null) {
          throw new IllegalStateException("Stack cannot contain null.");
        }
        Set set;

        set = mArray[i];
        if (set == null) {
          set = new HashSet(stack.mArray[i]);
          mArray[i] = set;
        }
        else {
          set.addAll(stack.mArray[i]);
        }
      }
    }

    void dup() {
      mArray[mTop] = new HashSet(mArray[mTop - 1]);
      mTop++;
    }

    /**
     * ..., v2, v1 becomes ..., v2, v1, v2, v1, with copies of the sets and their modifiers.
     */
    void dup2() {
      mArray[mTop] = new HashSet(mArray[mTop - 2]);
      mArray[mTop + 1] = new HashSet(mArray[mTop - 1]);
      mModifier[mTop] = mModifier[mTop - 2];
      mModifier[mTop + 1] = mModifier[mTop - 1];
      mTop += 2;
    }

    /**
     * Offset 0 is the top of the stack. With A, B, C pushed in that order, getOffset(1) returns
     * B's types as a new list.
     */
    List getOffset(int i) {
      return new ArrayList(mArray[mTop - i - 1]);
    }

    /**
     * ..., v2, v1 becomes ..., v1, v2, v1: the original top set moves down two slots, and copies
     * fill the two slots above it.
     */
    public void dup_x1() {
      Set w1;

      w1 = mArray[mTop - 1];
      mArray[mTop] = new HashSet(w1);
      mArray[mTop - 1] = new HashSet(mArray[mTop - 2]);
      mArray[mTop - 2] = w1;
      mTop++;
    }

    /**
     * ..., v3, v2, v1 becomes ..., v1, v3, v2, v1; only the original v1 set is reused, at the
     * bottom.
     */
    public void dup_x2() {
      Set w1;

      w1 = mArray[mTop - 1];
      mArray[mTop] = new HashSet(w1);
      mArray[mTop - 1] = new HashSet(mArray[mTop - 2]);
      mArray[mTop - 2] = new HashSet(mArray[mTop - 3]);
      mArray[mTop - 3] = w1;
      mTop++;
    }

    /**
     * ..., v3, v2, v1 becomes ..., v2, v1, v3, v2, v1, with the original v2 and v1 sets moved
     * below v3.
     */
    public void dup2_x1() {
      Set w1;
      Set w2;

      w1 = mArray[mTop - 1];
      w2 = mArray[mTop - 2];
      mArray[mTop + 1] = new HashSet(w1);
      mArray[mTop] = new HashSet(w2);
      mArray[mTop - 1] = new HashSet(mArray[mTop - 3]);
      mArray[mTop - 2] = w1;
      mArray[mTop - 3] = w2;
      mTop += 2;
    }

    /**
     * ..., v4, v3, v2, v1 becomes ..., v2, v1, v4, v3, v2, v1, with the original v2 and v1 sets
     * moved below v4.
     */
    public void dup2_x2() {
      Set w1;
      Set w2;

      w1 = mArray[mTop - 1];
      w2 = mArray[mTop - 2];
      mArray[mTop + 1] = new HashSet(w1);
      mArray[mTop] = new HashSet(w2);
      mArray[mTop - 1] = new HashSet(mArray[mTop - 3]);
      mArray[mTop - 2] = new HashSet(mArray[mTop - 4]);
      mArray[mTop - 3] = w1;
      mArray[mTop - 4] = w2;
      mTop += 2;
    }

    /**
     * Replaces the top set with the element types of the arrays it holds, as when an element is
     * read from an array; for example "java.lang.String[][]" becomes "java.lang.String[]".
     * "<null>" passes through unchanged.
     */
    public void deArray() {
      Set top;
      Set newTop;

      top = mArray[mTop - 1];
      newTop = new HashSet();
      for (Iterator iter = top.iterator(); iter.hasNext() == true; ) {
        String type;

        type = (String)iter.next();
        int k;

        if (type.equals("<null>") == true) {
          newTop.add(type);
          continue;
        }

        // Only the last "[]" is stripped, so each call removes a single array dimension.
        k = type.lastIndexOf("[]");
        assert k != -1;
        newTop.add(type.substring(0, k));
      }

      mArray[mTop - 1] = newTop;
    }

    public void swap() {
      Set temp;

      temp = mArray[mTop - 1];
      mArray[mTop - 1] = mArray[mTop - 2];
      mArray[mTop - 2] = temp;
    }

    /**
     * Uses the same offsets as getOffset, where 0 is the top.
     */
    public Object getOffsetModifier(int i)
    {
      return mModifier[mTop - i - 1];
    }
  }

  /**
   * True when every local and stack slot here already includes the types of the matching slot in
   * state, so merging state in would add nothing. A null local in state is covered by anything,
   * while a null local here covers only a null one. Both states need the same number of locals.
   */
  public boolean contains(TypeState state)
  {
    if (state == this) {
      return true;
    }

    for (int i = 0, n = mLocals.length; i < n; i++) {
      Set set;
      Set stateSet;

      set = mLocals[i];
      stateSet = state.mLocals[i];
      if (set != null) {
        if (stateSet != null && set.containsAll(stateSet) == false) {
          return false;
        }
      }
      else {
        if (stateSet != null) {
          return false;
        }
      }
    }

    return mStack.contains(state.mStack);
  }

  /**
   * The subclass factory makes an empty state of the same size, and the sets are then deep-copied
   * here so the two states can change independently.
   */
  public final TypeState cloneState()
  {
    TypeState state = cloneState(mLocals.length, mStack.mArray.length);
    for (int i = 0, n = mLocals.length; i < n; i++) {
      state.mLocals[i] = (mLocals[i] != null) ? new HashSet(mLocals[i]) : null;
    }
    state.mStack = mStack.cloneStack();

    return state;
  }

  protected abstract TypeState cloneState(int maxLocals, int maxStack);

  /**
   * Unions state into this one in place, copying a local's set when this local was empty. The
   * stack merge that follows throws if the depths differ, and by then the locals are already
   * merged.
   */
  public void merge(TypeState state)
  {
    // merge locals first
    for (int i = 0, n = mLocals.length; i < n; i++) {
      if (state.mLocals[i] != null) {
        Set set;

        set = mLocals[i];
        if (set == null) {
          set = new HashSet(state.mLocals[i]);
          mLocals[i] = set;
        }
        else {
          set.addAll(state.mLocals[i]);
        }
      }
    }

    // then the stack
    mStack.merge(state.mStack);
  }

  /**
   * Adds to local n's set instead of replacing it, so seeding the same slot again accumulates
   * types.
   */
  protected void setLocal(int n, Object value)
  {
    Set set;

    set = mLocals[n];
    if (set == null) {
      set = new HashSet(3);
      mLocals[n] = set;
    }
    set.add(value);
  }

  public String toString()
  {
    StringBuffer buffer;

    buffer = new StringBuffer();
    buffer.append("Locals: ");
    for (int i = 0, n = mLocals.length; i < n; i++) {
      buffer.append(mLocals[i] + ", ");
    }
    buffer.append(" | Stack: ");
    for (int i = 0, n = mStack.mTop; i < n; i++) {
      buffer.append(mStack.mArray[i].toString() + ", ");
    }

    return buffer.toString();
  }

  /**
   * A subclass applies one instruction's effect to this state in place; BreakpointInstruction.hit
   * calls it with the original instruction.
   */
  public abstract void update(Object instruction);

  protected List getStackOffset(int i)
  {
    return mStack.getOffset(i);
  }

  protected Object getStackOffsetModifier(int i)
  {
    return mStack.getOffsetModifier(i);
  }

  /**
   * As on entry to a JVM exception handler, the stack becomes one slot holding the exception type
   * name, with no modifier, and the locals are kept.
   */
  public void exception(String exception)
  {
    mStack = new JVMStack(mStack.mArray.length);
    mStack.push(exception, null);
  }

}
