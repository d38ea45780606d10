package com.m7.wide.jwebapp;

import com.m7.wide.ResourceUtil;

import java.util.ResourceBundle;

/**
 * Loads localized messages from resource bundles.
 */
public class JWebappResourceUtil extends ResourceUtil
{
  /**
   * Created lazily. Synchronization ensures that only one instance is ever made.
   */
  public static synchronized JWebappResourceUtil getInstance()
  {
    if (instance == null)
      instance = new JWebappResourceUtil();

    return instance;
  }

  /**
   * Returns the localized message string for the specified message.
   */
  public String getMessage(String baseName, String key)
  {
    ResourceBundle rb = null;

    // Uses the default locale. A missing bundle or key throws MissingResourceException.
    rb = ResourceBundle.getBundle(baseName);

    return rb.getString(key);
  }
  private static JWebappResourceUtil instance = null;
}
