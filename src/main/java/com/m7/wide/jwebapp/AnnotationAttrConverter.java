package com.m7.wide.jwebapp;

import com.m7.util.TypeConverter;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A base class of annotation member to tag attribute converters.
 *
 */
public abstract class AnnotationAttrConverter {
  /**
   * Adjust the annotation-to-attribute conversion.
   *
   * @param value
   *          the given annotation value.
   * @param jtagName
   *          the j/tag name. 
   * @param attrName
   *          the attribute name.
   * @return the adjusted attribute value.
   */
  protected abstract String adjustAttrValue(String value, String jtagName,
      String attrName);

  /**
   * Adjust the attribute-to-annotation conversion.
   *
   * @param value
   *          the given annotation member value.
   * @param jtagName
   *          the j/tag name. 
   * @param attrName
   *          the attribute name.
   * @return the adjusted annotation value.
   */
  protected abstract String adjustAnnotationValue(String value, String jtagName,
      String attrName);

  /**
   * Set an attribute value from an annotation member value.
   *
   * @param tag
   *          the tag to set the attribute value of.
   * @param attrName
   *          the attribute name.
   * @param ad
   *          the annotation data object from which to get the member value.
   * @param memberName
   *          the member name.
   */
  public void setAttrValue(TagElem tag, String attrName,
      AnnotationData ad, String memberName) {
    // A null tag makes this a no-op. A null ad does not: it falls through and passes a null value
    // on for the attribute.
    if (tag == null) {
      return;
    }
    String value = ad != null ? ad.getStrMemberValue(memberName) : null;
    if (value != null){
      // Subclasses never receive a null value in adjustAttrValue, because the adjustment only runs
      // for members that exist.
      value = adjustAttrValue(value, tag.getTagDefinition().getName(), attrName);
    }
    NestedTagAttrUtil.setAttributeValue(tag, attrName,
        value != null ? new AttributeValue(value) : null);
  }

  /**
   * Set the values of several attributes from annotation member values.
   *
   * @param tag
   *          the tag to set the attribute values of.
   * @param ad
   *          the annotation data object from which to get the member values.
   * @param attrMemberMap
   *          a String-to-String map of attribute-to-member name pairs
   *          specifying the attributes to set and their corresponding
   *          annotation member from which to get their values.
   */
  public void setAttrValues(TagElem tag, AnnotationData ad,
      Map attrMemberMap) {
    if (tag == null) {
      return;
    }
    // Collects an entry for every mapped attribute, including null values, so all attributes are
    // handed to NestedTagAttrUtil in one call.
    Map attrValues = new HashMap();
    for (Iterator iter = attrMemberMap.entrySet().iterator();
        iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      String attrName = (String) entry.getKey();
      String memberName = (String) entry.getValue();
      String value = ad != null ? ad.getStrMemberValue(memberName) : null;
      if (value != null){
        // Adjustment is keyed on the attribute name from the map. For nested tags that is the
        // nested-tag attribute name.
        value = adjustAttrValue(value, tag.getTagDefinition().getName(), attrName);
      }
      AttributeValue av = value != null ? new AttributeValue(value) : null;
      attrValues.put(attrName, av);
    }
    NestedTagAttrUtil.setAttributeValues(tag, attrValues);
  }

  /**
   * Set the values of several attributes from annotation member values.
   *
   * @param tag
   *          the tag to set the attribute values of.
   * @param ad
   *          the annotation data object from which to get the member values.
   * @param attrNames
   *          the names of attributes to set. Annotation member names
   *          are derived from attribute names through 
   *          method {@link XmlDocumentUtil#attrNameToVarName(String)}.
   * @param nestedTags
   *          true if the attributes are in nested tags, false if they are 
   *          on the tag itself.
   */
  public void setAttrValues(TagElem tag, AnnotationData ad,
      String[] attrNames, boolean nestedTags) {
    if (tag == null) {
      return;
    }
    Map map = new HashMap(attrNames.length);
    for (int i = 0; i < attrNames.length; ++i) {
      String attrName = attrNames[i];
      // The member name comes from the plain attribute name, before it is turned into a nested-tag
      // attribute name. Swapping these two steps would change the member looked up.
      String memberName = XmlDocumentUtil.attrNameToVarName(attrName);
      if (nestedTags) {
        attrName = NestedTagAttrUtil.getNestedTagAttrName(attrName);
      }
      map.put(attrName, memberName);
    }
    setAttrValues(tag, ad, map);
  }

  /**
   * Set an annotation member value from an attribute value.
   *
   * @param ad
   *          the annotation data object to set the value of.
   * @param memberName
   *          the member name.
   * @param tag
   *          the tag to get the attribute value from.
   * @param attrName
   *          the attribute name.
   */
  public void setAnnotationValue(AnnotationData ad, String memberName,
      TagElem tag, String attrName) {
    if (ad == null) {
      return;
    }
    String sattrVal = 
      tag != null ? NestedTagAttrUtil.getFixedAttrValue(tag, attrName) : null;
    Object annotationVal = sattrVal;
    int subType = AnnotationData.NO_SUBTYPE;
    // A missing attribute or a missing tag gives null, so setMemberValue removes the member. An
    // empty string is stored as-is, untyped and with NO_SUBTYPE.
    if (sattrVal != null && sattrVal.length() != 0) {
      // Given a tag definition of an attribute, determine the type of data
      // represented by this attribute: a string, a type, an enum constant,
      // a number literal or a boolean literal.
      TagAttribute ta = NestedTagAttrUtil.getTagAttribute(tag, attrName);
      // tag is non-null here, because sattrVal can only be non-null when a tag was given.
      if (ta.isString()) {
        if (ta.getEnumeration() != null) {
          // An enumeration takes precedence over a "type" subtype.
          subType = AnnotationData.ENUM_SUBTYPE;
        }
        else {
          subType = "type".equals(ta.getSubType()) ? AnnotationData.CLASS_SUBTYPE 
                          : AnnotationData.NO_SUBTYPE;
          // FIXME: need more robust check
        }
        // Only string attributes go through adjustAnnotationValue. Numeric and boolean values are
        // converted without it.
        annotationVal = 
          adjustAnnotationValue(sattrVal, tag.getTagDefinition().getName(), attrName);
      }
      else if (ta.isNumeric()) {
        // REVIEW: throw exception if the number cannot be parsed?
        annotationVal = TypeConverter.parseNumber(sattrVal);
      }
      else if (ta.isBoolean()) {
        annotationVal = TypeConverter.getBoolean(sattrVal);
      }
      else {
        // For any other attribute kind with assertions disabled, the raw string is kept with
        // NO_SUBTYPE.
        assert false;
      }
    }
    ad.setMemberValue(memberName, annotationVal, subType);
  }

  /**
   * Set the values of several annotation members from attribute values.
   *
   * @param ad
   *          the annotation data object to set the value of.
   * @param tag
   *          the tag to get the attribute values from.
   * @param attrMemberMap
   *          a String-to-String map of attribute-to-member name pairs
   *          specifying the attributes whose values are to be gotten and
   *          their corresponding annotation members to be set to these values.
   */
  public void setAnnotationValues(AnnotationData ad, TagElem tag,
      Map attrMemberMap) {
    if (ad == null) {
      return;
    }
    for (Iterator iter = attrMemberMap.entrySet().iterator();
        iter.hasNext();)
    {
      Map.Entry entry = (Map.Entry)iter.next();
      String attrName = (String)entry.getKey();
      String memberName = (String)entry.getValue();
      // Each pair is handled independently, so a null attribute removes only its own member.
      setAnnotationValue(ad, memberName, tag, attrName);
    }
  }

  /**
   * Set the values of several annotation members from attributes values.
   *
   * @param ad
   *          the annotation data object to set the values of.
   * @param tag
   *          the tag to get the attribute values from.
   * @param attrNames
   *          the names of attributes to get. Annotation member names
   *          are derived from attribute names through 
   *          method {@link XmlDocumentUtil#attrNameToVarName(String)}.
   * @param nestedTags
   *          true if the attributes are in nested tags, false if they are 
   *          on the tag itself.
   */
  public void setAnnotationValues(AnnotationData ad, TagElem tag,
      String[] attrNames, boolean nestedTags) {
    if (ad == null) {
      return;
    }
    for (int i = 0; i < attrNames.length; ++i) {
      String attrName = attrNames[i];
      // As in setAttrValues, the member name is derived before any nested-tag renaming.
      String memberName = XmlDocumentUtil.attrNameToVarName(attrName);
      if (nestedTags) {
        attrName = NestedTagAttrUtil.getNestedTagAttrName(attrName);
      }
      setAnnotationValue(ad, memberName, tag, attrName);
    }
  }
}
