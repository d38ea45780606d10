package com.m7.wide.jwebapp.codeanalysis;

/**
 * Edges are stored on both ends. addEdge and removeEdge each change one node's successors and the
 * other node's predecessors together.
 */
public abstract class Graph
{
  public abstract Node createNode();

  /**
   * Adds an edge to a graph (one-directional).
   * @param node1 Node
   * @param node2 Node
   */
  public void addEdge(Node node1, Node node2) {
    assert node1 != null;
    assert node2 != null;

    node1.addSucc(node2);
    node2.addPred(node1);
  }

  /**
   * Removes an edge from a graph.
   * @param node1 Node
   * @param node2 Node
   */
  public void removeEdge(Node node1, Node node2) {
    assert node1 != null;
    assert node2 != null;

    node1.removeSucc(node2);
    node2.removePred(node1);
  }
}
