/*
 * Maps parts of an XML string onto objects by reflection, using an XmlPull parser. list and
 * objectOf each create a new parser, move it to the first start tag with the given name, and
 * return a node parser for that element. mapField registers child tags whose text is read with
 * nextText and written into the same-named declared field of a newly created instance. ListParser
 * parses one item for each matching child start tag until its own end tag. Every node parser reads
 * from the outer XmlParser's current parser, so calling list or objectOf again moves parsers that
 * were created earlier.
 */
package com.evdalix.ekinglink.pn.tools;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
    /**
     * Replaced on every seekToElement call. All inner parsers read from whichever instance is
     * current.
     */
    private XmlPullParser parser;
    private final String xml;

    private XmlParser(String xml) {
        this.xml = xml;
    }

    public static XmlParser of(String xml) {
        return new XmlParser(xml);
    }

    public <T> ListParser<T> list(String tag) {
        this.seekToElement(tag);
        return new ListParser<T>(tag);
    }

    public <T> ObjectParser<T> objectOf(String tag, Class<T> clazz) {
        this.seekToElement(tag);
        return new ObjectParser<T>(tag, clazz);
    }

    private void seekToElement(String tag) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so tags are matched without
            // their prefix.
            factory.setNamespaceAware(true);
            this.parser = factory.newPullParser();
            this.parser.setInput(new StringReader(this.xml));

            // Advances until START_TAG with the given name or END_DOCUMENT. If the tag is
            // absent, the parser ends at end of document and the later require throws.
            for (int event = this.parser.getEventType(); event != XmlPullParser.END_DOCUMENT && (event != XmlPullParser.START_TAG || !tag.equals(this.parser.getName())); event = this.parser.next()) {
            }

        } catch (Exception e) {
            // Any setup or scanning error is rethrown as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public class TextParser extends NodeParser<String> {
        private TextParser(String tag) {
            super(tag);
        }

        protected String parse() throws IOException, XmlPullParserException {
            return this.readText();
        }

        protected String readText() throws IOException, XmlPullParserException {
            // nextText requires the parser to be on a start tag and leaves it on the matching end
            // tag.
            return XmlParser.this.parser.nextText();
        }
    }

    public class ObjectParser<T> extends NodeParser<T> {
        protected final Class<T> type;
        protected final Map<String, NodeParser> childParsers;

        private ObjectParser(String tag, Class<T> type) {
            super(tag);
            this.type = type;
            this.childParsers = new HashMap();
        }

        /**
         * The field name must equal the tag exactly; for example, mapField("name") fills a
         * declared field called name. Child tags with no mapping are skipped.
         */
        public ObjectParser mapField(String tag) {
            this.childParsers.put(tag, XmlParser.this.new TextParser(tag));
            return this;
        }

        public T parse() throws IOException, IllegalAccessException, InstantiationException, NoSuchFieldException, XmlPullParserException {
            // Throws XmlPullParserException unless the parser is on this element's start tag.
            XmlParser.this.parser.require(XmlPullParser.START_TAG, null, this.tag);

            Object entity;
            int event;
            // The type needs an accessible no-argument constructor. The loop starts at the
            // element's own start tag.
            for (entity = this.type.newInstance(), event = XmlParser.this.parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = XmlParser.this.parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = XmlParser.this.parser.getName();
                    NodeParser parser = this.childParsers.get(tag);
                    if (parser != null) {
                        // Only fields declared on type itself are found, not inherited ones. The
                        // value set is always the String returned by TextParser.
                        Field f = this.type.getDeclaredField(tag);
                        f.setAccessible(true);
                        f.set(entity, parser.parse());
                    }
                }

                // Stops on this element's own end tag and leaves the parser there, so an enclosing
                // ListParser can move on to the next sibling.
                if (event == XmlPullParser.END_TAG && XmlParser.this.parser.getName().equals(this.tag)) {
                    break;
                }
            }

            return (T) entity;
        }
    }

    public class ItemParser<T> extends ObjectParser<T> {
        final ListParser parent;

        ItemParser(String tag, Class<T> type, ListParser parent) {
            super(tag, type);
            this.parent = parent;
        }

        /**
         * Overridden so that chained mapField calls on an item still go through mapItemField.
         */
        public ObjectParser mapField(String tag) {
            return this.mapItemField(tag);
        }

        public ItemParser mapItemField(String tag) {
            super.mapField(tag);
            return this;
        }

        public ListParser getParent() {
            return this.parent;
        }
    }

    public abstract class NodeParser<T> {
        protected final String tag;
        protected T cached;

        private NodeParser(String tag) {
            this.tag = tag;
        }

        /**
         * Parses once and keeps the result for later calls, provided it is not null.
         */
        public final T get() throws IOException, IllegalAccessException, InstantiationException, NoSuchFieldException, XmlPullParserException {
            if (this.cached == null) {
                this.cached = this.parse();
            }

            return this.cached;
        }

        protected abstract T parse() throws IOException, IllegalAccessException, InstantiationException, NoSuchFieldException, XmlPullParserException;
    }

    public class ListParser<T> extends NodeParser<List<T>> {
        private ItemParser<T> itemParser;

        private ListParser(String tag) {
            super(tag);
        }

        public ItemParser<T> itemOf(String tag, Class type) {
            // readList uses this item parser, so itemOf must be called before the list is read.
            this.itemParser = new ItemParser(tag, type, this);
            return this.itemParser;
        }

        public List<T> parse() throws IOException, IllegalAccessException, InstantiationException, NoSuchFieldException, XmlPullParserException {
            return this.readList();
        }

        public List<T> readList() throws IOException, IllegalAccessException, InstantiationException, NoSuchFieldException, XmlPullParserException {
            XmlParser.this.parser.require(XmlPullParser.START_TAG, null, this.tag);
            List list = new LinkedList();

            int event;
            for (event = XmlParser.this.parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = XmlParser.this.parser.next()) {
                // Each start tag that matches the item tag becomes one entry, and the item parser
                // consumes up to that item's end tag. For example, <list><it/><it/></list> gives
                // two entries.
                if (event == XmlPullParser.START_TAG && XmlParser.this.parser.getName().equals(this.itemParser.tag)) {
                    list.add(this.itemParser.parse());
                }

                if (event == XmlPullParser.END_TAG && XmlParser.this.parser.getName().equals(this.tag)) {
                    break;
                }
            }

            return list;
        }
    }
}
