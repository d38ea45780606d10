/*
 * Models how each bytecode instruction changes a method's operand stack and locals, where entries
 * are type names such as java.lang.String or int, or the markers <null> and <ret>.
 * BcelMethodTypeFinder builds one per method, clones it for each basic block and feeds it every
 * instruction of the block in order. update pops the slots an opcode consumes and pushes the type
 * names it produces, tagging each push with the instruction that produced it. Long and double
 * values take two slots, as in the JVM, so their pops and pushes are doubled. Operand types are
 * resolved through the constant pool held in the state.
 */
package com.m7.wide.jwebapp.codeanalysis;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.Utility;
import org.apache.bcel.generic.ANEWARRAY;
import org.apache.bcel.generic.CHECKCAST;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.LDC;
import org.apache.bcel.generic.LDC2_W;
import org.apache.bcel.generic.LDC_W;
import org.apache.bcel.generic.LoadInstruction;
import org.apache.bcel.generic.MULTIANEWARRAY;
import org.apache.bcel.generic.NEW;
import org.apache.bcel.generic.NEWARRAY;
import org.apache.bcel.generic.StoreInstruction;
import org.apache.bcel.generic.Type;

public class BcelTypeState extends TypeState {
    /**
     * Resolves the operands of LDC, field, invoke, NEW, ANEWARRAY, CHECKCAST and MULTIANEWARRAY
     * instructions.
     */
    private ConstantPoolGen mConstantPool;
    
    public BcelTypeState(int maxLocals, int maxStack, Object[] locals, ConstantPoolGen constantPool) {
        super(maxLocals, maxStack, locals);
        mConstantPool = constantPool;
    }
    
    /**
     * Leaves the constant pool unset; cloneState fills it in right after.
     */
    public BcelTypeState(int maxLocals, int maxStack) {
        super (maxLocals, maxStack);
    }

    @Override
    protected TypeState cloneState(int maxLocals, int maxStack) {
        BcelTypeState state = 
            new BcelTypeState(maxLocals, maxStack);
        state.mConstantPool = mConstantPool;
        return state;
    }
    
    @Override
    public void update(Object instruction) {
        // Each case pops the slot count the opcode consumes and pushes the type names it produces
        // in the JVM's slot count. Every push passes the instruction along, which later code can
        // read back as the value's source.
        int opcode = ((Instruction)instruction).getOpcode();
        switch(opcode) {
            case Constants.NOP: // Do nothing
            // These leave the stack shape as it is: negation keeps the operand's type, IINC works
            // on a local, and GOTO, RET and RETURN take no operand.
            case Constants.INEG: case Constants.LNEG: case Constants.FNEG: case Constants.DNEG:
            case Constants.IINC: case Constants.GOTO: case Constants.RET: case Constants.RETURN:
                break;
            case Constants.ACONST_NULL:            // Push "<null>" to stack
                // A null literal has no class, so it is pushed as a marker name.
                mStack.push("<null>", instruction);
                break;
            case Constants.ILOAD: case Constants.ILOAD_0: case Constants.ILOAD_1:
            case Constants.ILOAD_2: case Constants.ILOAD_3: case Constants.FLOAD:
            case Constants.FLOAD_0: case Constants.FLOAD_1: case Constants.FLOAD_2:
            case Constants.FLOAD_3: case Constants.ALOAD:
            case Constants.ALOAD_0: case Constants.ALOAD_1:
            case Constants.ALOAD_2: case Constants.ALOAD_3: {
                // Copies whatever type the local slot holds, so a reference loaded from a local
                // keeps the type it was stored with, such as an argument's declared class.
                int n = ((LoadInstruction)instruction).getIndex();
                mStack.pushLocal(n, mLocals, instruction);
                break;
            }
            case Constants.LLOAD: case Constants.LLOAD_0: case Constants.LLOAD_1:
            case Constants.LLOAD_2: case Constants.LLOAD_3: case Constants.DLOAD:
            case Constants.DLOAD_0: case Constants.DLOAD_1: case Constants.DLOAD_2:
            case Constants.DLOAD_3: {
                // A long or double local spans slots n and n+1; both are pushed so the stack keeps
                // two slots for the value.
                int n = ((LoadInstruction)instruction).getIndex();
                mStack.pushLocal(n, mLocals, instruction);
                mStack.pushLocal(n + 1, mLocals, instruction);
                break;
            }
            case Constants.ISTORE: case Constants.ISTORE_0: case Constants.ISTORE_1:
            case Constants.ISTORE_2: case Constants.ISTORE_3: case Constants.FSTORE:
            case Constants.FSTORE_0: case Constants.FSTORE_1: case Constants.FSTORE_2:
            case Constants.FSTORE_3: case Constants.ASTORE: case Constants.ASTORE_0:
            case Constants.ASTORE_1: case Constants.ASTORE_2: case Constants.ASTORE_3: {
                // popLocal is given n, the target local slot, and takes the top entry into it.
                int n = ((StoreInstruction)instruction).getIndex();
                mStack.popLocal(n, mLocals);
                break;
            }
            case Constants.LSTORE: case Constants.LSTORE_0: case Constants.LSTORE_1:
            case Constants.LSTORE_2: case Constants.LSTORE_3: case Constants.DSTORE:
            case Constants.DSTORE_0: case Constants.DSTORE_1: case Constants.DSTORE_2:
            case Constants.DSTORE_3: {
                int n = ((StoreInstruction)instruction).getIndex();
                mStack.popLocal(n, mLocals);
                mStack.popLocal(n + 1, mLocals);
                break;
            }
            case Constants.ICONST_M1: case Constants.ICONST_0: case Constants.ICONST_1:
            case Constants.ICONST_2: case Constants.ICONST_3: case Constants.ICONST_4:
            case Constants.ICONST_5: {
                String typeName = Utility.signatureToString(Type.INT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.LCONST_0: case Constants.LCONST_1: {
                String typeName = Utility.signatureToString(Type.LONG.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.FCONST_0: case Constants.FCONST_1:
            case Constants.FCONST_2: {
                String typeName = Utility.signatureToString(Type.FLOAT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.DCONST_0: case Constants.DCONST_1: {
                String typeName = Utility.signatureToString(Type.DOUBLE.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.BIPUSH: case Constants.SIPUSH: {
                String typeName = Utility.signatureToString(Type.INT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.LDC: {
                // For a string constant the pushed type is java.lang.String, and the LDC itself is
                // kept as the source; BcelMethodTypeFinder checks for exactly that to find the
                // string passed before a call.
                String typeName = Utility.signatureToString(
                    ((LDC)instruction).getType(mConstantPool).getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.LDC_W: {
                String typeName = Utility.signatureToString(
                    ((LDC_W)instruction).getType(mConstantPool).getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.LDC2_W: {
                // LDC2_W loads a long or double constant, so it fills two slots.
                String typeName = Utility.signatureToString(
                    ((LDC2_W)instruction).getType(mConstantPool).getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.IALOAD: {
                // Pops the index and the array reference and pushes the element type; the other
                // primitive array loads follow the same pattern.
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.INT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.LALOAD: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.LONG.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.FALOAD: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.FLOAT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.DALOAD: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.DOUBLE.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.AALOAD: {
                // Pops only the index; deArray is left to derive the element type from the array
                // entry that is still on top, since a reference array's element class is not fixed
                // by the opcode.
                mStack.pop();
                mStack.deArray();
                break;
            }
            case Constants.BALOAD: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.BYTE.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.CALOAD: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.CHAR.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.SALOAD: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.SHORT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.IASTORE: case Constants.FASTORE: case Constants.AASTORE:
            case Constants.BASTORE: case Constants.CASTORE: case Constants.SASTORE: {
                // Consumes the array reference, the index and the value, three slots in all; a
                // long or double value adds a fourth.
                mStack.pop(); mStack.pop(); mStack.pop();
                break;
            }
            case Constants.LASTORE: case Constants.DASTORE: {
                mStack.pop(); mStack.pop(); mStack.pop(); mStack.pop();
                break;
            }
            case Constants.SWAP: {
                mStack.swap();
                break;
            }
            case Constants.DUP: {
                mStack.dup();
                break;
            }
            case Constants.DUP_X1: {
                mStack.dup_x1();
                break;
            }
            case Constants.DUP_X2: {
                mStack.dup_x2();
                break;
            }
            // Copies the top two entries: one long or double, or two single values such as an
            // array reference and an index.
            case Constants.DUP2: {
                mStack.dup2();
                break;
            }
            case Constants.DUP2_X1: {
                mStack.dup2_x1();
                break;
            }
            case Constants.DUP2_X2: {
                mStack.dup2_x2();
                break;
            }
            case Constants.POP: {
                mStack.pop();
                break;
            }
            case Constants.POP2: {
                // Drops two slots, either one wide value or two single ones.
                mStack.pop();
                mStack.pop();
                break;
            }
            case Constants.IAND: case Constants.IOR: case Constants.IXOR: {
                // Two int operands become one int result; removing one slot leaves the earlier
                // operand's type as the result's type.
                mStack.pop();
                break;
            }
            case Constants.LAND: case Constants.LOR: case Constants.LXOR: {
                // Two longs fill four slots and the result two, so two slots go.
                mStack.pop(); mStack.pop();
                break;
            }
            case Constants.IADD: case Constants.ISUB: case Constants.IMUL: case Constants.IDIV:
            case Constants.IREM: case Constants.ISHL: case Constants.ISHR: 
            case Constants.IUSHR: case Constants.FADD: case Constants.FSUB: 
            case Constants.FMUL: case Constants.FDIV: case Constants.FREM:
            case Constants.LSHL: case Constants.LSHR: case Constants.LUSHR: {
                // Two single-slot operands give one result of the same type. For long shifts the
                // value takes two slots and the count one int slot, so popping the count leaves
                // the long in place.
                mStack.pop();
                break;
            }
            case Constants.LADD: case Constants.LSUB: case Constants.LMUL: case Constants.LREM:
            case Constants.LDIV: case Constants.DADD: case Constants.DSUB: 
            case Constants.DMUL: case Constants.DDIV: case Constants.DREM: {
                // Two wide operands in four slots become one wide result in two slots.
                mStack.pop(); mStack.pop();
                break;
            }
            case Constants.I2L: {
                // Conversions pop the source's slot count and push the target type in its own slot
                // count: I2L pops one and pushes long twice, while L2F pops two and pushes float
                // once.
                mStack.pop();
                String typeName = Utility.signatureToString(Type.LONG.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.I2D: {
                mStack.pop();
                String typeName = Utility.signatureToString(Type.DOUBLE.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.L2F: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.FLOAT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.L2D: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.DOUBLE.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.L2I: case Constants.D2I: {
                // L2I and D2I pop a two-slot value and push a single int.
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.INT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.I2F: {
                mStack.pop();
                String typeName = Utility.signatureToString(Type.FLOAT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.F2I: {
                mStack.pop();
                String typeName = Utility.signatureToString(Type.INT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.F2L: {
                mStack.pop();
                String typeName = Utility.signatureToString(Type.LONG.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.F2D: {
                mStack.pop();
                String typeName = Utility.signatureToString(Type.DOUBLE.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.D2L: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.LONG.getSignature(), false);
                mStack.push(typeName, instruction);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.D2F: {
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.FLOAT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.I2B: {
                mStack.pop();
                String typeName = Utility.signatureToString(Type.BYTE.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.I2C: {
                mStack.pop();
                String typeName = Utility.signatureToString(Type.CHAR.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.I2S: {
                mStack.pop();
                String typeName = Utility.signatureToString(Type.SHORT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.IF_ICMPEQ: case Constants.IF_ICMPNE: case Constants.IF_ICMPLT: 
            case Constants.IF_ICMPGE: case Constants.IF_ICMPGT: case Constants.IF_ICMPLE: {
                // Both int operands are consumed and a branch pushes nothing.
                mStack.pop(); mStack.pop();
                break;
            }
            case Constants.LCMP: case Constants.DCMPL: case Constants.DCMPG: {
                // Two wide operands fill four slots, and the comparison leaves one int.
                mStack.pop(); mStack.pop(); mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.INT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.FCMPL: case Constants.FCMPG: {
                // Two float operands of one slot each give one int.
                mStack.pop(); mStack.pop();
                String typeName = Utility.signatureToString(Type.INT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.IFEQ: case Constants.IFNE: case Constants.IFLT: 
            case Constants.IFGE: case Constants.IFGT: case Constants.IFLE: 
            case Constants.TABLESWITCH: case Constants.LOOKUPSWITCH:
            case Constants.IFNULL: case Constants.IFNONNULL: {
                // Each of these consumes one value: an int, a switch key or a reference.
                mStack.pop();
                break;
            }
            case Constants.IF_ACMPEQ: case Constants.IF_ACMPNE: {
                mStack.pop(); mStack.pop();
                break;
            }
            case Constants.IRETURN: case Constants.FRETURN: case Constants.ARETURN:
            case Constants.ATHROW: {
                // Only the returned or thrown value is popped; anything below it stays in the
                // state.
                mStack.pop();
                break;
            }
            case Constants.LRETURN: case Constants.DRETURN: {
                mStack.pop(); mStack.pop();
                break;
            }
            case Constants.PUTSTATIC: {
                // Pops the stored value, plus a second slot when the field is long or double.
                mStack.pop();
                FieldInstruction field = (FieldInstruction)instruction;
                
                Type fieldType = field.getType(mConstantPool);                      
                if (fieldType == Type.LONG || fieldType == Type.DOUBLE) {
                    mStack.pop();
                }
                break;
            }
            case Constants.GETSTATIC: {
                FieldInstruction field = (FieldInstruction)instruction;
                // Pushes the field's declared type, not the runtime class of the object it holds.
                String typeName = Utility.signatureToString(field.getSignature(mConstantPool), false);
                            
                Type fieldType = field.getType(mConstantPool);                      
                if (fieldType == Type.LONG || fieldType == Type.DOUBLE) {
                    mStack.push(typeName, instruction);
                }
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.GETFIELD: {
                // The object reference is popped before the field type is pushed.
                mStack.pop();
                
                FieldInstruction field = (FieldInstruction)instruction;
                String typeName = Utility.signatureToString(field.getSignature(mConstantPool), false);
                            
                Type fieldType = field.getType(mConstantPool);                      
                if (fieldType == Type.LONG || fieldType == Type.DOUBLE) {
                    mStack.push(typeName, instruction);
                }
                mStack.push(typeName, instruction);
                break;
            }
            case Constants.PUTFIELD: {
                // Pops the value and the object reference; a wide value needs one more pop.
                mStack.pop();
                mStack.pop();
                
                FieldInstruction field = (FieldInstruction)instruction;
                Type fieldType = field.getType(mConstantPool);                      
                if (fieldType == Type.LONG || fieldType == Type.DOUBLE) {
                    mStack.pop();
                }
                break;
            }
            case Constants.INVOKEVIRTUAL: case Constants.INVOKESPECIAL:
            case Constants.INVOKESTATIC: case Constants.INVOKEINTERFACE: {
                InvokeInstruction invoke = (InvokeInstruction)instruction;
                // Arguments are popped last to first, with two slots for each long or double, and
                // then the receiver unless the call is static. For an instance call m(long,
                // String) returning double that is 2 + 1 + 1 = 4 pops and two pushes of double,
                // while a void return pushes nothing.
                Type[] argumentTypes = invoke.getArgumentTypes(mConstantPool);
                Type returnType = invoke.getReturnType(mConstantPool);                      
                for (int i = 0, n = argumentTypes.length; i < n; i++) {
                    if (argumentTypes[i] == Type.LONG || argumentTypes[i] == Type.DOUBLE) {
                        mStack.pop();
                    }
                    mStack.pop();
                }
                if (opcode != Constants.INVOKESTATIC) {
                    mStack.pop();
                }
                if (returnType != Type.VOID) {
                    if (returnType == Type.LONG || returnType == Type.DOUBLE) {
                        mStack.push(Utility.signatureToString(returnType.getSignature(), false), 
                            instruction);
                    }
                    mStack.push(Utility.signatureToString(returnType.getSignature(), false), 
                        instruction);
                }
                break;
            }
	    case Constants.NEW: {
                // Pushes the class being created; with the usual DUP before the INVOKESPECIAL of a
                // constructor, the copy left after that call keeps this type.
                String typeName = Utility.signatureToString(
                    ((NEW)instruction).getType(mConstantPool).getSignature(), false);
                mStack.push(typeName, instruction);
                break;
	    }
	    case Constants.NEWARRAY: {
                // Pops the length; NEWARRAY's type is already the array type, such as int[].
                mStack.pop();
                String typeName = Utility.signatureToString(
                    ((NEWARRAY)instruction).getType().getSignature(), false);
                mStack.push(typeName, instruction);
                break;
	    }
	    case Constants.ANEWARRAY: {
                // The constant-pool entry names the component class, so [] is appended: a String
                // component gives java.lang.String[].
                mStack.pop();
                String typeName = Utility.signatureToString(
                    ((ANEWARRAY)instruction).getType(mConstantPool).getSignature(), false);
                mStack.push(typeName + "[]", instruction);
                break;
	    }
	    case Constants.ARRAYLENGTH: {
                mStack.pop();
                // ARRAYLENGTH replaces the array reference with int.
                String typeName = Utility.signatureToString(Type.INT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
	    }
	    case Constants.CHECKCAST: {
                // Replaces the top entry's type with the cast target, so later calls see the
                // narrowed type.
                mStack.pop();
                String typeName = Utility.signatureToString(
                    ((CHECKCAST)instruction).getType(mConstantPool).getSignature(), false);
                mStack.push(typeName, instruction);
                break;
	    }
	    case Constants.INSTANCEOF: {
                mStack.pop();
                String typeName = Utility.signatureToString(Type.INT.getSignature(), false);
                mStack.push(typeName, instruction);
                break;
	    }
	    case Constants.MONITORENTER: case Constants.MONITOREXIT: {
                mStack.pop();
                break;
	    }
	    case Constants.MULTIANEWARRAY: {
                // The constant-pool type is the full array type; one length is popped for each
                // dimension the instruction gives.
                MULTIANEWARRAY multianewarray = (MULTIANEWARRAY)instruction;
                String typeName = Utility.signatureToString(
                    multianewarray.getType(mConstantPool).getSignature(), false);
                for (int i = 0, n = multianewarray.getDimensions(); i < n; i++) {
                    mStack.pop();
                }
                mStack.push(typeName, instruction);
                break;
	    }
            case Constants.JSR:
                // JSR pushes a return address, marked with a name that is not a type.
                mStack.push("<ret>", instruction);
                break;
            case Constants.BREAKPOINT:
                ((TypeBreakpoint)instruction).hit(this);
                break;
            default:
                // Any opcode not handled above is only printed and leaves the stack and locals as
                // they were.
                System.out.println("Not implemented: " + instruction);
        }
    }
}
