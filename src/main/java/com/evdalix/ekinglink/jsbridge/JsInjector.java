/*
 * Exposes @JsInterface methods of a target object to page JavaScript through a prompt-based call
 * channel. The constructor indexes eligible methods by a key made of the name plus one type letter
 * per parameter after the leading WebView. getInjectScript builds a script that installs a global
 * object whose functions send {method, types, args} as JSON through prompt(). invokeFromJs
 * rebuilds the same key from the reported JavaScript types, converts the arguments, calls the
 * method reflectively and returns a {code, result} JSON string. The script parses that string and
 * throws in the page when code is not 200. Methods sharing a name are told apart only by these
 * type letters.
 */
package com.evdalix.ekinglink.jsbridge;

import android.text.TextUtils;
import android.util.Log;

import com.evdalix.ekinglink.base.Logger2;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsInjector {
    /**
     * Keys are method names with type suffixes; for example send(WebView, String, int) is stored
     * as "send_S_N".
     */
    private HashMap<String, Method> methods;
    private String interfaceName;
    /**
     * Built on first request and cached for later calls.
     */
    private String injectScript;
    private Object target;
    /**
     * Created lazily for results that are not strings, boxed primitives or JSONObject.
     */
    private Gson gson;

    public JsInjector(String interfaceName, Object target) {
        try {
            // This exception is caught below and only logged, leaving the instance without a
            // method table.
            if (TextUtils.isEmpty(interfaceName)) {
                throw new Exception("injected name can not be null");
            }
            this.interfaceName = interfaceName;
            this.target = target;
            methods = new HashMap<String, Method>();
            Class<?> injectedCls = this.target.getClass();
            Method[] ms = injectedCls.getDeclaredMethods();

            for (Method m : ms) {
                // Only methods whose modifiers equal exactly PUBLIC qualify, so public static or
                // public final methods are skipped, as are unannotated ones; getDeclaredMethods
                // also leaves out inherited methods.
                if (m.getModifiers() != Modifier.PUBLIC ||
                        m.getAnnotation(JsInterface.class) == null) {
                    continue;
                }

                // A null key means the method lacks the leading WebView parameter. Two methods
                // with the same key keep whichever is put last.
                String sign = methodKey(m);
                if (!TextUtils.isEmpty(sign)) {
                    methods.put(sign, m);
                }
            }
        } catch (Exception e) {
            Log.e("JsCallJava", "init js error:" + e.getMessage());
        }
    }

    /**
     * Retrieve the method can be invoked in JavaScript.
     * Must use this WebView to be the first parameter, otherwise log a warn message.
     */
    private String methodKey(Method m) {
        String methodName = m.getName();
        Class<?>[] parameterTypes = m.getParameterTypes();
        int size = parameterTypes.length;
        if (size < 1 || parameterTypes[0] != WebView.class) {
            Log.w("JsCallJava", "method(" + methodName + ") must use webview to be first parameter, will be pass");
            return null;
        }

        // Suffixes start after index 0 because invokeFromJs supplies the WebView itself rather
        // than the page.
        for (int i = 1; i < size; ++i) {
            Class<?> parameterCls = parameterTypes[i];
            if (parameterCls == String.class) {
                methodName += "_S";
            } else if (parameterCls == int.class
                    || parameterCls == long.class
                    || parameterCls == float.class
                    || parameterCls == double.class) {
                // int, long, float and double all map to N because JavaScript reports each of them
                // as "number".
                methodName += "_N";
            } else if (parameterCls == boolean.class) {
                methodName += "_B";
            } else if (parameterCls == JSONObject.class) {
                methodName += "_O";
            } else if (parameterCls == JsCallback.class) {
                methodName += "_F";
            } else {
                // Any other type, such as Integer or JSONArray, gets P; invokeFromJs also maps
                // unknown typeof values to P but passes null for them.
                methodName += "_P";
            }
        }

        return methodName;
    }

    public String getInjectScript() {
        if (TextUtils.isEmpty(injectScript)) {

            StringBuilder script = new StringBuilder();

            // Minified script: b is window, and a is the object installed as
            // window.<interfaceName>.
            script.append("javascript:(function(b){");


            script.append("console.log(\"");

            script.append(interfaceName);

            script.append(" initialization begin\");");

            // queue holds page callback functions by index; callback(index, keep, ...args) runs
            // one and deletes it unless keep is truthy.
            script.append("var a={");

            script.append("queue:[],");

            script.append("callback:function(){");

            script.append("var d=Array.prototype.slice.call(arguments,0);");

            script.append("var c=d.shift();");

            script.append("var e=d.shift();");

            script.append("this.queue[c].apply(this,d);");

            script.append("if(!e){");

            script.append("delete this.queue[c]");

            script.append("}");

            script.append("}");

            script.append("};");

            // Emits "a.name=" for each method so every name chains onto the single dispatcher
            // function that follows; methods sharing a name assign the same property again.
            for (String mName : methods.keySet()) {
                script.append(String.format("a.%s=", methods.get(mName).getName()));
            }

            // Dispatcher: the first argument is the method name. Each later argument's typeof is
            // recorded, and each function is parked in queue with its index sent in its place.
            script.append("function(){");

            script.append("var f=Array.prototype.slice.call(arguments,0);");

            script.append("if(f.length<1){");

            script.append("throw\"");

            script.append(interfaceName);

            script.append(" call error, message:miss method name\"");

            script.append("}");

            script.append("var e=[];");

            script.append("for(var h=1;h<f.length;h++){");

            script.append("var c=f[h];");

            script.append("var j=typeof c;");

            script.append("e[e.length]=j;");

            script.append("if(j==\"function\"){");

            script.append("var d=a.queue.length;");

            script.append("a.queue[d]=c;");

            script.append("f[h]=d");

            script.append("}");

            script.append("}");

            // prompt() blocks until onJsPrompt confirms with the JSON from invokeFromJs. For
            // example, bridge.scanQRCode({}, fn) with an empty queue sends
            // {"method":"scanQRCode","types":["object","function"],"args":[{},0]}.
            script.append("var g=JSON.parse(prompt(JSON.stringify({");

            script.append("method:f.shift(),");

            script.append("types:e,");

            script.append("args:f");

            script.append("})));");

            script.append("if(g.code!=200){");

            script.append("throw\"");

            script.append(interfaceName);

            script.append(" call error, code:\"+g.code+\", message:\"+g.result");

            script.append("}");

            script.append("return g.result");

            script.append("};");

            // Wraps each dispatcher property so its own property name is prepended as the method
            // argument; callback is excluded because it runs queued functions rather than calling
            // Java.
            script.append("Object.getOwnPropertyNames(a).forEach(function(d){");

            script.append("var c=a[d];");

            script.append("if(typeof c===\"function\"&&d!==\"callback\"){");

            script.append("a[d]=function(){");

            script.append("return c.apply(a,[d].concat(Array.prototype.slice.call(arguments,0)))");

            script.append("}");

            script.append("}");

            script.append("});");

            script.append("b.");

            script.append(interfaceName);

            script.append("=a;");

            script.append("console.log(\"");

            script.append(interfaceName);

            script.append(" initialization end\")");

            script.append("})(window);");

            injectScript = script.toString();
        }

        return injectScript;
    }

    public String invokeFromJs(WebView webView, String data) {
        // Returning null tells onJsPrompt that this is an ordinary prompt, not a bridge call.
        if (TextUtils.isEmpty(data)) {
            Logger2.debug("call data empty");
            return null;
        }

        String methodKey;
        JSONArray argsType;
        JSONArray methodArgs;
        try {
            // Messages that are not JSON objects with method, types and args leave here as
            // ordinary prompts.
            JSONObject json = new JSONObject(data);
            methodKey = json.getString("method");
            argsType = json.getJSONArray("types");
            methodArgs = json.getJSONArray("args");
        } catch (JSONException e) {
            Logger2.debug("Not JsBridge method");
            return null;
        }

        Object[] methodParameters;
        // Number positions are stored as decimal digits, one per position from 1 to 9, because
        // their Java type is known only once the method is found; for example
        // ["string","number","number"] yields 23.
        int methodTag = 0;
        try {
            int len = argsType.length();
            methodParameters = new Object[len + 1];
            methodParameters[0] = webView;
            for (int i = 0; i < len; i++) {
                String type = argsType.optString(i);
                methodKey += "_";
                if ("number".equals(type)) {
                    // Possible values: int, long, float, double
                    methodKey += "N";
                    methodTag = methodTag * 10 + (i + 1);
                } else if ("string".equals(type)) {
                    methodKey += "S";
                    // A JSON null stays null here rather than becoming the string "null".
                    methodParameters[i + 1] = methodArgs.isNull(i) ? null : methodArgs.getString(i);
                } else if ("boolean".equals(type)) {
                    methodKey += "B";
                    methodParameters[i + 1] = methodArgs.getBoolean(i);
                } else if ("object".equals(type)) {
                    methodKey += "O";
                    methodParameters[i + 1] = methodArgs.isNull(i) ? null : methodArgs.getJSONObject(i);
                } else if ("function".equals(type)) {
                    methodKey += "F";
                    // The page sent its function's queue index; the JsCallback keeps it together
                    // with the WebView and interface name.
                    methodParameters[i + 1] = new JsCallback(webView, interfaceName, methodArgs.getInt(i));
                }  else {
                    methodKey += "P";
                }
            }
            // Key example: types ["number","function"] sent for method "f" give "f_N_F".
            Method m = methods.get(methodKey);
            if (m == null) {
                return buildResponse(data, 500, "not found method(" + methodKey + ") with valid parameters");
            }

            if (methodTag > 0) {
                Class<?>[] methodParameterTypes = m.getParameterTypes();
                while (methodTag > 0) {
                    // pos is the last digit: 23 gives pos 3, and after dividing by ten, pos 2.
                    int pos = methodTag - (methodTag / 10) * 10;
                    // Indexes the Java parameter list, where 0 is the WebView, so the matching
                    // JSON argument is at pos - 1.
                    Class<?> cls = methodParameterTypes[pos];
                    if (cls == int.class) {
                        methodParameters[pos] = methodArgs.getInt(pos - 1);
                    } else if (cls == long.class) {
                        methodParameters[pos] = Long.parseLong(methodArgs.getString(pos - 1));
                    } else {
                        // float and double parameters both receive a double value from this
                        // branch.
                        methodParameters[pos] = methodArgs.getDouble(pos - 1);
                    }
                    methodTag /= 10;
                }
            }

            // Exceptions thrown inside the method arrive wrapped, with the original as the cause,
            // which the catch below reports.
            Object ret = m.invoke(target, methodParameters);
            return buildResponse(data, 200, ret);
        } catch (Exception e) {
            if (e.getCause() != null) {
                return buildResponse(data, 500, "method execute error:" + e.getCause().getMessage());
            } else {
                return buildResponse(data, 500, "method execute error:" + e.getMessage());
            }
        }
    }

    private String buildResponse(String data, int code, Object result) {
        String asResult;
        // The result becomes a JSON literal: null for void or null returns, quoted text for
        // strings, plain text for numbers, booleans and JSONObject, and Gson output for anything
        // else.
        if (result == null) {
            asResult = "null";
        } else if (result instanceof String) {
            // quote and escape the string as a JSON string
            asResult = JSONObject.quote((String) result);
        } else if (result instanceof Integer
                || result instanceof Long
                || result instanceof Boolean
                || result instanceof Float
                || result instanceof Double
                || result instanceof JSONObject) {
            asResult = String.valueOf(result);
        } else {
            // use gson to convert object to json string
            if (gson == null) {
                gson = new Gson();
            }
            asResult = gson.toJson(result);
        }
        // For example, code 200 with result "ok" gives {"code": 200, "result": "ok"}, which the
        // page reads with JSON.parse.
        String ret = String.format("{\"code\": %d, \"result\": %s}", code, asResult);
        Log.d("JsCallJava", interfaceName + " call json: " + data + " result:" + ret);
        return ret;
    }

}
