/*
 * Wraps a single BeanShell Interpreter, held by an instance created when the class loads, so that
 * scripts can be evaluated, files sourced, variables read and set, and script methods called by
 * name. Every call shares that interpreter, so methods and variables defined by load or eval stay
 * visible to later get, put and invoke calls. Interpreter errors are rethrown as ScriptException.
 * The static block then registers the class with the ServiceLocator under the IScriptEngine name.
 */
package com.dalvavo.util;

import bsh.EvalError;
import bsh.Interpreter;

import com.dalvavo.api.system.ISingleton;
import com.dalvavo.api.util.IScriptEngine;
import com.dalvavo.api.util.ScriptException;
import com.dalvavo.system.ServiceLocator;

public class ScriptEngine implements IScriptEngine, ISingleton {
	private static ScriptEngine singleInstance_ = new ScriptEngine();
	private Interpreter itp = null;

	static {
		ServiceLocator.getInstance().register(IScriptEngine.class.getName(), ScriptEngine.class.getName());
	}
	
	public static ScriptEngine getInstance() {
		return singleInstance_;
	}
	
	private ScriptEngine() {
		itp = new Interpreter();
	}
	
	public Object eval(String code) throws ScriptException {
		try {
			return itp.eval(code);
		} catch (EvalError e) {
			throw new ScriptException(e);
		}		
	}
	
	public Object load(String filePath) throws ScriptException {
		try {
			return itp.source(filePath);
		} catch (Exception e) {
			throw new ScriptException(e);
		}		
	}
	
	public Object get(String variableName) throws ScriptException {
		try {
			return itp.get(variableName);
		} catch (EvalError e) {
			throw new ScriptException(e);
		}
	}
	/**
	 * Builds a script call rather than calling the method directly. Each argument becomes a quoted
	 * String literal of its toString, so the script method receives Strings and not the original
	 * objects, and every element must be non-null. For example, method m with the argument a"b
	 * produces this.invokeMethod("m", new String[] {"a\"b"}).
	 */
	public Object invoke(String methodName, Object[] args) throws ScriptException {
		Object result = null;
		String paramStr = "";
		
		try {
			// prepare args for invocation as string literals
			if (args != null) {
				for (Object arg: args) {
	                if (paramStr.length() == 0)
	                    paramStr += "new String[] {";
	                else
	                	paramStr += ", ";
					// Backslashes are doubled before the other escapes are added, so the
					// backslashes those escapes insert are not doubled again.
					paramStr += "\"" + arg.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";                		
				}
				paramStr += "}";				
				result = itp.eval("this.invokeMethod(\"" + methodName + "\", " + paramStr + ")");				
			} else {
				// A null args array calls the method with an empty String array.
				result = itp.eval("this.invokeMethod(\"" + methodName + "\", new String[] {} )");
			}
		} catch (EvalError e) {
			throw new ScriptException(e);
		}
		return result;
	}
	
	public void put(String variableName, Object value) throws ScriptException {
		try {
			itp.set(variableName, value);
		} catch (EvalError e) {
			throw new ScriptException(e);
		}
	}
	
	/**
	 * Sources the script file named by the first command-line argument and prints any failure.
	 */
	public static void main(String[] args) {
		IScriptEngine engine = ScriptEngine.getInstance();
		try {
			engine.load(args[0]);
		} catch (ScriptException e) {
			e.printStackTrace();
		} 
	}
}
