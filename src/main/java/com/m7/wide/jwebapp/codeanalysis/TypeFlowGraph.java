/*
 * Holds a method's flow graph as its top basic block, linked to other blocks through Graph's
 * edges. It also records an exception type name per block, read back with getExceptionFor.
 * toString walks the blocks depth-first from the top and prints each reachable block once.
 */
package com.m7.wide.jwebapp.codeanalysis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TypeFlowGraph extends Graph
{
  private BasicBlock mTop;
  private Map mExceptionTypes = new HashMap();

  public TypeFlowGraph()
  {
  }

  public Node createNode()
  {
    return null;
  }

  public String toString()
  {
    // The mark set keeps loops in the flow graph from printing blocks again and again.
    Set mark = new HashSet();
    StringBuffer buffer = new StringBuffer();

    print(mTop, buffer, mark);
    return buffer.toString();
  }

  private void print(BasicBlock block,
                     StringBuffer buffer,
                     Set mark)
  {
    buffer.append(block).
        append(System.getProperty("line.separator"));
    mark.add(block);

    for (Iterator iter = block.getSucc().iterator(); iter.hasNext() == true;) {
      BasicBlock element;

      element = (BasicBlock)iter.next();
      if (mark.contains(element) == false) {
        print(element, buffer, mark);
      }
    }
  }

  public void setTop(BasicBlock top)
  {
    mTop = top;
  }

  public BasicBlock getTop() {
    return mTop;
  }

  public void addException(BasicBlock block, String type)
  {
    mExceptionTypes.put(block, type);
  }

  public String getExceptionFor(BasicBlock block)
  {
    return (String)mExceptionTypes.get(block);
  }
}
