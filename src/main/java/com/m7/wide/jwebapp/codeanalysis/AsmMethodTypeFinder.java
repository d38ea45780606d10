/*
 * Uses ASM's tree API and dataflow analysis to inspect the bytecode of one method. The constructor
 * runs the analyzer once and keeps one Frame per instruction index. Both queries then replay the
 * method through mMethodNode.accept, using an adapter wrapped around the given visitor.
 * getMethodCalls finds calls that match a searched owner and name with three stack entries, and
 * lets Resolver trace the passed value back to type names, recorded with the constant string name.
 * getInvokedMethods lists calls made on the analysed class or its direct superclass, with dotted
 * argument types.
 */
package com.m7.wide.jwebapp.codeanalysis;

import com.m7.wide.LogMgr;
import com.m7.wide.webapp.CodeAnalyzer;
import com.m7.wide.webapp.MethodTypeFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.CodeAdapter;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Constants;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.DataflowInterpreter;
import org.objectweb.asm.tree.analysis.DataflowValue;
import org.objectweb.asm.tree.analysis.Frame;

/**
 * Analyses a method looking for particular type parameters.
 *
 */
public class AsmMethodTypeFinder implements MethodTypeFinder, Constants {
    private static final Log mLog = 
        LogMgr.getLog("core.codeanalysis");

    /**
     * Only read by getInvokedMethods, to match call owners against this class's internal name and
     * superclass name.
     */
    private final ClassNode mClassNode; 
    private final MethodNode mMethodNode;
    /**
     * Wrapped by each query's ClassAdapter, so it still receives the visitMethod call and, in
     * getInvokedMethods, every method instruction.
     */
    private final ClassVisitor mVisitor;
    /**
     * Frame i describes locals and stack just before instruction i of mMethodNode.instructions; an
     * entry is null for an instruction the analyzer never reached.
     */
    private Frame[] mFrames;

    AsmMethodTypeFinder(ClassVisitor visitor, ClassNode classNode,
                        MethodNode methodNode)
        throws AnalyzerException
    {
        mMethodNode = methodNode;
        mVisitor = visitor;
        mClassNode = classNode;
        // Start data flow analyzer
        Analyzer analyzer = new Analyzer(new DataflowInterpreter()); 
        // Can throw AnalyzerException, so a finder exists only for methods the analyzer accepts;
        // the insns of each DataflowValue in a frame list the instructions that may have produced
        // that value.
        mFrames = analyzer.analyze(classNode, mMethodNode);
    }

    /**
     * @inheritDoc
     */
    public Collection getMethodCalls(CodeAnalyzer.MethodDesc[] searchedMethod) {
        // Filled with MethodParam entries by Resolver and returned once the replay ends.
        final Set types = new HashSet();

        // The scan runs inside visitMethod, which mMethodNode.accept triggers; the visitMethod
        // arguments are ignored and instructions are read straight from mMethodNode.
        ClassVisitor codeAdapter = new ClassAdapter(mVisitor) {
            public CodeVisitor visitMethod(int access, String name,
                                           String desc, String[] exceptions,
                                           Attribute attrs) {
                // Iterate the code of the method to look for 
                // method calls
                for (int i = 0; i < mMethodNode.instructions.size(); i++) {
                    Object insn = mMethodNode.instructions.get(i);
                    // Its an instruction. Check if its a method call.
                    if (insn instanceof AbstractInsnNode) {
                        // Entries that are not instruction nodes are skipped by the check above;
                        // opcode decides which instructions are calls.
                        int opcode = ((AbstractInsnNode) insn).getOpcode();
                        // The range spans INVOKEVIRTUAL through INVOKEINTERFACE, so virtual,
                        // special, static and interface calls are all MethodInsnNode.
                        if((opcode >= Constants.INVOKEVIRTUAL) &&
                            (opcode <= Constants.INVOKEINTERFACE))
                        {
                            // Check stack size. To be a valid method call 
                            // there shall be a parameter
                            Frame frame = mFrames[i];
                            // Exactly three entries are required because Resolver reads slot 1 as
                            // the name and slot 2 as the value; a virtual call taking two
                            // arguments, for example, leaves receiver, name and value in slots 0
                            // to 2.
                            if (frame != null && frame.getStackSize() == 3) {
                                // Owner is in internal form, so "java/util/Map" becomes
                                // "java.util.Map" before comparing with mType.
                                String typeName = ((MethodInsnNode) insn)
                                    .owner.replaceAll("/", "\\.");
                                String methodName = ((MethodInsnNode) insn).name;
                                for (int index = 0; index < searchedMethod.length; index++)  {
                                    if (searchedMethod[index].mType.equals(typeName) &&
                                        searchedMethod[index].mMethodName.equals(methodName))
                                    {
                                        // A fresh Resolver per call keeps its visited set from
                                        // carrying over to other calls.
                                        try {
                                            // Track the type of the passed parameter
                                            new Resolver(searchedMethod[index], mMethodNode, mFrames).
                                                resolveType(i, types);
                                            // Stops at the first matching descriptor that
                                            // resolves; if resolving throws, the exception is
                                            // logged and later descriptors are still tried.
                                            break;
                                        }
                                        catch (AnalyzerException e) {
                                            mLog.debug(e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Passes the visit on so the wrapped visitor still sees the method.
                return super.visitMethod(access, name, desc, exceptions, attrs);
            }
        };
        mMethodNode.accept(codeAdapter);
        return types;
    }

    /**
     * Collects each call whose owner is the analysed class or its direct superclass as a
     * MethodDesc of dotted owner, name and argument class names.
     */
    public Collection getInvokedMethods() {
        final Set invokes = new HashSet();

        ClassVisitor codeAdapter = new ClassAdapter(mVisitor) {
            public CodeVisitor visitMethod(int access, String name, 
                                           String desc, String[] exceptions, 
                                           Attribute attrs) {
                CodeVisitor cv = super.visitMethod(access, name, desc, 
                                                   exceptions, attrs);

                // Wraps the downstream code visitor so every instruction is still forwarded after
                // inspection.
                return new CodeAdapter(cv) {
                    public void visitMethodInsn(int opcode, String owner, 
                                                String name, String desc)
                    {
                        if (mClassNode.name.equals(owner) || 
                            mClassNode.superName.equals(owner)) 
                        {
                            // Argument types come from the descriptor, e.g.
                            // "(Ljava/lang/String;I)V" gives "java.lang.String" and "int".
                            Type[] types = Type.getArgumentTypes(desc);
                            ArrayList list = new ArrayList();

                            for (int i = 0; i < types.length; i++) {
                                list.add(types[i].getClassName());
                            }
                            invokes.add(new CodeAnalyzer.MethodDesc(owner.replaceAll("/", 
                                                                        "\\."), 
                                                       name, (String[]) list.
                                        toArray(new String[list.size()])));
                        }
                        super.visitMethodInsn(opcode, owner, name, desc);
                    }
                };
            }
        };
        mMethodNode.accept(codeAdapter);
        return invokes;
    }

    // Helper class to resolve the type of objects pased as parameter to 
    // a method 
    private static class Resolver {
        MethodNode mMethodNode;
        CodeAnalyzer.MethodDesc mSearchedMethod;
        Frame[] mFrames;
        /**
         * Instructions already traced, so values moved around a loop between locals end the walk.
         */
        Set mVisited = new HashSet();

        Resolver(CodeAnalyzer.MethodDesc searchedMethod, MethodNode methodNode, Frame[] frames) {
            mMethodNode = methodNode;
            mFrames = frames;
            mSearchedMethod = searchedMethod;
        }

        /**
         * Reads the frame before the matched call. Types are gathered first, and a MethodParam is
         * added only if at least one type was found and the name comes from exactly one
         * instruction, an LDC of a String. A name held in a variable or reaching the call from
         * several branches adds nothing.
         */
        public void resolveType(int currentFrame, Set params) 
            throws AnalyzerException 
        {
            // Get the current frame and stack content. 
            Frame frame = mFrames[currentFrame];
            Set stackInsns = ((DataflowValue) frame.getStack(2)).insns;
            Set types = new HashSet(3);

            resolveType(stackInsns, types);
            if (types.size() > 0) {
                // The first argument on the stack is the name; it must
                // come from a single string constant
                Set ldcSet = ((DataflowValue) frame.getStack(1)).insns;
                if (ldcSet.size() == 1) {
                    Iterator iter = ldcSet.iterator();
                    while (iter.hasNext()) {
                        Object next = iter.next();
                        
                        if (next instanceof LdcInsnNode) {
                            LdcInsnNode ldc = (LdcInsnNode) next;
            
                            if (ldc.cst instanceof String) {
                                String name = (String) ldc.cst;
                                params.add(new MethodParam(mSearchedMethod, 
                                                           name, types));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Walks back from each producing instruction to one that fixes a type, recursing through
         * loads, stores and DUP via the frame at that instruction; other instructions add nothing.
         */
        private void resolveType(Set insns, Set types) 
            throws AnalyzerException 
        {
            Iterator iter = insns.iterator();
            while (iter.hasNext()) {
                AbstractInsnNode insn = (AbstractInsnNode) iter.next();
                // Each instruction is handled once per Resolver, which also ends cycles between
                // locals.
                if (!mVisited.add(insn)) {
                    continue;
                }
                if (insn instanceof MethodInsnNode) {
                    // A call result gives the declared return type, not the runtime type.
                    Type returnType = Type.getReturnType(((MethodInsnNode) 
                                                          insn).desc);
                    String typeName = returnType.getClassName();
                    addType(types, typeName);
                }
                else if (insn instanceof VarInsnNode) {
                    if (insn.getOpcode() == Constants.ALOAD) {
                        int varIndex = ((VarInsnNode) insn).var;
                        // The frame before the ALOAD holds the instructions that last stored this
                        // local.
                        Frame frame = findFrame(insn);
                        Set localInsns = ((DataflowValue) frame.
                                          getLocal(varIndex)).insns;
                        // No producers means the local was never assigned in the body, so it is
                        // read as a parameter.
                        if (localInsns.isEmpty()) {
                            Type[] argsType = Type.getArgumentTypes(mMethodNode.
                                                                    desc);
                            int i = varIndex;

                            // Check if first argument is "this" 
                            if ((mMethodNode.access & Constants.ACC_STATIC) == 0) {
                                // Instance methods keep this in slot 0, so slot n maps to argument
                                // n-1; in an instance method taking (String, Map), ALOAD 2 gives
                                // index 1, java.util.Map, while ALOAD 0 gives -1 and adds nothing.
                                i--;
                                }
                            if (i >= 0 && argsType.length > i) {
                                String typeName = argsType[i].getClassName();
                                addType(types, typeName);
                            }
                        }
                        else {
                            resolveType(localInsns, types);
                        }
                    }
                    else if (insn.getOpcode() == Constants.ASTORE) {
                        Frame frame = findFrame(insn);
                        // Before the ASTORE the stored value is on top of the stack, so its
                        // producers are followed.
                        Set stackInsns = ((DataflowValue) frame.getStack(frame.getStackSize() - 1)).insns;
                        resolveType(stackInsns, types);
                    }
                    else {
                        // Dunno what to do with it yet
                    }
                }
                else if (insn instanceof InsnNode) {
                    if (insn.getOpcode() == Constants.DUP) {
                        Frame frame = findFrame(insn);
                        // DUP copies the top value, so the producers of that value are traced.
                        Set stackInsns = ((DataflowValue) frame.getStack(frame.getStackSize() - 1)).insns;
                        resolveType(stackInsns, types);
                    }
                    else if (insn.getOpcode() == Constants.ACONST_NULL) {
                        // Records a null source as a placeholder name instead of a type.
                        addType(types, "<null>");
                    }
                    else {
                        // Dunno what to do with it yet
                    }
                }
                else if (insn instanceof TypeInsnNode) {
                    // NEW or CHECKCAST supplies the type, e.g. "java/util/HashMap" becomes
                    // "java.util.HashMap"; ANEWARRAY supplies an array of its element type.
                    String desc = ((TypeInsnNode) insn).desc;
                    // For ANEWARRAY, "java/lang/String" ends as "[Ljava.lang.String;" after
                    // addType, and "[I" becomes "[[I".
                    addType(types, insn.getOpcode() != Constants.ANEWARRAY ? desc : desc.startsWith("[") ? "[" + desc : "[L" + desc + ";");
                }
                else if (insn instanceof FieldInsnNode) {
                    // A field read gives the field's declared type, taken from its descriptor.
                    Type fieldType = Type.
                        getType(((FieldInsnNode) insn).desc);
                    String typeName = fieldType.getClassName();
                    addType(types, typeName);
                }
                else if (insn instanceof LdcInsnNode) {
                    // Uses the class of the constant object, e.g. a String literal gives
                    // java.lang.String and an int literal java.lang.Integer.
                    addType(types, ((LdcInsnNode) insn).cst.getClass().getName());
                }
                else {
                    // Dunno what to do with it yet
                }
            }
        }

        /**
         * Turns slash-separated internal names into dotted ones; names from Type.getClassName are
         * already dotted.
         */
        private boolean addType(Set types, String typeName) {
            return types.add(typeName.replaceAll("/", "\\."));
        }

        /**
         * Maps an instruction node to its frame by a linear search of the instruction list, so
         * each lookup costs the method length; returns null if the node is not in the list.
         */
        private Frame findFrame(AbstractInsnNode insn) {
            int size = mMethodNode.instructions.size();
            for (int i = 0; i < size; i++) {
                Object current = mMethodNode.instructions.get(i);
                if (current.equals(insn)) {
                    return mFrames[i];
                }
            }
            return null;
        }
    }
}
