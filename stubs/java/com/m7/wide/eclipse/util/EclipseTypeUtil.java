// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse.util;

import java.util.function.Function;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/** Finds declarations in JDT syntax trees and makes names and working copies. */
public class EclipseTypeUtil
{
	/** The first method of that name declared by the type, or null. */
	public static MethodDeclaration findMethodDeclaration(TypeDeclaration td, String name)
	{
		for (MethodDeclaration md : td.getMethods())
		{
			if (md.getName().getIdentifier().equals(name))
				return md;
		}
		return null;
	}

	/** The first method of that name declared by a top-level class of the unit, or null. */
	public static MethodDeclaration findMethodDeclaration(CompilationUnit cu, String name)
	{
		return findInTypes(cu, td -> findMethodDeclaration(td, name));
	}

	/** The fragment declaring the field of that name in the type ("b" in "int a, b;"), or null. */
	public static VariableDeclarationFragment findFieldDeclaration(TypeDeclaration td, String name)
	{
		for (FieldDeclaration fd : td.getFields())
		{
			for (Object f : fd.fragments())
			{
				if (((VariableDeclarationFragment)f).getName().getIdentifier().equals(name))
					return (VariableDeclarationFragment)f;
			}
		}
		return null;
	}

	/** The fragment declaring the field of that name in a top-level class of the unit, or null. */
	public static VariableDeclarationFragment findFieldDeclaration(CompilationUnit cu, String name)
	{
		return findInTypes(cu, td -> findFieldDeclaration(td, name));
	}

	/** The class or interface of that simple name in the unit, a member type too, or null. */
	public static TypeDeclaration findTypeDeclaration(CompilationUnit cu, String simpleName)
	{
		return findInTypes(cu, td -> findTypeDeclaration(td, simpleName));
	}

	/** The first thing find gives for a top-level class of the unit, or null. */
	private static <T> T findInTypes(CompilationUnit cu, Function<TypeDeclaration, T> find)
	{
		for (Object t : cu.types())
		{
			T found = t instanceof TypeDeclaration ? find.apply((TypeDeclaration)t) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static TypeDeclaration findTypeDeclaration(TypeDeclaration td, String simpleName)
	{
		if (td.getName().getIdentifier().equals(simpleName))
			return td;
		for (TypeDeclaration member : td.getTypes())
		{
			TypeDeclaration found = findTypeDeclaration(member, simpleName);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * A name to write in the unit for a type ("a.b.C", when isType) or an enum constant ("a.b.E.X"):
	 * the type by its simple name ("C", "E.X"), imported if need be, or the qualified name when
	 * another type of that simple name is in the way.
	 */
	public static Name newName(String qualifiedName, boolean isType, CompilationUnit cu)
	{
		String typeName = isType ? qualifiedName : qualifiedName.substring(0, Math.max(qualifiedName.lastIndexOf('.'), 0));
		int dot = typeName.lastIndexOf('.');
		if (dot < 0)
			return cu.getAST().newName(qualifiedName);
		String simpleName = typeName.substring(dot + 1);
		return cu.getAST().newName(importType(cu, typeName, simpleName) ? simpleName + qualifiedName.substring(typeName.length()) : qualifiedName);
	}

	/** Whether the unit can name the type by its simple name, once it imports it if it must. */
	private static boolean importType(CompilationUnit cu, String typeName, String simpleName)
	{
		String pkg = typeName.substring(0, typeName.lastIndexOf('.'));
		for (Object o : cu.imports())
		{
			ImportDeclaration id = (ImportDeclaration)o;
			String name = id.getName().getFullyQualifiedName();
			if (id.isStatic())
				continue;
			if (id.isOnDemand() ? name.equals(pkg) : name.equals(typeName))
				return true;
			if (!id.isOnDemand() && name.endsWith("." + simpleName))
				return false;
		}
		if (cu.getPackage() != null && cu.getPackage().getName().getFullyQualifiedName().equals(pkg))
			return true;
		for (Object t : cu.types())
		{
			if (((AbstractTypeDeclaration)t).getName().getIdentifier().equals(simpleName))
				return false;
		}
		if (!pkg.equals("java.lang"))
		{
			AST ast = cu.getAST();
			ImportDeclaration id = ast.newImportDeclaration();
			id.setName(ast.newName(typeName));
			cu.imports().add(id);
		}
		return true;
	}

	/**
	 * A working copy of the class's source file holding the source. A class with no source file yet
	 * gets one in the package of the project's first source folder.
	 */
	public static ICompilationUnit newCompilationUnitWorkingCopy(IJavaProject project, String qualifiedName, char[] source) throws JavaModelException
	{
		IType type = project.findType(qualifiedName);
		ICompilationUnit cu = type == null ? null : type.getCompilationUnit();
		int dot = qualifiedName.lastIndexOf('.');
		for (IPackageFragmentRoot root : project.getPackageFragmentRoots())
		{
			if (cu == null && root.getKind() == IPackageFragmentRoot.K_SOURCE)
				cu = root.getPackageFragment(dot < 0 ? "" : qualifiedName.substring(0, dot)).getCompilationUnit(qualifiedName.substring(dot + 1) + ".java");
		}
		ICompilationUnit copy = cu.getWorkingCopy(null);
		copy.getBuffer().setContents(source);
		return copy;
	}
}
