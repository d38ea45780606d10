// Stand-in for the host IDE framework: not the host's code, written from this plug-in's callers.
package com.m7.wide.jstudio.tags;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.tagedit.AttrEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A text field for an attribute (a combo box offering its enumeration, when it has one), with a
 * "..." button when it has a custom editor and a "Go" button when it is navigable.
 */
public class DefaultAttrEditor extends AttrEditor
{
	private DocumentElement mElement;
	private AttributeValue mValue;
	private JTextComponent mText;
	private JButton mNavigate;
	private boolean mSetting;

	public DefaultAttrEditor(DocumentElement elem, TagAttribute ta)
	{
		super(ta);
		mElement = elem;
		Collection choices = getEnumeration();
		JComponent field = mText = new JTextField(20);
		if (choices != null)
		{
			JComboBox combo = new JComboBox(choices.toArray());
			combo.setEditable(true);
			combo.setSelectedItem(null);
			field = combo;
			mText = (JTextComponent)combo.getEditor().getEditorComponent();
		}
		mText.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { edited(); }
			public void removeUpdate(DocumentEvent e) { edited(); }
			public void changedUpdate(DocumentEvent e) {}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		if (hasCustomEditor())
		{
			JButton edit = new JButton("...");
			edit.addActionListener(e -> {
				AttributeValue value = customEdit();
				if (value != null)
					setValue(value);
			});
			buttons.add(edit);
		}
		if (isNavigable())
		{
			mNavigate = new JButton("Go");
			mNavigate.addActionListener(e -> navigateAttr());
			mNavigate.setEnabled(isValueNavigable());
			buttons.add(mNavigate);
		}
		add(field, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
	}

	public DocumentElement getElement()
	{
		return mElement;
	}

	public AttributeValue getValue()
	{
		return mValue;
	}

	/** Shows the value (null: empty) and tells the "value" listeners. */
	public void setValue(AttributeValue value)
	{
		mSetting = true;
		mText.setText(value != null ? value.getString() : "");
		mSetting = false;
		changeValue(value);
	}

	private void edited()
	{
		if (!mSetting)
			changeValue(new AttributeValue(mText.getText()));
	}

	private void changeValue(AttributeValue value)
	{
		AttributeValue old = mValue;
		mValue = value;
		if (mNavigate != null)
			mNavigate.setEnabled(isValueNavigable());
		firePropertyChange("value", old, value);
	}

	/** The value the attribute has when none is given; the stand-in's attribute definitions have none. */
	public String getDefaultValue()
	{
		return null;
	}

	/** The values offered for the attribute: its definition's, or null when it has none. */
	public Collection getEnumeration()
	{
		return getAttribute().getEnumeration();
	}

	public boolean hasCustomEditor()
	{
		return false;
	}

	/** The value chosen by the custom editor, or null for no change; the base editor has none. */
	public AttributeValue customEdit()
	{
		return null;
	}

	public boolean isNavigable()
	{
		return false;
	}

	/** Whether the current value can be navigated to: a navigable editor with a value. */
	public boolean isValueNavigable()
	{
		return isNavigable() && mValue != null;
	}

	/** Goes to what the value refers to; the base editor knows no place. */
	public void navigateAttr()
	{
	}
}
