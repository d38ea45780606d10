package com.m7.wide.jwebapp.beandoc;

import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.JavaValidationUtil;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.resources.ResourceKeys;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.collectors.IArtifactCollectionMgr;
import com.m7.wide.webapp.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag element associated with declaring a bean. It exposes methods
 * related to querying property information, and takes care of common
 * validations.
 */
public abstract class BeanElem extends TagElem {

    /**
     * Initialize the bean element.
     */
    public BeanElem(Document doc) {
        super(doc);
    }

    /**
     * Get the bean class name associated with this tag.
     *
     * @return the class name
     */
    public abstract String getBeanClassName();

    /**
     * Set the bean class name associated with this tag.
     * @see #getBeanClassName()
     *
     * @param className the new class name
     */
    public abstract void setBeanClassName(String className);

    /**
     * Get a list of the child elements that are property tags.
     *
     * @return a list of <code>BeanPropertyElem</code> elements
     */
    public List getBeanProperties() {
        // Only direct children are scanned, in document order, and other element types are
        // skipped. A bean with no property children gives an empty list, never null.
        final List props = new ArrayList();
        int n = getChildrenCount();
        for (int i = 0 ; i < n ; i++) {
            DocumentElement elem = getChild(i);
            if (elem instanceof BeanPropertyElem) {
                props.add(elem);
            }
        }
        return props;
    }

    /**
     * Get the first property element named "name".
     *
     * @return the property with the given name
     */
    public BeanPropertyElem getBeanProperty(String name) {
        // The first match in document order wins, so a later property with a duplicate name is
        // never returned. The name must not be null, because equals is called on it. Properties
        // without a name never match.
        List properties = getBeanProperties();
        for (int i = 0, n = properties.size() ; i < n ; i++) {
            BeanPropertyElem prop = (BeanPropertyElem)properties.get(i);
            if (name.equals(prop.getBeanPropertyName())) {
                return prop;
            }
        }
        return null;
    }

    /**
     * Get the data type associated with the bean class for this element.
     *
     * @return the associated <code>DataType</code>
     */
    public DataType getDataType()
    {
        // Null is passed in place of imported type names, so the class name is looked up without
        // the document's imports.
        return getDocument().getWebApp().getDataType(getBeanClassName(), null);
    }

    /**
     * Remember the bean class name as a type reference.
     */
    protected void collectArtifacts(IArtifact srcArtifact, String attrName,
            IArtifactCollectionMgr mgr) {
        super.collectArtifacts(mgr);

        String className = getBeanClassName();
        // A bean without a class name records no type reference.
        if (className != null) {
            mgr.addTypeReference(srcArtifact, className, this, attrName, true);
        }
    }

    /**
     * Perform the following validations:
     * <ul>
     * <li>Ensure that the bean class is a known class name.
     * <li>Ensure that each bean property is actually a property
     * of the bean class.
     * </ul>
     */
    @Override
    public void validate(List errors)
    {
        String className = getBeanClassName();
        // Without a class name, no type or property checks run, only the base validation.
        if (className != null) {
            JavaValidationUtil.validateType(this, className, errors);

            DataType dt = getDataType();
            // Property names are checked only against a resolved type. This keeps an unresolved
            // class from also flagging every property.
            if (dt != null && !dt.isUnknown()) {
                List properties = getBeanProperties();
                for (int i = 0, n = properties.size() ; i < n ; i++) {
                    BeanPropertyElem propTag = (BeanPropertyElem)properties.get(i);
                    String propName = propTag.getBeanPropertyName();
                    // Property elements without a name are skipped. An unknown property is
                    // reported at WANNABE_ERROR severity, against the property element rather than
                    // the bean.
                    if (propName != null && dt.getField(propName) == null) {
                        errors.add(propTag.createErrorMessage(
                            JWebappResourceUtil.getInstance().getMessage(
                                ResourceKeys.baseName(), "unknownVarField",
                                propName, className), ElementMessage.WANNABE_ERROR
                        ));
                    }
                }
            }
        }
        // Base validation always runs last, whether or not a class name is set.
        super.validate(errors);
    }
}
