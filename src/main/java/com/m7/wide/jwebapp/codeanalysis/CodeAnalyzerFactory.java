/*
 * Picks the analyzer implementation by the compile-time constant LIBRARY. Because it is set to
 * BCEL, both creation and cache purging go to BytecodeAnalyzer, and the ASM branches run only if
 * LIBRARY is changed.
 */
package com.m7.wide.jwebapp.codeanalysis;

import com.m7.wide.webapp.CodeAnalyzer;

public class CodeAnalyzerFactory
{
  public static final int BCEL = 1;
  public static final int ASM = 2;

  public static final int LIBRARY = BCEL;

  public static CodeAnalyzer createCodeAnalyzer() {
    CodeAnalyzer analyzer;

    analyzer = null;
    switch (LIBRARY) {
    case BCEL:
      analyzer = new BytecodeAnalyzer();
      break;
    case ASM:
      analyzer = new AsmCodeAnalyzer();
      break;
    default:
      assert false;
    }

    assert analyzer != null;
    return analyzer;
  }

  public static void purgeCache() {
    switch (LIBRARY) {
    case BCEL:
      BytecodeAnalyzer.purgeCache();
      break;
    case ASM:
      AbstractCodeAnalyzer.purgeCache();
      break;
    default:
      assert false;
    }
  }
}
