package com.m7.wide.jwebapp;

import com.m7.wide.mldoc.TagElem;

/**
 * Helper class for general annotation access and management.
 * {@link ClassAnnotations} provides a uniform interface to get/create/delete
 * any Java annotation. This class provide useful interfaces for common
 * annotations.
 * 
 */
public class AnnotationUtil {

  /**
   * Synchronizes a type declaration annotation.
   * 
   * @param annotationName
   *          the annotation's name.
   * @param tag 
   *          the J/Tag that the annotation is generated from or null to delete
   *          the annotation if it exists.
   * @param annotations
   *          the J/Web class annotations object where the annotation is
   *          searched for.
   * @return a reference to the synchronized annotation or null if no
   *         annotation is to be synchronized.
   */
  public static AnnotationData syncTypeAnnotation(String annotationName,
      TagElem tag, ClassAnnotations annotations)
  {
    // The tag decides existence: a non-null tag creates the annotation if absent, and a null tag
    // deletes it. An existing annotation is returned unchanged, so setting its members is left to
    // the caller.
    AnnotationData ad = annotations.getTypeAnnotation(annotationName);
    if (tag != null) {
      if (ad == null) {
        ad = annotations.newTypeAnnotation(annotationName);
      }
    }
    else if (ad != null) {
        annotations.deleteAnnotation(ad);
        // Null is returned after deletion so callers do not keep using the removed annotation.
        ad = null;
    }
    return ad;
  }

  /**
   * Synchronizes a member annotation.
   * 
   * @param methName
   *          the name of the method the annotation is included with or null if
   *          this annotation rather belongs to a field.
   * @param fieldName
   *          the name of the field the annotation is included with.
   * @param annotationName
   *          the annotation's name.
   * @param tag 
   *          the J/Tag that the annotation is generated from or null to delete
   *          the annotation if it exists.
   * @param annotations
   *          the J/Web class annotations object where the annotation is
   *          searched for.
   * @return a reference to the synchronized annotation or null if no
   *         annotation is to be synchronized.
   */
  public static AnnotationData syncClassMemberAnnotation(String methName,
      String fieldName, String annotationName,
      TagElem tag, ClassAnnotations annotations)
  {
    // A null methName looks up the annotation on fieldName instead of a method. Creation and
    // deletion follow the same tag rule as syncTypeAnnotation.
    AnnotationData ad = annotations.getClassMemberAnnotation(methName, 
                                                     fieldName, annotationName);
    if (tag != null) {
      if (ad == null) {
        ad = annotations.newClassMemberAnnotation(methName, fieldName,
                                                  annotationName);
      }
    }
    else if (ad != null) {
        annotations.deleteAnnotation(ad);
        ad = null;
    }
    return ad;
  }
}
