/*
 * Declares a script engine that evaluates text, loads a file, invokes a named function and gets or
 * sets named properties, each failing with ScriptException.
 */
package com.dalvavo.api.util;

public interface IScriptEngine {

	Object eval(String script) throws ScriptException;

	Object load(String filename) throws ScriptException;

	Object invoke(String methodName, Object[] arguments) throws ScriptException;

	Object get(String propertyName) throws ScriptException;

	void put(String propertyName, Object value) throws ScriptException;

}
