package com.m7.wide.jwebapp.codeanalysis;
