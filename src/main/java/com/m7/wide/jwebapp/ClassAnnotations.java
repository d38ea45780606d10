/*
 * Loads a Java class's source, either from the project or from supplied source text as a working
 * copy, and parses it into a JDT DOM tree with bindings. It then indexes the annotations of the
 * named type, its methods and its fields. Type annotations are kept in one list in visit order.
 * Method and field annotations are kept in maps keyed by simple member name, each value being a
 * list. The lookup, ensure, create and delete methods read these indexes and change the DOM
 * modifiers in the same step, so the indexes and the tree stay in agreement. Container annotations
 * are expanded through their "value" member.
 */
package com.m7.wide.jwebapp;

import com.m7.util.ObjectUtil;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.util.EclipseTypeUtil;
import com.m7.wide.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Represents the annotations of a Java class. 
 */
public class ClassAnnotations
{
  /**
   * Passes a null source, so the class is looked up in the web app's Java project.
   */
  public ClassAnnotations(String qualifiedName, WebApp webApp) throws Exception
  {
    this(qualifiedName, null, webApp);
  }

  public ClassAnnotations(String qualifiedName, String javaSrc, WebApp webApp)
                                    throws Exception
  {
    mJavaProject = Util.getJavaProjectFromWebApp(webApp);

    // With no source text the type must exist in the project and have a compilation unit. A
    // binary-only type has none, and so fails here.
    if (javaSrc == null)
    {
      mType = mJavaProject.findType(qualifiedName);
      if (mType == null)
        throw new Exception("The class " + qualifiedName + " does not exist.");

      mCompilationUnit = mType.getCompilationUnit();
      if (mCompilationUnit == null)
        throw new Exception("The source code for " +
                                              qualifiedName + " does not exist.");
    }
    else
    {
      // Builds a working copy from the given text. The type is then taken by simple name, and this
      // branch does not check that it exists.
      mCompilationUnit = EclipseTypeUtil.newCompilationUnitWorkingCopy(
                                mJavaProject, qualifiedName, javaSrc.toCharArray());
      mType = mCompilationUnit.getType(ObjectUtil.getClassName(qualifiedName));
    }

    // Bindings are resolved so that later code can work with resolved types. Passing null to
    // createAST means no progress monitor is used.
    ASTParser parser = ASTParser.newParser(AST.JLS3);
    parser.setSource(mCompilationUnit);
    parser.setResolveBindings(true);
    mCompilationUnitNode = (CompilationUnit)parser.createAST(null);

    mCompilationUnitNode.accept(new ASTVisitor()
    {
      public boolean visit(TypeDeclaration td)
      {
        // Only descend into the type named after the class:
        String className = ObjectUtil.getClassName(qualifiedName);
        // Returning false skips the whole subtree. Annotations on any other type are never
        // visited, including nested types with a different name, so they are not indexed.
        return td.getName().getIdentifier().equals(className);
      }

      public boolean visit(MarkerAnnotation node)
      {
        // All three annotation kinds go through the same filter. Annotations nested in member
        // values are also visited, but they are dropped because their parent is not a declaration.
        addAnnotation(node);
        return true;
      }

      public boolean visit(NormalAnnotation node)
      {
        addAnnotation(node);
        return true;
      }

      public boolean visit(SingleMemberAnnotation node)
      {
        addAnnotation(node);
        return true;
      }
    });
  }

  /**
   * Returns the <code>IJavaProject</code>.
   */
  public IJavaProject getJavaProject()
  {
    return mJavaProject;
  }

  /**
   * Returns the <code>CompilationUnit</code>.
   */
  public CompilationUnit getCompilationUnitNode()
  {
    return mCompilationUnitNode;
  }

  /**
   * Returns the <code>ICompilationUnit</code>.
   */
  public ICompilationUnit getCompilationUnit()
  {
    return mCompilationUnit;
  }

  /**
   * Returns the <code>IType</code>.
   */
  public IType getType()
  {
    return mType;
  }

  /**
   * Returns the type annotations, ordered by position.
   */
  public List getTypeAnnotations()
  {
    // Returns the internal list itself, so changes made by a caller change this object's index.
    return mTypeAnnotations;
  }

  /**
   * Returns the annotation with the specified qualified name, or null.
   */
  public AnnotationData getTypeAnnotation(String qualifiedName)
  {
    // Linear scan that returns the first entry whose getName equals the argument exactly.
    List annotations = getTypeAnnotations();
    for (int i = 0, n = annotations.size(); i < n; i++)
    {
      AnnotationData ad = (AnnotationData)annotations.get(i);
      if (ad.getName().equals(qualifiedName))
        return ad;
    }
    return null;
  }

  /**
   * Returns the annotations with the specified qualified name, also
   * expanding a Containers if any.
   */
  public List getTypeAnnotations(String multipleName, String singleName)
  {
    // The container takes precedence. When the multiple annotation exists, its "value" list is
    // returned and any single annotation also present is ignored. With only the single annotation
    // present, a one-element list results. With neither, an empty modifiable list results.
    AnnotationData ad = getTypeAnnotation(multipleName);
    if (ad != null)
      return ad.getListMemberValue("value");

    List result = new ArrayList(1);
    ad = getTypeAnnotation(singleName);
    if (ad != null)
      result.add(ad);

    return result;
  }

  /**
   * Method annotations are keyed by simple name only, so overloads of one method share a single
   * list.
   */
  private List mTypeAnnotations = new ArrayList();
  private Map mMethodAnnotations = new HashMap();
  /**
   * An annotation on a field declaration with several fragments is stored under each fragment's
   * name.
   */
  private Map mFieldAnnotations = new HashMap();

  /**
   * Returns a list of the annotations for the specified method, with the
   * first annotation appearing first in the list, or the annotations
   * for the specified public field, or an empty list if no annotations exist.
   */
  public List getClassMemberAnnotations(String getterName, String fieldName)
  {
    // A non-null getter name wins, and fieldName is then ignored. When nothing is found, the
    // immutable Collections.EMPTY_LIST is returned, so callers must not add to the result.
    List l = getterName != null ?
          (List)mMethodAnnotations.get(getterName) :
          (List)mFieldAnnotations.get(fieldName);

    if (l == null)
      l = Collections.EMPTY_LIST;

    return l;
  }

  /**
   * Returns the annotation with the specified qualified name, or null.
   */
  public AnnotationData getClassMemberAnnotation(String getterName, String fieldName,
                                                                String qualifiedName)
  {
    List annotations = getClassMemberAnnotations(getterName, fieldName);
    for (int i = 0, n = annotations.size(); i < n; i++)
    {
      AnnotationData ad = (AnnotationData)annotations.get(i);
      if (ad.getName().equals(qualifiedName))
        return ad;
    }
    return null;
  }

  /**
   * Returns the annotations with the specified qualified name, also
   * expanding a Containers if any.
   */
  public List getClassMemberAnnotations(String getterName, String fieldName,
                                     String multipleName, String singleName)
  {
    // Same container-first rule as the type-level version, applied to one method or field.
    AnnotationData ad = getClassMemberAnnotation(getterName, fieldName, multipleName);
    if (ad != null)
      return ad.getListMemberValue("value");

    List result = new ArrayList(1);
    ad = getClassMemberAnnotation(getterName, fieldName, singleName);
    if (ad != null)
      result.add(ad);

    return result;
  }

  /**
   * Returns the method annotations, indexed by method name.
   */
  public Map getGettersAnnotations()
  {
    // Returns the live map, so changes made by callers affect lookups.
    return mMethodAnnotations;
  }


  /**
   * Returns the field annotations, indexed by field name.
   */
  public Map getFieldsAnnotations()
  {
    return mFieldAnnotations;
  }

  public AnnotationData newTypeAnnotation(String qualifiedName)
  {
    // Finds the declaration in the parsed tree by the IType's simple name. The assert only fires
    // when assertions are enabled.
    TypeDeclaration td = EclipseTypeUtil.findTypeDeclaration(
                          mCompilationUnitNode, mType.getElementName());
    assert td != null;
    return newAnnotation(qualifiedName, td);
  }


  /** 
   * Returns the existing type annotation with the specified name,
   * else creates a new one.
   */
  public AnnotationData ensureTypeAnnotation(String qualifiedName)
  {
    AnnotationData ad = getTypeAnnotation(qualifiedName);
    if (ad == null)
      ad = newTypeAnnotation(qualifiedName);

    return ad;
  }

  public AnnotationData newClassMemberAnnotation(String methodName, String fieldName,
                                                               String qualifiedName)
  {
    Object o = null;
    // The method is located by name alone. A field's annotation goes onto its enclosing
    // FieldDeclaration, so it applies to every variable declared in that statement.
    if (methodName != null)
      o = EclipseTypeUtil.findMethodDeclaration(mCompilationUnitNode, methodName);
    else
    {  
      VariableDeclarationFragment vdf = 
         EclipseTypeUtil.findFieldDeclaration(mCompilationUnitNode, fieldName);
      if (vdf != null)
        o = (FieldDeclaration)vdf.getParent();
    }
    assert o != null;
    return newAnnotation(qualifiedName, (BodyDeclaration)o);
  }

  /** 
   * Returns the existing class member annotation with the specified name,
   * else creates a new one.
   */
  public AnnotationData ensureClassMemberAnnotation(String methodName,
                                             String fieldName, String qualifiedName)
  {
    AnnotationData ad = getClassMemberAnnotation(methodName, fieldName, qualifiedName);
    if (ad == null)
      ad = newClassMemberAnnotation(methodName, fieldName, qualifiedName);

    return ad;
  }

  /** 
   * Creates a new annotation that is not linked to a class member,
   * for use as a member value.
   */
  public AnnotationData newMemberValueAnnotation(String qualifiedName)
  {
    // With no owner, the annotation is neither inserted into any declaration nor indexed.
    return newAnnotation(qualifiedName, null);
  }

  /** 
   * Creates a new annotation with no member values.
   */
  AnnotationData newAnnotation(String qualifiedName, BodyDeclaration bd)
  {
    AnnotationData ad = new AnnotationData(qualifiedName, bd, this);
    if (bd != null)
    {
      // Scans the modifiers from the end to find the last annotation. For [@A, public, static] the
      // index is 1; for [public, @A, final] it is 2; for [public, static] it is 0.
      List modifiers = bd.modifiers();

      int index = 0;
      for (int i = modifiers.size() - 1; i >= 0; i--)
      {
        if (modifiers.get(i) instanceof Annotation)
        {
          index = i + 1;
          break;
        }
      }

      //
      // The annotation is inserted right after the last existing
      // annotation, or first among the modifiers if there is none.
      //
      modifiers.add(index, ad.getAnnotation());
      // Indexes the new annotation so that later get or ensure calls find it instead of creating a
      // duplicate.
      addAnnotation(ad);

      return ad;
    }
    return ad;
  }

  /**
   * Deletes the annotations for a particular method or field.
   */
  public void deleteClassMemberAnnotations(String methodName,
                                        String fieldName, Set names)
  {
    // Works on a copy because deleteAnnotation removes entries from the live list. Iterating that
    // list directly would shift the indices and skip entries.
    List list = new ArrayList(getClassMemberAnnotations(methodName, fieldName));

    for (int i = 0, n = list.size(); i < n; i++)
    {
      AnnotationData ad = (AnnotationData)list.get(i);
      if (names.contains(ad.getName()))
        deleteAnnotation(ad);
    }
  }

  /**
   * Deletes certain type annotations.
   */
  public void deleteTypeAnnotations(Set names)
  {
    // Copied for the same reason as in deleteClassMemberAnnotations.
    List list = new ArrayList(getTypeAnnotations());

    for (int i = 0, n = list.size(); i < n; i++)
    {
      AnnotationData ad = (AnnotationData)list.get(i);
      if (names.contains(ad.getName()))
        deleteAnnotation(ad);
    }
  }

  public void deleteAnnotation(AnnotationData ad)
  {
    // The owner decides which index the entry is removed from. For fields, it is removed from the
    // list of every fragment the declaration contains.
    BodyDeclaration bd = ad.getOwner();

    //
    // bd is null for annotations created by
    // newMemberValueAnnotation.
    //
    if (bd != null)
    {
      if (bd instanceof TypeDeclaration)
        mTypeAnnotations.remove(ad);
      else if (bd instanceof MethodDeclaration)
      {
        String methName = ((MethodDeclaration)bd).getName().getIdentifier();
        List l = (List)mMethodAnnotations.get(methName);
        if (l != null)
          l.remove(ad);
      }
      else
      {
        assert bd instanceof FieldDeclaration;

        Iterator iter = ((FieldDeclaration)bd).fragments().iterator();
        while (iter.hasNext())
        {
          VariableDeclarationFragment vdf = (VariableDeclarationFragment)iter.next();
          String fieldName = vdf.getName().getIdentifier();

          List l = (List)mFieldAnnotations.get(fieldName);
          if (l != null)
            l.remove(ad);
        }
      }
    }

    // ASTNode.delete detaches the annotation node from its parent in the DOM tree. This runs
    // whether or not the annotation had an owner.
    ad.getAnnotation().delete();
  }

  private void addAnnotation(Annotation annotation)
  {
    ASTNode parent = annotation.getParent();
    // Only annotations placed directly on a type, method or field are recorded. Parameter
    // annotations and annotations used as member values fail this test.
    if (parent instanceof TypeDeclaration ||
        parent instanceof MethodDeclaration ||
        parent instanceof FieldDeclaration)
    {
      AnnotationData ad = new AnnotationData(annotation, this);
      addAnnotation(ad);
    }
  }

  private void addAnnotation(AnnotationData ad)
  {
    BodyDeclaration bd = ad.getOwner();
    // An annotation without an owner is never indexed.
    if (bd == null)
      return;

    if (bd instanceof TypeDeclaration)
      mTypeAnnotations.add(ad);
    else if (bd instanceof MethodDeclaration)
      addAnnotation(ad, ((MethodDeclaration)bd).getName().getIdentifier(), true);
    else
    {
      assert bd instanceof FieldDeclaration;

      Iterator iter = ((FieldDeclaration)bd).fragments().iterator();
      while (iter.hasNext())
      {
        VariableDeclarationFragment vdf = (VariableDeclarationFragment)iter.next();
        addAnnotation(ad, vdf.getName().getIdentifier(), false);
      }
    }
  }

  private void addAnnotation(AnnotationData ad, String memberName, boolean isMethod)
  {
    // Creates the list on the first annotation for a member. Later ones are appended, so parsed
    // annotations keep the order in which they were visited.
    Map map = isMethod ? mMethodAnnotations : mFieldAnnotations;

    List l = (List)map.get(memberName);
    if (l == null)
    {
      l = new ArrayList();
      l.add(ad);
      map.put(memberName, l);
    }
    else
      l.add(ad);
  }

  /**
   * The DOM tree that the create and delete methods edit is mCompilationUnitNode. mType may come
   * from the working copy when source text was given.
   */
  private IJavaProject mJavaProject;
  private IType mType;
  private CompilationUnit mCompilationUnitNode;
  private ICompilationUnit mCompilationUnit;
}
