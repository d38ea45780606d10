// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.eclipse;

import com.m7.util.FileUtil;
import com.m7.wide.eclipse.util.EclipseTypeUtil;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/** Finds a class ("a.B", or "a.B$C" for a member class) in the Java project of a project folder. */
public class EclipseJavaTypeRetriever
{
	private IType mType;
	private TypeDeclaration mTypeDeclaration;

	public EclipseJavaTypeRetriever(String className, File projectFolder)
	{
		IProject project = Util.UrlToProject(FileUtil.getFileUrl(projectFolder));
		IJavaProject jproj = project == null ? null : Util.getJavaProject(project);
		try
		{
			mType = jproj == null ? null : jproj.findType(className.replace('$', '.'));
		}
		catch (JavaModelException ex)
		{
			mType = null;
		}
	}

	/** The class, or null when it is not found. */
	public IType getJavaType()
	{
		return mType;
	}

	/** The source file of the class, or null when it comes from a class file. */
	public ICompilationUnit getCompilationUnit()
	{
		return mType.getCompilationUnit();
	}

	/** The class's declaration in its parsed source file, or null when it has none. */
	public TypeDeclaration getTypeDeclaration()
	{
		if (mTypeDeclaration == null && getCompilationUnit() != null)
		{
			ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
			parser.setSource(getCompilationUnit());
			mTypeDeclaration = EclipseTypeUtil.findTypeDeclaration((CompilationUnit)parser.createAST(null), mType.getElementName());
		}
		return mTypeDeclaration;
	}
}
