/*
 * Reads a paper list into FileInfo objects kept in the public papers list, not the inherited list.
 * Each PaperInfo element appends a FileInfo tagged with the constructor's type, and the tags after
 * it write their text straight into its fields. PostTimeOriginal is parsed with a fixed pattern
 * into epoch milliseconds.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.FileInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PaperListParser extends XmlListRequest<FileInfo> {
	public int type;
	/**
	 * Created once with the parser, so every PaperInfo read through any handler from this instance
	 * is added to the same list.
	 */
	public ArrayList<FileInfo> papers = new ArrayList<FileInfo>();
	public FileInfo currentPaper;
	/**
	 * The pattern for PostTimeOriginal text is a four-digit year, month and day separated by
	 * slashes, then 24-hour time with seconds, read in the default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public PaperListParser(SoapRequest request, Context context, int type) {
		super(request, context);
		this.type = type;
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {
			@Override
			public void onStartElement(String name) {
				if (name.equals("PaperInfo")) {
					currentPaper = new FileInfo();
					// The int type becomes decimal text, so 2 gives "2".
					currentPaper.type = type + "";
					papers.add(currentPaper);
				} else if (name.equals("PaperId")) {
					currentPaper.PaperId = nextTextOrEmpty(parser);
				} else if (name.equals("Format")) {
					currentPaper.Format = nextTextOrEmpty(parser);
				} else if (name.equals("CatalogCode")) {
					currentPaper.CatalogCode = nextTextOrEmpty(parser);
				} else if (name.equals("CatalogName")) {
					currentPaper.CatalogName = nextTextOrEmpty(parser);
				} else if (name.equals("Title")) {
					currentPaper.Title = nextTextOrEmpty(parser);
				} else if (name.equals("CommentCount")) {
					currentPaper.CommentCount = nextTextOrEmpty(parser);
				} else if (name.equals("UpCount")) {
					currentPaper.UpCount = nextTextOrEmpty(parser);
				} else if (name.equals("ClickCount")) {
					currentPaper.ClickCount = nextTextOrEmpty(parser);
				} else if (name.equals("FavorCount")) {
					currentPaper.FavorCount = nextTextOrEmpty(parser);
				} else if (name.equals("IsLatest")) {
					currentPaper.IsLatest = nextTextOrEmpty(parser);
				} else if (name.equals("PostTime")) {
					currentPaper.PostTime = nextTextOrEmpty(parser);
				}else if (name.equals("PostTimeOriginal")) {
					// 0 means no usable time: any parse failure ends with 0.
					currentPaper.PostTimeOriginal = 0L;
					try {
						Date date = dateFormat.parse(nextTextOrEmpty(parser));
						currentPaper.PostTimeOriginal = date.getTime();
					}catch (Exception ex){
						currentPaper.PostTimeOriginal = 0L;
					}
				} else if (name.equals("IsTop")) {
					currentPaper.IsTop = nextTextOrEmpty(parser);
				} else if (name.equalsIgnoreCase("IsAbolish")) {
					currentPaper.IsAbolish = nextTextOrEmpty(parser);
				} else if (name.equals("IsFavorited")) {
					currentPaper.IsFavorited = nextTextOrEmpty(parser);
				} else if (name.equalsIgnoreCase("IsRead")) {
					currentPaper.IsRead = nextTextOrEmpty(parser);
				} 
			}

			@Override
			public void onEndElement(String name) {
				
			}
		};
	}

}
