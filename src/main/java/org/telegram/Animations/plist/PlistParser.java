/*
 * Turns an XML property list into nested Java values: dicts become PlistDictionaryValue, arrays
 * PlistArrayValue, booleans PlistBooleanValue, integers Long, reals Double and any other element
 * its text. parse finds the first value element, and readValue recurses through it, with each call
 * leaving the parser on that element's end tag. XML, I/O and number errors are logged and give
 * null.
 */
package org.telegram.Animations.plist;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an XML property list: dict, array, string, true/false, integer and real values.
 * The stream is left open, so that the entries after it in an archive can still be read.
 */
public class PlistParser {

    private static final String TAG = PlistParser.class.getSimpleName();

    public Object parse(InputStream is) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // The plist wrapper is skipped, and only the first value inside it is read and
                // returned.
                if (event == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
                    return readValue(parser);
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.e(TAG, "Failed to parse plist", e);
        }
        return null;
    }

    private Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        switch (tag) {
            case "dict":
                PlistDictionaryValue dict = new PlistDictionaryValue();
                String key = null;
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        // The key is reused until another key appears, and values before any key
                        // go under null.
                        key = parser.nextText();
                    } else {
                        dict.values.put(key, readValue(parser));
                    }
                }
                return dict;
            case "array":
                PlistArrayValue array = new PlistArrayValue();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    array.values.add(readValue(parser));
                }
                return array;
            case "true":
            case "false":
                // Empty elements have no text, so nextTag steps onto their end tag, as nextText
                // does for the other types.
                parser.nextTag();
                return new PlistBooleanValue("true".equals(tag));
            case "integer":
                return Long.valueOf(parser.nextText().trim());
            case "real":
                return Double.valueOf(parser.nextText().trim());
            default:
                return parser.nextText();
        }
    }
}
