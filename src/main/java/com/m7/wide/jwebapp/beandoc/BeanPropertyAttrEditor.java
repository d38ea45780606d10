package com.m7.wide.jwebapp.beandoc;

import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.jstudio.tags.attredit.FieldNameAttrEditor;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.webapp.ValueReference;
import com.m7.wide.webapp.Variable;

/**
 * A specialization of the field name attribute editor, used for
 * bean property elements, which are a lot like a bean field.
 */
public class BeanPropertyAttrEditor extends FieldNameAttrEditor {

    /**
     * Constructor to initialize the editor.
     */
    public BeanPropertyAttrEditor(DocumentElement elem, TagAttribute ta) {
        super(elem, ta);
    }

    //
    // Protected helper methods
    //

    /**
     * Indicate we don't want to allow nested fields.
     * @return false
     */
    protected boolean allowNestedFields() {
        // Only fields directly on the bean are offered, not dotted paths into them.
        return false;
    }

    /**
     * Get the <code>ValueReference</code> representing the value
     * that the field present in the current attribute refers to.
     * From this, we will determine a list of field names that
     * may be displayed.
     * @return ValueReference an object used to reference a value
     *   or variable.
     */
    protected ValueReference getFieldValueRef() {
        BeanPropertyElem beanProp = (BeanPropertyElem)getElement();
        // The nearest enclosing BeanElem, at any depth, supplies the type whose fields are listed.
        BeanElem bean = (BeanElem)DocEditorUtil.getTagParent(beanProp, BeanElem.class);
        // Outside any bean there is no type to take field names from.
        if (bean == null) {
            return null;
        }
        // The variable stands for the bean itself. It has an empty name and the bean's data type,
        // so the property name is resolved as a field of that type.
        Variable var = new Variable("", bean.getDataType(), 1);
        return new ValueReference(var, beanProp.getBeanPropertyName());
    }

}
