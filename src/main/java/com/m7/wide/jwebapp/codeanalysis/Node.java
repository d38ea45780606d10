/*
 * Base for graph nodes that keeps successor and predecessor links. Its mutators are
 * package-private, so edges change from within this package, as Graph updates both ends.
 */
package com.m7.wide.jwebapp.codeanalysis;

import java.util.Collection;

public abstract class Node
{
  public boolean goesTo(Node node) {
    return getSucc().contains(node);
  }

  public boolean comesFrom(Node node) {
    return getPred().contains(node);
  }

  public abstract Collection getSucc();
  public abstract Collection getPred();

  abstract void addSucc(Node node);
  abstract void addPred(Node node);
  abstract void removeSucc(Node node);
  abstract void removePred(Node node);
}
