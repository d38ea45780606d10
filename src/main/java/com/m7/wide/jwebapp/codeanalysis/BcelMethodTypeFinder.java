/*
 * Traces the types that flow through one method's bytecode to find, for chosen calls, which value
 * types are passed alongside a string constant, and separately lists the calls the method makes to
 * its own class or its superclass. The constructor decodes the method's bytes into an instruction
 * array. getMethodCalls swaps matching invoke instructions for breakpoint wrappers and runs
 * BcelTypeState over the supplied graph's basic blocks from its top block until no block's state
 * changes. It collects what each breakpoint sees, then restores the original instructions.
 * Per-block states live in a field that is kept between passes.
 */
package com.m7.wide.jwebapp.codeanalysis;

import com.m7.wide.webapp.CodeAnalyzer;
import com.m7.wide.webapp.MethodTypeFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Utility;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.LDC;
import org.apache.bcel.generic.Type;

class BcelMethodTypeFinder implements MethodTypeFinder {
    /**
     * Set by any pass in which some block's state grew; getMethodCalls repeats passes until a
     * whole pass leaves it false.
     */
    private boolean mChanged = false;
    private final Method mMethod;
    private final JavaClass mClazz;
    private final TypeFlowGraph mGraph;
    
    private Set mMark;
    /**
     * Maps each BasicBlock to the TypeState at its end, merged over every path seen so far, so a
     * later pass can tell whether a path added anything new.
     */
    private Map mStates = new HashMap();
    private Instruction[] mInstructions;
    private List mRecordPoints = new ArrayList();
    
    BcelMethodTypeFinder(TypeFlowGraph graph, JavaClass clazz, Method method) {
        mGraph = graph;
        mClazz = clazz;
        mMethod = method;
        if (method.getCode() != null) {
            InstructionList methodCode = new InstructionList(method.getCode().getCode());
            mInstructions = methodCode.getInstructions();      // copy the code instruction list
        }
    }
    
    /**
     * Lists every invoke instruction whose target class is this class or its direct superclass, in
     * code order, with repeats kept. For invokevirtual Foo.bar(int, String[]) inside Foo the entry
     * is (Foo, bar, [int, java.lang.String[]]).
     */
    public Collection getInvokedMethods() {
        ArrayList result = new ArrayList();
        if (mInstructions == null) return result;
        
        ConstantPoolGen constantPool = new ConstantPoolGen(mClazz.getConstantPool());
        
        int n = mInstructions.length;
        for (int codeIndex = 0; codeIndex < n; codeIndex++) {
            Instruction current = mInstructions[codeIndex];
            
            if (current instanceof InvokeInstruction) {
                InvokeInstruction invoke = (InvokeInstruction)current;
                String className = invoke.getClassName(constantPool);
                
                String superClassName = mClazz.getSuperclassName();
                // Calls into any other class are skipped.
                if (!mClazz.getClassName().equals(className) &&
                    !className.equals(superClassName)) {
                    continue;
                }
            
                String invokedClass = mClazz.getClassName().equals(className) ? 
                    className : superClassName;
                    
                String methodName = invoke.getMethodName(constantPool);
            
                Type[] argumentTypes = invoke.getArgumentTypes(constantPool);
                String[] signatures = new String[argumentTypes.length];
                for (int i = 0, m = signatures.length; i < m; i++) {
                    String signature = argumentTypes[i].getSignature();
                    signatures[i] = Utility.signatureToString(signature, false);
                }
                
                result.add(new CodeAnalyzer.MethodDesc(
                        invokedClass, methodName, signatures));
            }
        }
        return result;
    }

    /**
     * Returns one MethodParam per string constant pushed right before a matched call, holding
     * every type seen at stack offset 0 at that call. Matching uses only class and method name, so
     * all overloads of a searched method count. Without a type-flow graph nothing can be traced
     * and the result is empty.
     */
    public Collection getMethodCalls(final CodeAnalyzer.MethodDesc[] searchedMethod) {
        final Map result = new HashMap();
        if (mGraph == null) return result.values();         // no type info

        try {
            final ConstantPoolGen constantPool = 
                new ConstantPoolGen(mClazz.getConstantPool());
            
            setRecordPoints(new InstructionFilter() {
                 public CodeAnalyzer.MethodDesc accept(int codeIndex) {
                     Instruction current = mInstructions[codeIndex];
                     if (current instanceof InvokeInstruction) {
                         InvokeInstruction invoke = (InvokeInstruction)current;
                         String className = invoke.getClassName(constantPool);
    
                         for (int i = 0; i < searchedMethod.length; i++) {
                             if (!className.equals(searchedMethod[i].mType)) {
                                 continue;
                             }
    
                             String methodName = invoke.getMethodName(constantPool);
                             if (methodName.equals(searchedMethod[i].mMethodName)){
                                 return searchedMethod[i];
                             }
                         }
                     }
                     return null;
                 }
             }, new BreakpointCallback() {
                 public void record(TypeBreakpoint breakpoint, TypeState state) {
                     // Records only when the entry at stack offset 1 was pushed by an LDC; that
                     // constant becomes the key, and the types at offset 0 are what reached the
                     // call with it.
                     Object obj = state.getStackOffsetModifier(1);
                     if (obj instanceof LDC) {
                         Object value = ((LDC)obj).getValue(constantPool);
                         
                         List types = state.getStackOffset(0);
                         
                         normalizeTypes(types);
                         
                         // The same breakpoint fires on every pass and on every path into its
                         // block, so types for one constant are merged into a set and repeats
                         // collapse.
                         if (result.containsKey(value)) {
                             MethodParam def = (MethodParam)result.get(value);
                             def.mTypes.addAll(types);
                         } else {
                             MethodParam def =
                                 new MethodParam(((BreakpointInstruction)breakpoint).getMethod(), 
                                     (String)value, new HashSet(types));
                             result.put(value, def);
                         }
                     }
                 }
             });
             
             Code code = mMethod.getCode();
             // Rebuilds the local-variable layout at method entry: slot 0 holds the class for
             // instance methods, then each argument, with long and double taking two slots. For an
             // instance method (long, String) the locals are [Cls, long, long, java.lang.String].
             Type[] types = Type.getArgumentTypes(mMethod.getSignature());
             ArrayList stringTypes = new ArrayList();
             if (!mMethod.isStatic()) {
                 stringTypes.add(mClazz.getClassName());
             }
             for (int i = 0, n = types.length; i < n; i++) {
                 String signature = types[i].getSignature();
                 if (types[i] == Type.LONG || types[i] == Type.DOUBLE) {
                     stringTypes.add(Utility.signatureToString(signature, false));
                 }
                 stringTypes.add(Utility.signatureToString(signature, false));
             }
             BcelTypeState initialState = new BcelTypeState(code.getMaxLocals(), code.getMaxStack(), 
                                                     stringTypes.toArray(), constantPool);
    
             // Repeats full walks from the top block until a pass changes no block state; each
             // pass starts with an empty visited set so that loop bodies get revisited.
             mMark = new HashSet();
             do {
                 mChanged = false;
                 findTypes0(mGraph.getTop(), initialState);
                 mMark.clear();
             } while (mChanged);
    
             mMark = null;
        } catch (Exception e) {
            System.out.println(mClazz.getClassName() + " : " + e.getMessage());
        }
        
        // Runs after success and after a caught exception alike, so the instruction array does not
        // keep breakpoint wrappers.
        clearRecordPoints();
        return result.values();
    }


    /**
     * Rewrites array type names in the passed list into descriptor form with dots and leaves other
     * entries as they are. For java.lang.String[][] each loop turn strips one [] and adds one [,
     * giving [[ plus Ljava.lang.String;, so the result is [[Ljava.lang.String;, while int[]
     * becomes [I.
     */
    protected void normalizeTypes(List types) {
        for (int i = 0, n = types.size(); i < n; i++) {
            String type = (String)types.get(i);
             
            int index = type.lastIndexOf("[]");
            if (index == -1) {
                continue;
            }
            
            StringBuffer arrayType = new StringBuffer();
            do {
                arrayType.append('[');
                type = type.substring(0, index);
                index = type.lastIndexOf("[]");
            } while (index != -1);
            
            assert (type.length() > 0);
            
            String signature = Utility.getSignature(type);
            signature = signature.replace('/', '.');
            
            arrayType.append(signature);
            types.set(i, arrayType.toString());
        }
    }

    
    /** Dataflow process from the start of the method to the destination 
     *  block and calculate the type state of the destination block.
     */
    private void findTypes0(BasicBlock block, TypeState predState) {
        mChanged |= updateState(block, predState);

        /* Prevent loop */
        if (!mMark.contains(block)) {
            mMark.add(block); 
            // Successors start from this block's stored, merged state rather than from the state
            // of the single path that led here.
            TypeState state = (TypeState)mStates.get(block);
            for (Iterator iter = block.getSucc().iterator(); iter.hasNext();) {
                findTypes0((BasicBlock) iter.next(), state);
            }
        }
    }
    
    /**
     * Simulates the block's instructions, getStart through getEnd inclusive, on a copy of the
     * predecessor's state and folds the result into the stored state. Returns true when the block
     * is new or the stored state did not yet contain the new one.
     */
    private boolean updateState(BasicBlock block, TypeState predState) {
        TypeState state = predState.cloneState();
        
        String exception = mGraph.getExceptionFor(block);
        if (exception != null) {
            state.exception(exception);
        }
        
        for (int i = block.getStart(), n = block.getEnd(); i <= n; i++)  {
            state.update(mInstructions[i]);
        }
        
        TypeState oldState = (TypeState)mStates.get(block);
        if (oldState == null) {
            mStates.put(block, state);
            return true;
        } 
        
        if (!oldState.contains(state)) {
            oldState.merge(state);
            return true;
        }
        
        return false;
    }
    
    /** Add breakpoints to interest instructions */
    public void setRecordPoints(InstructionFilter filter, BreakpointCallback callback) {
        // Wraps each instruction the filter accepts in a BreakpointInstruction that keeps its
        // index, the original and the callback, so simulating that index reports the current
        // state. This must be undone by clearRecordPoints before the array is used again.
        for (int i = 0, n = mInstructions.length; i < n; i++) {
            CodeAnalyzer.MethodDesc methodFound = filter.accept(i);
            if (methodFound != null) {
                BreakpointInstruction breakpoint = 
                        new BreakpointInstruction(mInstructions[i], i, callback, methodFound);
                mInstructions[i] = breakpoint;
                mRecordPoints.add(breakpoint);
            }
        }
    }

    public void clearRecordPoints() {
        for (int i = 0, n = mRecordPoints.size(); i < n; i++) {
            BreakpointInstruction breakpoint =
                    (BreakpointInstruction)mRecordPoints.get(i);
            mInstructions[breakpoint.getCodeIndex()] = breakpoint.getOriginal();
        }
        mRecordPoints.clear();
    }
}
