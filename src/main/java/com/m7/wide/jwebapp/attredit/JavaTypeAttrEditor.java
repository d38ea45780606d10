package com.m7.wide.jwebapp.attredit;

import com.m7.util.TypeUtil;
import com.m7.wide.Marker;
import com.m7.wide.WideEnv;
import com.m7.wide.jstudio.resources.ResourceKeys;
import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.jwebapp.JWebappResourceUtil;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.webapp.WebApp;

/**
 * An attribute editor for a Java class name that also supports navigating
 * to the class if the value is not a primitive.
 */
public class JavaTypeAttrEditor extends DefaultAttrEditor
{
    /**
     * Initialize a new instance.
     * @param elem   the element that contains the attribute
     * @param ta     the attribute described by this object
     */
    public JavaTypeAttrEditor(DocumentElement elem, TagAttribute ta)
    {
        super(elem, ta);
    }

    //
    // Protected helper methods
    //

    /**
     * Get the class name for this attribute value of this editor,
     * falling back to the default value.
     */
    protected String getClassName()
    {
        // The raw value goes through ElementUtil.getFixedAttrValue for this element. When that
        // gives null, the attribute's default is used instead, and the default can itself be null.
        String cn = ElementUtil.getFixedAttrValue(getElement(), getValue());
        return cn != null ? cn : getDefaultValue();
    }

    /**
     * Does this editor support custom editing?
     * @return <code>true</code> to indicate we want to open a dialog
     */
    public boolean hasCustomEditor()
    {
        return true;
    }

    /**
     * Perform the custom editing for this attribute by letting the
     * user choose a type.
     * @return an <code>AttributeValue</code> object that
     *         should be used to set the attribute value, or
     *         <code>null</code> if no change should be made to
     *         the attribute.
     */
    public AttributeValue customEdit()
    {
        String initialType = getClassName();
        String title = JWebappResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "chooseType");

        WebApp webApp = getElement().getDocument().getWebApp();
        // The current class name, which may be null, is the starting choice in the dialog.
        String newType = WideEnv.getEnv().getDialogManager().chooseType(webApp, initialType, title, 3);

        // A null result means no type was chosen, so returning null leaves the attribute
        // unchanged.
        if (newType == null) {
            return null;
        }
        return new AttributeValue(newType);
    }

    /**
     * Does this editor support navigation?
     * @return <code>true</code> if it does
     */
    public boolean isNavigable()
    {
        return true;
    }

    /**
     * Determine whether the value of the attribute may be navigable.
     * @return <code>true</code> if the value may be navigable
     */
    @Override
    public boolean isValueNavigable()
    {
        String name = getClassName();
        // When there is no class name at all, the base editor decides whether the value is
        // navigable.
        if (name == null) {
            return super.isValueNavigable();
        }

        // Only navigable if not a primitive
        return !TypeUtil.isPrimitive(name);
    }

    /**
     * Perform the navigation for this attribute by opening the
     * marker of the named type, if it has one.
     */
    @Override
    public void navigateAttr()
    {
        String name = getClassName();
        if (name == null) {
            super.navigateAttr();
            return;
        }

        Document document = getElement().getDocument();
        // The cast assumes the document belongs to a JavaWebApp. Any other web app type throws
        // ClassCastException here.
        JavaWebApp webApp = (JavaWebApp)document.getWebApp();

        // The name is resolved against the document's imported type names, so short names that
        // rely on an import are found. Only a type with a marker is opened. Otherwise nothing
        // happens.
        Marker marker = webApp.getDataType(name,
           document.getImportedTypeNames()).getMarker();
        if (marker != null) {
            marker.open();
        }
    }

}
