/*
 * Returns the method description a filter gives for an instruction's code index.
 */
package com.m7.wide.jwebapp.codeanalysis;

import com.m7.wide.webapp.CodeAnalyzer;

public interface InstructionFilter
{
  CodeAnalyzer.MethodDesc accept(int codeIndex);
}
