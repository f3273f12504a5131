/*
 * Parses a response into one FeedbackResult, which is returned by getResult. A RetData,
 * SendMicroBlog or PaperInfo tag starts a fresh one-element list, and the status, message and id
 * tags then fill that entry. The constructor turns parsing on and error toasts off for this
 * request.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.FeedbackResult;

import java.util.ArrayList;

public class PraiseRequest extends XmlListRequest<FeedbackResult> {

	public PraiseRequest(SoapRequest request, Context context) {
		super(request, context);
		skipParse = false;
		showErrorToast = false;
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {

			@Override
			public void onEndElement(String tag) {
			}

			@Override
			public void onStartElement(String nodeName) {
				if (nodeName.equalsIgnoreCase("RetData")
						|| nodeName.equalsIgnoreCase("SendMicroBlog")
						|| nodeName.equalsIgnoreCase("PaperInfo")) {
					// Each of these wrapper tags replaces both list and current. With several
					// wrappers, only the last result remains.
					list = new ArrayList<FeedbackResult>();
					current = new FeedbackResult();
					list.add(current);
				} else if (nodeName.equalsIgnoreCase("IsAddOK")
						|| nodeName.equalsIgnoreCase("IsSendOK")) {
					// IsAddOK, IsSendOK and IsOK all store into IsAddOK. RtMsg, ImageURL and Resid
					// all store into RtMsg. In each group, the last tag in the response wins.
					current.IsAddOK = nextTextOrEmpty(parser);
				} else if (nodeName.equalsIgnoreCase("RtMsg")
						|| nodeName.equalsIgnoreCase("ImageURL")) {
					current.RtMsg = nextTextOrEmpty(parser);
				} else if (nodeName.equalsIgnoreCase("IsOK")) {
					current.IsAddOK = nextTextOrEmpty(parser);
				} else if (nodeName.equalsIgnoreCase("PraiseID")) {
					current.ResultID = nextTextOrEmpty(parser);
				} else if (nodeName.equals("Resid")) {
					// Resid is the only tag that tolerates a missing wrapper. It creates current
					// when needed, but that object is not added to list.
					if (current == null) {
						current = new FeedbackResult();
					}
					current.RtMsg = nextTextOrEmpty(parser);
				}
			}
		};
	}

	/**
	 * Returns the entry built by the handler. When a wrapper tag was seen, this is also the single
	 * element of list.
	 */
	public FeedbackResult getResult() {
		return current;
	}
}
