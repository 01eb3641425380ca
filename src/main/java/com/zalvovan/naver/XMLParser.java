/*
 * Builds a small tree from an XML string with a pull parser. Each tag becomes an Element keyed by
 * its name, and each text event becomes a childless Element keyed by the text itself. A list is
 * used as a stack of open parents so each end tag can return to its parent. The first start tag
 * becomes the returned root, and input with no tag returns null.
 */
package com.zalvovan.naver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

    public XMLParser() {
    }

    public Element parse(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new StringReader(xml));

        Element root = null;
        List<Element> stack = null;
        Element current = null;
        // Set by the first start tag; every later tag is attached under current.
        boolean isRoot = false;

        int event = xmlPullParser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {
                case XmlPullParser.START_TAG:

                    String key = xmlPullParser.getName();

                    if (isRoot == false) {
                        root = new Element(key);
                        stack = new ArrayList<Element>();
                        current = root;
                        isRoot = true;
                    } else {
                        Element p = new Element(key);
                        current.addItem(p);

                        // The parent is pushed before descending so that the matching end tag can
                        // restore it.
                        stack.add(current);
                        current = p;
                    }
                    break;
                case XmlPullParser.TEXT:

                    String value = xmlPullParser.getText();
                    // The text is stored as the key of a child element, which is what getValue
                    // later reads back.
                    Element v = new Element(value);
                    current.addItem(v);

                    break;
                case XmlPullParser.END_TAG:

                    xmlPullParser.getName();

                    // For <a><b>x</b></a>: end b pops back to a, leaving the stack empty; end a
                    // finds last = -1 and leaves current on the root.
                    int last = stack.size() - 1;

                    if (last >= 0) {
                        current = stack.get(last);
                        stack.remove(last);
                    }

                break;
            }

            event = xmlPullParser.next();
        }

        return root;
    }

    public class Element {

        private String key;
        private List<Element> items;

        public Element(String key) {
            this.key = key;
            this.items = new ArrayList<Element>();
        }

        public void addItem(Element element) {
            this.items.add(element);
        }

        /**
         * Depth-first and case-insensitive, checking this node before its children. Text nodes are
         * compared too, since they share the key field.
         */
        public Element search(String key) {

            if (this.key.equalsIgnoreCase(key))
                return this;

            for (Element e : items) {
                Element searchElement = e.search(key);

                if (searchElement != null)
                    return searchElement;
            }

            return null;
        }

        public String getKey() {
            return key;
        }

        public int getItemSize() {
            return this.items.size();
        }

        public List<Element> getItemList() {
            return this.items;
        }

        /**
         * Returns the first child's key, which is the text for <b>x</b>; if the first child is a
         * tag, its tag name is returned instead.
         */
        public String getValue() {

            if (this.items.size() == 0)
                return null;

            return this.items.get(0).key;
        }
    }
}
