/*
 * Represents one basic block as an inclusive range of instruction indices with successor and
 * predecessor node sets. The package-private edge methods are the only mutators of those links.
 * BcelBlockBuilder builds blocks over its instruction array and uses the range -1 to -2 for
 * inserted empty blocks.
 */
package com.m7.wide.jwebapp.codeanalysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class represents a basic block.
 */
public class BasicBlock extends Node {
    /* ------------------------------------------------------ */
    /*                       Attributes                       */
    /* ------------------------------------------------------ */
    private int mStart;
    /**
     * Inclusive: the builder reads the instruction at this index as the block's last one.
     */
    private int mEnd;
    /**
        List of the successors ({@link Node}).
    */
    private Set mSucc;
    /**
        List of the predecessors ({@link Node}).
    */
    private Set mPred;

    public BasicBlock(int start, int end) {
        mStart = start;
        mEnd = end;
        mSucc = new HashSet(3);
        mPred = new HashSet(3);
    }

    /**
     * Returns a copy, so callers may change edges while iterating the result.
     */
    public Collection getSucc() {
        return new ArrayList(mSucc);
    }

    public Collection getPred() {
        return new ArrayList(mPred);
    }

    void addSucc(Node n) {
        mSucc.add(n);
    }

    void addPred(Node n) {
        mPred.add(n);
    }

    void removeSucc(Node n) {
        mSucc.remove(n);
    }
    
    void removePred(Node n) {
        mPred.remove(n);
    }
    
    /**
     * Lists successor and predecessor ranges, reading each neighbour as a BasicBlock.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Block [" + mStart + ", " + mEnd + "] -> " + "Succ: ");
        Iterator iter = getSucc().iterator();
        while (iter.hasNext()) {
            BasicBlock element = (BasicBlock) iter.next();
            buffer.append("[" + element.mStart + ", " + element.mEnd + "], ");
}
    buffer.append("  Pred: ");
        iter = getPred().iterator();
        while (iter.hasNext()) {
            BasicBlock element = (BasicBlock) iter.next();
            buffer.append("[" + element.mStart + ", " + element.mEnd + "], ");
        }
        return buffer.toString();
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }
}
