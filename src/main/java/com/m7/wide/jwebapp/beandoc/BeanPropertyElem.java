package com.m7.wide.jwebapp.beandoc;

import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.webapp.DataType;

/**
 * A bean property element. This element is used to
 * wrap bean property setter and/or getter elements.
 *
 * @see com.m7.wide.jwebapp.beandoc.BeanElem
 */
public abstract class BeanPropertyElem extends TagElem {
    /**
     * Initialize the bean property element.
     */
    public BeanPropertyElem(Document doc) {
        super(doc);
    }

    /**
     * Obtain the name of the attribute that holds the property name.
     *
     * @return The attribute name
     */
    public abstract String getBeanPropertyAttrName();

    /**
     * Get the name of this property.
     *
     * @return The property name
     */
    public String getBeanPropertyName() {
        AttributeValue av =
            NestedTagAttrUtil.getAttributeValue(this, getBeanPropertyAttrName());
        // A missing attribute value gives a null name, not an empty string.
        if (av != null) {
            return av.getString();
        }
        return null;
    }

    /**
     * Set the name of this property.
     */
    public void setBeanPropertyName(String name) {
        // A null name is passed on as a null AttributeValue instead of being wrapped.
        AttributeValue av = name != null ? new AttributeValue(name) : null;
        NestedTagAttrUtil.setAttributeValue(this, getBeanPropertyAttrName(), av);
    }

    /**
     * Obtain the first element of type <code>BeanElem</code> that appears
     * as an ancestor of this element.
     */
    public BeanElem getEnclosingBean()
    {
        // Returns null when the property sits outside any bean.
        return (BeanElem)DocEditorUtil.getTagParent(this, BeanElem.class);
    }

    /**
     * This method will return the data type that the property
     * references, looked up as a field of the enclosing bean's type.
     *
     * @return the data type that the property refers to
     */
    public DataType getDataType() {
        BeanElem beanTag = getEnclosingBean();
        if (beanTag != null) {
            // The result is null when there is no enclosing bean or when the bean's type has no
            // field with this name.
            DataType.Field field = beanTag.getDataType().getField(getBeanPropertyName());
            if (field != null) {
                return field.getType();
            }
        }
        return null;
    }
}
