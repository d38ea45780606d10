package com.m7.wide.jwebapp;

import com.m7.wide.eclipse.util.EclipseExpressionUtil;
import com.m7.wide.eclipse.util.EclipseTypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;

/**
 * Represents a Java annotation.
 * This is a convenience class that extracts relevant data of the owned
 * {@link Annotation} AST node, and provides an interface to manipulate this
 * data through the AST node, maintaining data and AST consistency.
 * 
 */
public class AnnotationData {
  private String mQualifiedName;
  private Annotation mAnnotation;
  /**
   * Maps member name to MemberValue. A single-member annotation's only entry is under
   * SINGLE_MEMBER_NAME.
   */
  private Map mMembers = new HashMap();
  private BodyDeclaration mOwner;
  private ClassAnnotations mClassAnnotations;
  
  public final static int NO_SUBTYPE = 0;
  public final static int CLASS_SUBTYPE = 1;
  public final static int ENUM_SUBTYPE = 2;
  
  private static class MemberValue {
    Object mValue;
    /**
     * Null for the value of a single-member annotation, which has no pair node.
     */
    MemberValuePair mPair;
    /**
     * Holds one of NO_SUBTYPE, CLASS_SUBTYPE or ENUM_SUBTYPE.
     */
    byte mSubType;
    
    MemberValue(Object value,int subType, MemberValuePair mvp) {
      mValue = value;
      mPair = mvp;
      mSubType = (byte)subType;
    }
  }
  
  /** The (dummy) member name used in a single-member annotation. */
  public static final String SINGLE_MEMBER_NAME = "value";

  /**
   * Creates an annotation object for a given {@link Annotation} AST node.
   *
   * @param annotation
   *          the annotation AST node.
   * @param classAnnotations
   *          the object that owns and associates this annotation.
   */
  AnnotationData(Annotation annotation, ClassAnnotations classAnnotations) {
    // The binding is null when the type is unresolved. The fallback is the name as written, which
    // may be a simple rather than qualified name.
    ITypeBinding tb = annotation.getTypeName().resolveTypeBinding();
    if (tb != null) {
      mQualifiedName = tb.getQualifiedName();
    }
    else { // Cannot/did not have to resolve annotation type
      mQualifiedName = annotation.getTypeName().getFullyQualifiedName();
    }
    mAnnotation = annotation;
    mClassAnnotations = classAnnotations;
    // Cache the corresponding body declaration node of this annotation
    // NOTE that it may actually be the annotation declaration node in case of an
    // annotation's annotation.
    ASTNode parent = mAnnotation.getParent();
    // mOwner stays null when the parent is not a body declaration, e.g. for an annotation nested
    // inside another annotation's value.
    if (parent instanceof BodyDeclaration) {
      mOwner = (BodyDeclaration)parent;
    }
    // Marker annotations have no members, so mMembers stays empty for them.
    if (annotation.isNormalAnnotation()) {
      List values = ((NormalAnnotation)annotation).values();
      for (int i = 0, n = values.size(); i < n; ++i) {
        MemberValuePair mvp = (MemberValuePair)values.get(i);
        String memberName = mvp.getName().getIdentifier();
        MemberValue mv = computeMemberValue(mvp.getValue(), mvp);
        mMembers.put(memberName, mv);
      }
    }
    else
    if (annotation.isSingleMemberAnnotation()) {
      SingleMemberAnnotation sma = (SingleMemberAnnotation)annotation;
      MemberValue mv = computeMemberValue(sma.getValue(), null);
      mMembers.put(SINGLE_MEMBER_NAME, mv);
    }
  }

  /**
   * Creates an annotation object for a new {@link Annotation} AST node.
   *
   * @param qualifiedName
   *          the qualified name of the new annotation to create.
   * @param owner
   *          the body declaration owner of the new annotation to create.
   * @param classAnnotations
   *          the object that owns and associates this annotation.
   */
  AnnotationData(String qualifiedName, BodyDeclaration owner,
      ClassAnnotations classAnnotations) {
    mQualifiedName = qualifiedName;
    mClassAnnotations = classAnnotations;
    AST ast = mClassAnnotations.getCompilationUnitNode().getAST();
    // New annotations always start as normal annotations, so setMemberValue can add member pairs
    // to them.
    mAnnotation = ast.newNormalAnnotation();
    if (qualifiedName != null) {
      mAnnotation.setTypeName(
        EclipseTypeUtil.newName(qualifiedName, true,
            mClassAnnotations.getCompilationUnitNode()));
    }
    mOwner = owner;
  }

  /**
   * Gets the annotation qualified type name.
   * 
   * @return the qualified name of the annotation type.
   */
  public String getName(){
    return mQualifiedName;
  }

  /**
   * Get a reference to the {@link Annotation} AST node.
   *
   * @return a reference to the {@link Annotation} AST node.
   */
  public Annotation getAnnotation() {
    return mAnnotation;
  }

  /**
   * Get the body declaration that owns this annotation.
   *
   * @return the body declaration that owns this annotation or null.
   */
  public BodyDeclaration getOwner() {
    return mOwner;
  }
  
  /** 
   * Get the set of member names in this annotation.
   *
   * @return the set of member names in this annotation.
   */
  public Set getMemberNames() {
    // This is the map's live key set, so it reflects later setMemberValue calls.
    return mMembers.keySet();
  }
  
  /** 
   * Get the member value held by given name.
   *
   * @param name
   *    the name of member to get.
   * @return the member value held by given name or null if no such member.
   */
  public Object getMemberValue(String name) {
    MemberValue mv = (MemberValue)mMembers.get(name);
    if (mv == null) {
      return null;
    }
    return mv.mValue;
  }

  /** 
   * Get the String member value held by given name.
   * 
   * @return the String member held by given name or null.
   */
  public String getStrMemberValue(String memberName) {
    Object o = getMemberValue(memberName);
    if (o == null) {
      return null;
    }
    // Lists and nested annotations have no meaningful string form here.
    assert !(o instanceof List) && !(o instanceof AnnotationData);
    return o.toString();
  }

  /** 
   * Get the annotation member value held by given name.
   * @return the member value held by given name or null if no such member.
   */
  public AnnotationData getAnnotationMemberValue(String memberName) {
    // Throws ClassCastException if the member holds anything other than a nested annotation.
    return (AnnotationData)getMemberValue(memberName);
  }
  
  /**
   * Gets the list of values of a member name or null if no such list.
   * If the member holds a single value, the value is returned in a list
   * consisting of one {@link Object} value.
   * 
   * @param name
   *          the member name.
   * @return the list of values or null if no such list.
   */
  public List getListMemberValue(String name) {
    Object o = getMemberValue(name);
    if (o != null && !(o instanceof List)) {
      // A scalar is wrapped in a fresh list, so changes to it do not reach the member. A stored
      // list is returned itself.
      List l = new ArrayList(1);
      l.add(o);
      return l;
    }
    return (List)o;
  }

  /**
   * Set the value for a member.
   * The member is created if it does not exist and the value is not null.
   * If a list value consists entirely of {@link AnnotationData} objects, the
   * member value is set to an array of nested annotations.
   *   
   * @param memberName
   *          the member name.
   * @param value
   *          the value to set or null to remove the member.
   *          If value is a list of values, each value that is an 
   *          {@link AnnotationData} object is used to create an item in the
   *          nested annotation array of the member's value.
   * @param valueSubType
   *          the subtype of a string value: {@link #NO_SUBTYPE},
   *          {@link #CLASS_SUBTYPE} or {@link #ENUM_SUBTYPE}.
   */
  public void setMemberValue(String memberName, Object value, int valueSubType) {
    MemberValue mv = (MemberValue)mMembers.get(memberName);
    if (value != null) {
      // Set AST node or create new one
      Expression memberExpr = computeMemberExpr(value, valueSubType);
      if (mv != null) {
        mv.mValue = value;
        mv.mSubType = (byte)valueSubType;
        if (mv.mPair != null) {
          mv.mPair.setValue(memberExpr);// Replace value
        }
        else { // Replace existing expression for single-member annotation
          ((SingleMemberAnnotation)mAnnotation).setValue(memberExpr);
        }
      }
      else if (mAnnotation instanceof NormalAnnotation) {
          // Create a new member value pair
        AST ast = mClassAnnotations.getCompilationUnitNode().getAST();
        MemberValuePair mvp = ast.newMemberValuePair();
        mvp.setName(ast.newSimpleName(memberName));
        mvp.setValue(memberExpr);
        ((NormalAnnotation)mAnnotation).values().add(mvp);
        mv = new MemberValue(value, valueSubType, mvp);
      }
      else if (mAnnotation instanceof MarkerAnnotation) {
        // Get rid of this!
        mClassAnnotations.deleteAnnotation(this);
        // Replace the marker annotation with a new annotation holding the value
        BodyDeclaration owner = getOwner();
        assert owner != null;
        AnnotationData na;
        if (owner instanceof TypeDeclaration) {
          na = mClassAnnotations.newTypeAnnotation(getName());
        }
        else {
          na = mClassAnnotations.newAnnotation(getName(), owner);
        }
        na.setMemberValue(memberName, value, valueSubType);
        // Returns early so the deleted object's mMembers is left untouched.
        return;
      }
      else {
          // Set the value of the single-member annotation
        ((SingleMemberAnnotation)mAnnotation).setValue(memberExpr);
        mv = new MemberValue(value, valueSubType, null);
      }
      mMembers.put(memberName, mv);
    }
    else if (mv != null) {
      if (mv.mPair != null) {
        mv.mPair.delete();
      }
      else {
        // A single-member annotation cannot exist without its value, so removing that value
        // deletes the whole annotation.
        mClassAnnotations.deleteAnnotation(this);
      }
      mMembers.remove(memberName);
    }
  }

  /**
   * Set the value for a member.
   * Same as {@link #setMemberValue(String, Object, int)} with
   * {@link #NO_SUBTYPE} as the value subtype.
   *   
   * @param memberName
   *          the member name.
   * @param value
   *          the value to set or null to remove the member.
   *          If value is a list of values, each value that is an 
   *          {@link AnnotationData} object is used to create an item in the
   *          nested annotation array of the member's value.
   */
  public void setMemberValue(String memberName, Object value) {
    setMemberValue(memberName, value, NO_SUBTYPE);
  }

  private MemberValue computeMemberValue(Expression memberValueExpr, 
                                         MemberValuePair mvp) {
    Object memberValue = null;
    // An array becomes a list of AnnotationData only if every element is an annotation. Otherwise
    // the whole array falls back to constant evaluation. An empty array yields an empty list.
    if (memberValueExpr instanceof ArrayInitializer) {
      List exprs = 
        ((ArrayInitializer)memberValueExpr).expressions();
      List valueList = new ArrayList(exprs.size());
      memberValue = valueList;
      for (Iterator iter = exprs.iterator(); iter.hasNext();) {
        Expression expr = (Expression)iter.next();
        if (!(expr instanceof Annotation)) {
          memberValue = null;
          break;
        }
        valueList.add(new AnnotationData((Annotation)expr, mClassAnnotations));
      }
    }
    if (memberValue == null) {
      if (memberValueExpr instanceof Annotation) {
        memberValue = new AnnotationData((Annotation)memberValueExpr,
                                        mClassAnnotations);
      }
      else {
        memberValue = EclipseExpressionUtil.getExpressionConstant(memberValueExpr,
            mClassAnnotations.getType(),
            mClassAnnotations.getJavaProject());
      }
    }
    // An array takes the subtype of its first element, and an empty array takes NO_SUBTYPE.
    return new MemberValue(memberValue, subType(memberValueExpr), mvp);
  }

  private int subType(Expression expr) {
    if (expr instanceof TypeLiteral) {
      return CLASS_SUBTYPE;
    }
    // Any name expression, qualified or simple, is recorded as ENUM_SUBTYPE.
    if (expr instanceof Name) {
      return ENUM_SUBTYPE;
    }
    if (expr instanceof ArrayInitializer) {
      List exprs = ((ArrayInitializer)expr).expressions();
      if (!exprs.isEmpty()) {
        return subType((Expression)exprs.get(0));
      }
    }
    return NO_SUBTYPE;
  }

  private Expression computeMemberExpr(Object value, int subType) {
    Expression memberExpr = null;
    AST ast = mClassAnnotations.getCompilationUnitNode().getAST();
    // Only an all-annotation list becomes a nested annotation array. Any other list is passed to
    // getConstantExpression. An empty list gives an empty initializer.
    if (value instanceof List) {
      ArrayInitializer ai = ast.newArrayInitializer();
      memberExpr = ai;
      for (Iterator iter = ((List)value).iterator(); iter.hasNext();) {
        Object item = iter.next();
        if (!(item instanceof AnnotationData)) {
          memberExpr = null;
          break;
        }
        ai.expressions().add(newAnnotation((AnnotationData)item));
      }
    }
    if (memberExpr == null) {
      if (value instanceof AnnotationData) {// Nested annotation
        memberExpr = newAnnotation((AnnotationData)value);
      }
      else {
        memberExpr = getConstantExpression(value, ast, subType);
      }
    }
    return memberExpr;
  }
  
  /**
   * Builds a fresh node from the data of ad rather than reusing its node. Members come out in
   * HashMap iteration order, which may differ from the source order.
   */
  private Annotation newAnnotation(AnnotationData ad) {
    AST ast = mClassAnnotations.getCompilationUnitNode().getAST();
    NormalAnnotation na = ast.newNormalAnnotation();
    na.setTypeName(EclipseTypeUtil.newName(ad.mQualifiedName, true,
        mClassAnnotations.getCompilationUnitNode()));
    for (Iterator iter = ad.mMembers.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry)iter.next();
      String memberName = (String)entry.getKey();
      MemberValue mv = (MemberValue)entry.getValue();
      Expression memberExpr = ad.computeMemberExpr(mv.mValue, mv.mSubType);
      assert memberExpr != null;
      if (memberExpr == null) {
        continue;
      }
      MemberValuePair mvp = ast.newMemberValuePair();
      mvp.setName(ast.newSimpleName(memberName));
      mvp.setValue(memberExpr);
      na.values().add(mvp);
    }
    return na;
  }
                
  private Expression getConstantExpression(Object value, AST ast, int subtype) {
    assert value != null;
    
    Expression exp = null;
    if (value instanceof String) {
      String svalue = (String)value;
      if (subtype == NO_SUBTYPE) {
        exp = ast.newStringLiteral();
        ((StringLiteral)exp).setLiteralValue(svalue);
      }
      else {
        Name name = EclipseTypeUtil.newName(svalue, subtype == CLASS_SUBTYPE, mClassAnnotations.getCompilationUnitNode());
        if (subtype == CLASS_SUBTYPE) {
          exp = ast.newTypeLiteral();
          ((TypeLiteral)exp).setType(ast.newSimpleType(name));
        }
        else if (subtype == ENUM_SUBTYPE) {
          exp = name;
        }
        else {
          assert false;
        }
      }
    }
    else if (value instanceof Number) {
      // The literal text is the value's toString, e.g. "42" for an Integer or "1.5" for a Double,
      // with the suffix that a Long or a Float needs, e.g. "5000000000L" or "1.5F".
      exp = ast.newNumberLiteral(value.toString() +
        ((value instanceof Long) ? "L" : (value instanceof Float) ? "F" : ""));
    }
    else if (value instanceof Boolean) {
      exp = ast.newBooleanLiteral(((Boolean)value).booleanValue());
    }
    else if (value instanceof Character) {
      exp = ast.newCharacterLiteral();
      ((CharacterLiteral)exp).setCharValue(((Character)value)
          .charValue());
    }
    else if (value instanceof List) {
      ArrayInitializer ai = ast.newArrayInitializer();
      exp = ai;
      for (Iterator iter = ((List)value).iterator(); iter.hasNext();) {
        Object item = iter.next();
        // All items share the subtype given for the list.
        Expression itemExpr = getConstantExpression(item, ast, subtype);
        if (itemExpr == null) {
          return null;
        }
        ai.expressions().add(itemExpr);
      }
    }
    // Null for an unsupported value type. A list gives null if any of its items is unsupported.
    return exp;
  }
}
