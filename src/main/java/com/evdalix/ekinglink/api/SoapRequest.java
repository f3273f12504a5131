/*
 * Collects named parameters and renders them as XML in four forms. These are a Params block, a
 * Parameters block marked with @lt;/@gt; in place of angle brackets, the bare parameter elements,
 * or a complete SOAP 1.1 envelope naming methodName. Parameters appear in the order they were
 * added, each rendered by SoapParam.toString according to its type. SoapRequestTask posts
 * toParamsXml to the address from getAction.
 */
package com.evdalix.ekinglink.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoapRequest {
	protected String methodName;
    protected String action;
	protected List<SoapParam> params;

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

    public void setAction(String action) {
        this.action = action;
    }

	public String toParamsXml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<Params>");

		if (params != null && params.size() > 0) {
			Iterator i = params.iterator();
			while (i.hasNext()) {
				SoapParam param = (SoapParam) i.next();

				if (param != null) {
					builder.append(param);
				}
			}
		}

		builder.append("</Params>");
		
		return builder.toString();
	}

    public String toEscapedXml() {
        StringBuilder builder = new StringBuilder();
        builder.append("@lt;Parameters@gt;");

        if (params != null && params.size() > 0) {
            Iterator i = params.iterator();
            while (i.hasNext()) {
                SoapParam param = (SoapParam) i.next();

                if (param != null) {
                    builder.append(param);
                }
            }
        }

        builder.append("@lt;/Parameters@gt;");

        return builder.toString();
    }

    public String toInnerXml() {
        StringBuilder builder = new StringBuilder();

        if (params != null && params.size() > 0) {
            Iterator i = params.iterator();
            while (i.hasNext()) {
                SoapParam param = (SoapParam) i.next();

                if (param != null) {
                    builder.append(param);
                }
            }
        }

        return builder.toString();
    }

	/**
	 * Builds the full envelope with methodName as the body element in the gateway namespace.
	 * Unlike the other renderers it does not check params for null, so at least one addParam call
	 * must come first.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		
		builder.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");

		builder.append("<soap:Body>");

		builder.append("<");
		builder.append(this.methodName);
		builder.append(" xmlns=\"http://gateway.example/ws/\">");

		Iterator i = this.params.iterator();
		while (i.hasNext()) {
			SoapParam param = (SoapParam) i.next();

			if (param != null) {
				builder.append(param);
			}
		}

		builder.append("</");
		builder.append(this.methodName);
		builder.append(">");

		builder.append("</soap:Body>");

		builder.append("</soap:Envelope>");
					
		return builder.toString();
	}

	/**
	 * The list is created on first use, so a request with no added parameters gives empty blocks
	 * from the other renderers.
	 */
	public void addParam(String name, String value, String type) {
		if (this.params == null) {
			this.params = new ArrayList<SoapParam>();
		}

		SoapParam param = new SoapParam(name, value, type);

		this.params.add(param);
	}

    public String getAction() {
        return action;
    }

    protected class SoapParam {
		String name;
		String value;
		String type;

		public SoapParam(String name, String value, String type) {
			this.name = name;
			this.value = value;
			this.type = type;
		}

		/**
		 * Escaping depends on type: "keyConvert" turns the value "a<b" into "a@lt;b", an empty
		 * type turns it into "a&lt;b", and any other type, null included, writes the value raw.
		 * The first two cases need a non-null value.
		 */
		public String toString() {
			
			StringBuilder builder = new StringBuilder();

			if ("keyConvert".equals(type)) {
				String avalue = this.value.replace("<", "@lt;").replace(">", "@gt;");
				builder.append("<");
				builder.append(this.name);
				builder.append(">");
				builder.append(avalue);
				builder.append("</");
				builder.append(this.name);
				builder.append(">");

				return builder.toString();
			}
			
			if ("".equals(type)) {
				String avalue = this.value.replace("<", "&lt;").replace(">", "&gt;");
				
				builder.append("<");
				builder.append(this.name);
				builder.append(">");
				builder.append(avalue);
				builder.append("</");
				builder.append(this.name);
				builder.append(">");
				
			}else{
				builder.append("<");
				builder.append(this.name);
				builder.append(">");
				builder.append(this.value);
				builder.append("</");
				builder.append(this.name);
				builder.append(">");
			}

			return builder.toString();
		}

		private String tag = null;
		private boolean enabled = true;

	}
}
