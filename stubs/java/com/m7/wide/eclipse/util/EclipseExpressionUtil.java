// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeLiteral;

/** Evaluates expressions of JDT syntax trees. */
public class EclipseExpressionUtil
{
	/**
	 * The value of a constant expression, such as an annotation member's: a String, a boxed number
	 * or boolean, or a Character; the qualified type name of a class literal; "a.b.E.X" for an enum
	 * constant; a List of the values of an array. Names are resolved through the tree's bindings, or
	 * without them through the imports of the type and the types of the project. Null for others.
	 */
	public static Object getExpressionConstant(Expression expr, IType type, IJavaProject project)
	{
		if (expr instanceof ArrayInitializer)
		{
			List<Object> values = new ArrayList<Object>();
			for (Object e : ((ArrayInitializer)expr).expressions())
				values.add(getExpressionConstant((Expression)e, type, project));
			return values;
		}
		if (expr instanceof TypeLiteral)
		{
			ITypeBinding tb = ((TypeLiteral)expr).getType().resolveBinding();
			return tb != null ? tb.getQualifiedName() : resolveTypeName(((TypeLiteral)expr).getType().toString(), type, project);
		}
		Object value = expr.resolveConstantExpressionValue();
		if (value != null)
			return value;
		if (expr instanceof Name)
		{
			IBinding b = ((Name)expr).resolveBinding();
			if (b instanceof IVariableBinding && ((IVariableBinding)b).isEnumConstant())
				return ((IVariableBinding)b).getDeclaringClass().getQualifiedName() + "." + b.getName();
			if (b == null && expr instanceof QualifiedName)
				return resolveTypeName(((QualifiedName)expr).getQualifier().getFullyQualifiedName(), type, project) + "." + ((QualifiedName)expr).getName().getIdentifier();
			return b == null ? ((Name)expr).getFullyQualifiedName() : null;
		}
		if (expr instanceof StringLiteral)
			return ((StringLiteral)expr).getLiteralValue();
		if (expr instanceof BooleanLiteral)
			return Boolean.valueOf(((BooleanLiteral)expr).booleanValue());
		if (expr instanceof CharacterLiteral)
			return Character.valueOf(((CharacterLiteral)expr).charValue());
		if (expr instanceof NumberLiteral)
			return parseNumber(((NumberLiteral)expr).getToken());
		return null;
	}

	/** The qualified name of a type name written in the type's source; the name itself when it cannot be resolved. */
	private static String resolveTypeName(String name, IType type, IJavaProject project)
	{
		try
		{
			if (project.findType(name) != null)
				return name;
			String[][] resolved = type.resolveType(name);
			if (resolved != null)
				return resolved[0][0].length() == 0 ? resolved[0][1] : resolved[0][0] + "." + resolved[0][1];
		}
		catch (JavaModelException ex)
		{
		}
		return name;
	}

	/** The value of a number literal: "10" an Integer, "10L" a Long, "1.5f" a Float, "1.5" a Double. */
	private static Number parseNumber(String token)
	{
		String t = token.toLowerCase().replace("_", "");
		if (t.endsWith("l"))
			return Long.decode(t.substring(0, t.length() - 1));
		if (t.startsWith("0x"))
			return Integer.decode(t);
		if (t.endsWith("f"))
			return Float.valueOf(t);
		if (t.endsWith("d") || t.indexOf('.') >= 0 || t.indexOf('e') >= 0)
			return Double.valueOf(t);
		return Integer.decode(t);
	}
}
