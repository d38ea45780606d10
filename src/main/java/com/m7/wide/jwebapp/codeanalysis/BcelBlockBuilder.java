package com.m7.wide.jwebapp.codeanalysis;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ATHROW;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.EmptyVisitor;
import org.apache.bcel.generic.GotoInstruction;
import org.apache.bcel.generic.IfInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.JsrInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.RET;
import org.apache.bcel.generic.ReturnInstruction;
import org.apache.bcel.generic.Select;
import org.apache.bcel.generic.StoreInstruction;

/**
 * Builds a flow graph.
 *
 */
class BcelBlockBuilder extends EmptyVisitor {
	/**
	 * Index of the first instruction of the block being built.
	 */
	private int mLast;
	private int mCurrent;
	private final TypeFlowGraph mGraph;
	/**
	 * Block start handle to block. mUnresolved maps a target handle to source blocks whose edge
	 * waits for that block to exist, e.g. a forward jump.
	 */
	private Map mResolved = new HashMap();
	private Map mUnresolved = new HashMap();
	private JavaClass mClazz;
	private Method mMethod;
	private InstructionHandle[] mInstructions;
	/**
	 * JSR handle to the block it ends.
	 */
	private Map mJsrs = new HashMap();
	/**
	 * Per-JSR state read by the recursive trackRet.
	 */
	private int mLocalIndex;
	private InstructionHandle mRetTarget;
	
	
	private BcelBlockBuilder(JavaClass clazz, Method method) {
		mGraph = new TypeFlowGraph();
		mMethod = method;
		mClazz = clazz;	
	}

	/* ------------------------------------------------------ */
	/*                       Methods                          */
	/* ------------------------------------------------------ */
	public static TypeFlowGraph build(JavaClass clazz, Method method) {
		BcelBlockBuilder builder = new BcelBlockBuilder(clazz, method);

		return builder.build();
	}

	private TypeFlowGraph build() {
		try {
			ConstantPool constantPool = mClazz.getConstantPool();
			MethodGen methodGen = new MethodGen(mMethod, mClazz.getClassName(), new ConstantPoolGen(constantPool));
			InstructionList methodCode = methodGen.getInstructionList();
			final Set targets = new HashSet();
			// One-element holder for the current handle, because the visitor receives only the
			// instruction and the anonymous class can read only final locals.
			final InstructionHandle[] handleHelper = new InstructionHandle[1]; 

			// Prepare exceptions handlers
			prepareExceptions(methodGen, targets);
			// Collect jump targets
			mInstructions = methodCode.getInstructionHandles();
			EmptyVisitor visitor = new EmptyVisitor() {
				public void visitBranchInstruction(BranchInstruction branch) {
					// Add branch
					targets.add(branch.getTarget());
					// Add next instruction
					InstructionHandle next = handleHelper[0].getNext();
					if (next != null) {
						targets.add(next);
					}
				}

				public void visitSelect(Select select) {
					targets.add(select.getTarget());
					InstructionHandle[] handles = select.getTargets();
					int n = handles.length;
					for (int i = 0; i < n; i++) {
						targets.add(handles[i]);
					}
				}
			};
			int n = mInstructions.length;
			for (int i = 0; i < n; i++) {
				handleHelper[0] = mInstructions[i];
				handleHelper[0].accept(visitor);
			}
			
			// With no instructions the graph is returned without blocks or a top.
			if (mInstructions.length >0) {
				// Split the instructions into basic blocks
				int count = mInstructions.length;
				for (int i = 0; i < count; i++) {
					mCurrent = i;
					InstructionHandle handle = mInstructions[i];
					handle.accept(this);
					// if it's a target, end the block and create a new one
					if (targets.contains(handle.getNext())) {
						// Closes the open block with a fall-through edge when the next instruction
						// starts another block.
						visitTarget(handle);
					}
				}
                
				// Resolve branches and jsr targets 
				resolve(mInstructions[0]);
				 
				// Resolve exceptions target 
				// Do it after branches resolution
				// in order to patch the created edges if needed
				resolveExceptions(methodGen);
			}		
		}
		catch(Exception e) {
            // Any failure is only printed, and the graph built so far is returned.
            e.printStackTrace();
		}
		return mGraph;
	}

	private void prepareExceptions(MethodGen methodGen, Set targets) {
		CodeExceptionGen[] exceptionCode = methodGen.getExceptionHandlers();
		
		int n = exceptionCode.length;
		for (int i = 0; i < n; i++) {
			CodeExceptionGen excode = exceptionCode[i];
			InstructionHandle startPC = excode.getStartPC();
			// Try starts, handler starts and the instruction after each try range must begin
			// blocks so edges can be attached there.
			targets.add(startPC);
			targets.add(excode.getHandlerPC());
			InstructionHandle next = excode.getEndPC().getNext();
			if (next != null) {
				targets.add(next);
			}
		}
	}

    private void resolveExceptions(MethodGen methodGen) {
		CodeExceptionGen[] exceptionCode = methodGen.getExceptionHandlers();
		int n = exceptionCode.length;

		for (int i = 0; i < n; i++) {
			CodeExceptionGen excode = exceptionCode[i];
			// Patch the handler
			BasicBlock handler = (BasicBlock) mResolved.get(excode.getHandlerPC());
			ObjectType catchType = excode.getCatchType();
			String type;
			// Determine the caught type
			if (catchType == null) {
				// A handler without a catch type catches everything.
				type = "java.lang.Throwable";
			}
			else {
				type = catchType.getClassName();
			}
			mGraph.addException(handler, type);
			// Patch the top of the handler in order to 
			// allow data flow analysis to work properly
			BasicBlock beginTryBlock = (BasicBlock) mResolved.get(excode.getStartPC());
			// Empty blocks have no instructions, which is why they must appear only after
			// patchJsrs has read block ends.
			BasicBlock empty = new BasicBlock(-1, -2);
			// Empty block points to handler 
			mGraph.addEdge(empty, handler);				
			// Insert empty block in order to allow patching
			Collection pred = beginTryBlock.getPred();
			Iterator iter = pred.iterator();
			while(iter.hasNext()) {
				BasicBlock block = (BasicBlock)  iter.next();
				mGraph.removeEdge(block, beginTryBlock);
				mGraph.addEdge(block, empty);			
			}
			mGraph.addEdge(empty, beginTryBlock);
			// If the try block was the top, the empty block becomes the top
			if (mGraph.getTop() == beginTryBlock) {
				mGraph.setTop(empty);
			}
		}
    }

	public void visitTarget(InstructionHandle handle) {
		// Holds only while a block is still open. After a branch closed it, mLast is past handle
		// and no duplicate block is made.
		if (mInstructions[mLast].getPosition() <=
			handle.getPosition()) {
			BasicBlock block = createBlock();
			createEdge(block, mInstructions[mLast]);
		}
	}

	void resolve(InstructionHandle first) {
		BasicBlock top = (BasicBlock) mResolved.get(first);
		mGraph.setTop(top);
		Iterator iter = mUnresolved.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			InstructionHandle target = (InstructionHandle) entry.getKey();
			Set fromSet = (Set) entry.getValue();
			BasicBlock to = (BasicBlock) mResolved.get(target);
			
			// A null means the target did not start a block.
			if (to != null) {
				Iterator iter1 = fromSet.iterator();
				while (iter1.hasNext()) {
					BasicBlock from = (BasicBlock) iter1.next();
					mGraph.addEdge(from, to);
				}
			}
			else {
				// internal error
				System.out.print("!!! Unresolved : " + target + " <- ");
				Iterator iter1 = fromSet.iterator();
				while (iter1.hasNext()) {
					BasicBlock from = (BasicBlock) iter1.next();
					System.out.print(from + " | ");
				}
				System.out.println();				
			}
		}
		// Must run after every block exists and before empty exception blocks are added, since
		// trackRet reads instruction ends.
		patchJsrs();
	}
	
	private void patchJsrs() {
		Iterator iter = mJsrs.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry element = (Map.Entry) iter.next();
			InstructionHandle jsr = (InstructionHandle) element.getKey();
			BasicBlock block = (BasicBlock) element.getValue();
			// Extract target to ASTORE
			// this instruction is the first instruction of
			// the subroutine
			BasicBlock target = (BasicBlock) block.getSucc().toArray()[0];
            // Get local index for the astore where 
            // the return address is stored
			mLocalIndex = 
                ((StoreInstruction) (((JsrInstruction) jsr.getInstruction()).
                                     getTarget().getInstruction())).
                getIndex();	
			// Get next instruction in order to build a temp edge
			// to the jsr target
			mRetTarget = jsr.getNext();
			Set mark = new HashSet();
			trackRet(target, mark);
		}
	}

	/**
	 * Every block reachable from the subroutine start that ends in RET on the same local gets an
	 * edge back to mRetTarget. The walk stays in the subroutine: it stops at a RET, whose edges
	 * return to the callers, and goes on after a nested JSR rather than into it. mark stops cycles.
	 */
	private void trackRet(BasicBlock block, Set mark) {
		Instruction instruction = mInstructions[block.getEnd()].getInstruction();
		short opcode = instruction.getOpcode();
		if (opcode == Constants.RET) {
			int localIndex = ((RET) instruction).getIndex();
			if (localIndex == mLocalIndex) {
				// Link
				createEdge(block, mRetTarget);
			}
			return;
		}
		Iterator iter = (instruction instanceof JsrInstruction) ?
			Collections.singleton(mResolved.get(mInstructions[block.getEnd()].getNext())).iterator() :
			block.getSucc().iterator();
		BasicBlock succ = null;
		while (iter.hasNext()) {
			succ = (BasicBlock) iter.next();
			if (!mark.contains(succ)) {
				mark.add(succ);
				trackRet(succ, mark);
			}
		}						
	}

	private BasicBlock createBlock() {
		// If not resolved create block
		BasicBlock block = (BasicBlock) mResolved.get(mInstructions[mLast]);
		if (block == null) {
			block = new BasicBlock(mLast, mCurrent);
			mResolved.put(mInstructions[mLast], block);
		}                
		// Update next basic block
		mLast = mCurrent + 1;                
		return block;				
	}

	private void patchException(BasicBlock block, Collection beginTry) {
		Iterator iter = beginTry.iterator();
		while (iter.hasNext()) {
			InstructionHandle element = (InstructionHandle) iter.next();
			createEdge(block, element);
		}
	}

	/**
	 * A target whose block does not exist yet is queued for resolve().
	 */
	private void createEdge(BasicBlock from, InstructionHandle target) {
		BasicBlock to = (BasicBlock) mResolved.get(target);
		if (to != null) {
			mGraph.addEdge(from, to);
		}
		else {
			Set set = (Set) mUnresolved.get(target);
			if (set == null) {
				set = new HashSet(3);
				mUnresolved.put(target, set);
			}
			set.add(from);
		}
	}
	
	public void visitIfInstruction(IfInstruction branch) {
		BasicBlock from = createBlock();
		createEdge(from, branch.getTarget());
		// Fall-through edge for the false branch.
		createEdge(from, mInstructions[mCurrent+1]);		
	}

	public void visitJsrInstruction(JsrInstruction jsr) {
		BasicBlock from = createBlock();
		createEdge(from, jsr.getTarget());
		// The return edge is added later by patchJsrs, not here.
		mJsrs.put(mInstructions[mCurrent], from);
	}

	public void visitGotoInstruction(GotoInstruction goTo) {
		BasicBlock from = createBlock();
		createEdge(from, goTo.getTarget());		
	}

	public void visitATHROW(ATHROW athrow) {
		// Closes the block with no successor. Handler edges come only from the exception patching.
		createBlock();
	}
	
	public void visitReturnInstruction(ReturnInstruction xReturn) {
		createBlock();
	}

	public void visitRET(RET ret) {
		createBlock();
	}

	public void visitSelect(Select select) {
		BasicBlock from = createBlock();
		createEdge(from, select.getTarget());
		InstructionHandle[] handles = select.getTargets();
		int n = handles.length;
		for (int i = 0; i < n; i++) {
			createEdge(from, handles[i]);
		}
	}

}
