/*
 * Reads a menu XML resource and adds each item to either a ContextMenuView or an MxMenu, whichever
 * is given. The parser first advances to the root start tag, then reads items until the menu end
 * tag. Non-item elements are skipped whole as wrappers. Parse and IO errors are printed and stop
 * the inflation, and items added before the error stay in place. The parser is closed whenever it
 * was opened.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MxMenuInflater {
    private Context context;

    public MxMenuInflater(Context context) {
        this.context = context;
    }

    public final void inflate(int menuRes, ContextMenuView menu) {
        inflate(menuRes, menu, null);
    }

    public final void inflate(int menuRes, MxMenu mxMenu) {
        inflate(menuRes, null, mxMenu);
    }

    /**
     * One of menu and mxMenu is expected to be non-null; items go to menu whenever it is set.
     */
    private void inflate(int menuRes, ContextMenuView menu, MxMenu mxMenu) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getLayout(menuRes);
            AttributeSet attrs = Xml.asAttributeSet(parser);

            int eventType = parser.getEventType();
            String tagName;

            // This loop will skip to the menu start tag
            do {
                // The first start tag must be menu; any other root tag aborts with a
                // RuntimeException. A document with no start tag leaves this loop at END_DOCUMENT,
                // and the item loop then throws on it.
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    // Breaking here leaves eventType on the event after the menu tag, which the
                    // item loop handles first.
                    if (tagName.equals("menu")) {
                        // Go to next tag
                        eventType = parser.next();
                        break;
                    }

                    throw new RuntimeException("Expecting gesture_config, got " + tagName);
                }
                eventType = parser.next();
            } while (eventType != XmlPullParser.END_DOCUMENT);

            boolean reachedEndOfMenu = false;
            String savedParentTag = null;
            // True while inside a non-item element; savedParentTag holds that element's name so
            // its end tag can be matched.
            boolean wrapped = false;
            while (!reachedEndOfMenu) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (wrapped) {
                            // Ignore this tag
                            break;
                        }

                        tagName = parser.getName();
                        if (tagName.equals("item")) {
                            // Attributes are resolved against the MxMenu styleable. A missing
                            // command gives -1, and a missing title or icon gives null.
                            TypedArray a = context.obtainStyledAttributes(attrs,
                                    com.mx.garralia.res.Styleable.MxMenu);

                            // attribute indices: 0 = command, 1 = title, 2 = icon
                            String title = a.getString(1);
                            int command = a.getResourceId(0, -1);
                            Drawable d = a.getDrawable(2);
                            if (menu != null) {
                                menu.addItem(title, d, command);
                            } else {
                                mxMenu.add(title, d, command);
                            }
                            // recycle is called only after all three values have been read.
                            a.recycle();
                        } else {
                            // Start a wrapper. Ignore all tags until this one ends
                            wrapped = true;
                            savedParentTag = tagName;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // We've hit the end of a menu item or a wrapper around non-item tags
                        String name = parser.getName();
                        // The wrapper ends at the first end tag whose name equals the saved tag.
                        if (wrapped && name.equals(savedParentTag)) {
                            wrapped = false;
                            savedParentTag = null;
                            break;
                        }

                        // End tags of items and other elements are passed over; only the menu end
                        // tag ends the loop.
                        if (!name.equals("item") && name.equals("menu")) {
                            // done processing the parsed items
                            reachedEndOfMenu = true;
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        // A document that ends before the menu end tag is rejected.
                        throw new RuntimeException("Unexpected end of document");
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are printed, not rethrown, so the caller gets a partly filled menu.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

}
