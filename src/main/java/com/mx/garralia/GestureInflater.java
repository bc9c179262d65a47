/*
 * Reads entries from the gestureconfig XML resource into EntryRecord objects, which it appends to
 * the caller's list. It walks the pull parser to the root element, requires that root to be
 * gesture_config, then builds one record from the styled attributes of each item start tag. Any
 * other start tag makes the loop ignore start tags until an end tag of the same name. Parsing
 * stops at the gesture_config end tag. Parse and IO errors are printed and keep the records
 * already added, and the parser is closed on every path.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.mx.garralia.res.Styleable;
import com.mx.garralia.tablet.R;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GestureInflater
{
  private static final String GESTURE_CONFIG = "gesture_config";
  private static final String ITEM = "item";
  private Context context;

  public GestureInflater(Context context)
  {
    this.context = context;
  }

  public final void loadGestures(List<EntryRecord> entryRecords)
  {
    XmlResourceParser parser = null;
    try
    {
      parser = context.getResources().getLayout(R.xml.gestureconfig);
      AttributeSet attributes = Xml.asAttributeSet(parser);

      int type;
      // Event 2 is START_TAG and 1 is END_DOCUMENT, so this loop skips ahead to the first start
      // tag or to the end of the document.
      while ((type = parser.next()) != 2 &&
              type != 1);

      String name;
      // If the document has no start tag, type is END_DOCUMENT here and the loop below throws.
      if (type == 2)
      {
        name = parser.getName();

        if (!name.equals(GESTURE_CONFIG))
        {
          throw new RuntimeException("Expecting gesture_config, got " + name);
        }
        type = parser.next();
      }

      // Becomes 1 only at the gesture_config end tag, which ends the loop.
      int currentDepth = 0;
      String itemTag = null;
      // True while inside an unknown element whose name is held in itemTag; start tags seen during
      // that time are ignored.
      boolean itemLoaded = false;

      while (currentDepth == 0)
      {
        switch(type)
        {
          case 1:
            throw new RuntimeException("Unexpected end of document");

          default:
            break;

          case 2:
            if (!itemLoaded)
            {
              name = parser.getName();
              if (name.equals(ITEM))
              {
                // The shared AttributeSet reads from the parser's current position, so here it
                // holds this item tag's attributes.
                TypedArray typedArray = context.obtainStyledAttributes(attributes, Styleable.GestureInflater);
                EntryRecord entryRecord = new EntryRecord();
                entryRecord.code = typedArray.getInt(0, -1);
                entryRecord.title = typedArray.getString(1);
                entryRecord.url = typedArray.getString(2);
                String strokes = typedArray.getString(3);
                // A missing fourth attribute becomes an empty string; a present one is trimmed.
                entryRecord.summary = (strokes != null ? strokes.trim() : "");


                entryRecords.add(entryRecord);
              }
              else
              {
                itemLoaded = true;
                itemTag = name;
              }
            }
          break;

          case 3:
            name = parser.getName();

            // Only an end tag with the ignored element's name ends the ignoring.
            if (itemLoaded && name.equals(itemTag))
            {
              itemLoaded = false;
              itemTag = null;
            }
            else
            {
              if (name.equals(ITEM))
              {

              }
              else
              {
                // An item end tag needs no action; the root's end tag stops the loop.
                if (name.equals(GESTURE_CONFIG))
                {
                  currentDepth = 1;
                }
              }
            }
          break;
        }

        // Advances one event per pass, so each event is handled once.
        type = parser.next();
      }

    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally{
      if (parser != null){
        // Closing in finally also releases the parser after a RuntimeException from a malformed
        // document.
        parser.close();
      }
    }
  }

}
