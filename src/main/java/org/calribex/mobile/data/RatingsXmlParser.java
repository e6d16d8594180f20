package org.calribex.mobile.data;

import android.app.Activity;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// XML PARSER CLASS (DATA [RATINGS])
public abstract class RatingsXmlParser {
    // Namespace (Set to null)
    private static final String NAMESPACE = null;

    // Activity
    private static Activity ctx;

    // PARSE RATINGS XML LIST (RESPONSE STREAM [STRING]):
    public static ArrayList<Rating> parse(Activity ctx, InputStream response_ratings_xml_is) throws XmlPullParserException, IOException {
        // ctx
        RatingsXmlParser.ctx = ctx;

        // Skip lines until a start tag is found
        try {
            // Create new parser
            XmlPullParser parser = Xml.newPullParser();
            // Disable namespace aware
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // parser.setInput(InputStream)
            parser.setInput(response_ratings_xml_is, null);
            // nextTag()
            parser.nextTag();

            // Return ratingsArrayList
            return sortByLevel(getRatingsHashMap(parser).values());
        }
        finally {
            // Close InputStream
            response_ratings_xml_is.close();
        }
    }

    // GET RATINGS HASHMAP (PARSER):
    private static Map<Integer, Rating> getRatingsHashMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        // require()
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "ratings");

        // Initialize ratingsHashMap
        Map<Integer, Rating> ratingsHashMap = new HashMap<Integer, Rating>();
        // Initialize ratingsAnyLocked
        boolean ratingsAnyLocked = false;

        // Parse ratings XML Data
        while (parser.next() != XmlPullParser.END_TAG) {
            // Whitespace between the elements comes as text, which has no name
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Search for "rating" TAG:
            if(parser.getName().equals("rating")) {
                // Save this rating
                // Get Rating ID
                int id = Integer.parseInt(parser.getAttributeValue(NAMESPACE, "id"));
                // Get Rating
                ratingsHashMap.put(id, getRating(parser, id));

                // Update ratingsAnyLocked
                if(!ratingsAnyLocked && ratingsHashMap.get(id).isSet()) {
                    // This flag is only computed locally and is never returned, so it has no
                    // effect on the result. A duplicate rating id replaces the earlier entry in
                    // the map, and the last occurrence wins.
                    ratingsAnyLocked = true;
                }
            }
            else {
                // Skip non "rating" TAGs:
                skipTag(parser);
            }
        }

        // Return ratingsHashMap
        return ratingsHashMap;
    }

    // GET RATING (PARSER):
    private static Rating getRating(XmlPullParser parser, int id) throws XmlPullParserException, IOException {
        // Initialize ratingData_Level
        int ratingData_Level = 0;
        // Initialize ratingData_Name
        String ratingData_Name = "";
        // Initialize ratingData_Set
        boolean ratingData_Set = false;

        // While NOT END_TAG:
        while(parser.next() != XmlPullParser.END_TAG) {
            // Whitespace between the elements comes as text, which has no name
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Get name of current TAG
            String data_tag_name = parser.getName();

            // If data TAG is "level":
            if(data_tag_name.equals("level")) {
                // Get ratingData_Level
                ratingData_Level = getRatingData_Level(parser);
            }

            // Else If data TAG is "name":
            else if(data_tag_name.equals("name")) {
                // Get ratingData_Name
                ratingData_Name = getRatingData_Name(parser);
            }

            // Else If data TAG is "parental":
            else if(data_tag_name.equals("parental")) {
                // Get ratingData_Set
                ratingData_Set = getRatingData_IsSet(parser);
            }

            else {
                // Skip non-data TAGs:
                skipTag(parser);
            }
        }

        // Return Rating (new Rating)
        return new Rating(id, ratingData_Level, ratingData_Name, ratingData_Set);
    }

    // GET SPECIFIC RATING DATAs (PARSER):
          // RATING NAME
          private static String getRatingData_Name(XmlPullParser parser) throws XmlPullParserException, IOException {
              // require()
              parser.require(XmlPullParser.START_TAG, NAMESPACE, "name");

              // Get the Rating's title (as a string)
              String name = getElementText(parser);

              // require()
              parser.require(XmlPullParser.END_TAG, NAMESPACE, "name");

              // Return the name
              return name;
          }
          // RATING LEVEL
          private static int getRatingData_Level(XmlPullParser parser) throws XmlPullParserException, IOException {
              // require()
              parser.require(XmlPullParser.START_TAG, NAMESPACE, "level");

              // Get the number's text (as a string)
              String number_text = getElementText(parser);
              // Turn it into an integer
              int result = Integer.parseInt(number_text);

              // require()
              parser.require(XmlPullParser.END_TAG, NAMESPACE, "level");

              // Return the result
              return result;
          }
          // RATING IS SET
          private static boolean getRatingData_IsSet(XmlPullParser parser) throws XmlPullParserException, IOException {
              // require()
              parser.require(XmlPullParser.START_TAG, NAMESPACE, "parental");

              // Get the Rating's text (as a string)
              String rating_parental_status = getElementText(parser);

              // Initialize parental_locked
              boolean parental_locked;

              // If rating_parental_status is NOT equal to "0" (string), set parental_locked to true:
              if(!rating_parental_status.equals("0")) {
                  // Any text other than exactly "0" marks the rating as set, including an empty
                  // element, which getElementText turns into "".
                  parental_locked = true;
              }

              // Else, set parental_locked to false:
              else {
                  // Only the literal "0" leaves the rating unset.
                  parental_locked = false;
              }

              // require()
              parser.require(XmlPullParser.END_TAG, NAMESPACE, "parental");

              // Return the parental_locked
              return parental_locked;
          }

    // GET ELEMENT TEXT (RATINGS LIST PARSING):
    private static String getElementText(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Set result to an empty string
        String result = "";

        // If next == TEXT
        if(parser.next() == XmlPullParser.TEXT) {
            // result = parser.getText()
            result = parser.getText();
            // nextTag()
            parser.nextTag();
        }
        // Else, do nothing

        // Return result
        return result;
    }

    // SKIP TAG (RATINGS PARSING):
    private static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        // If event type is NOT START_TAG, throw new IllegalStateException
        if(parser.getEventType() != XmlPullParser.START_TAG) {
            // The parser must be positioned on a START_TAG; the depth count below assumes one
            // element is already open.
            throw new IllegalStateException();
        }

        // While NOT finished skipping through tags
        int current_depth = 1;
        // Depth starts at 1 for the open element, and the loop ends on that element's own END_TAG,
        // so nested children are consumed whole.
        while(current_depth != 0) {
            // Events other than start and end tags, such as TEXT, leave the depth unchanged.
            switch(parser.next()) {
                // At depth 0 the parser sits on the matching end tag, ready for the caller's
                // next().
                case XmlPullParser.END_TAG:
                    // Decrement current_depth
                    current_depth--;
                    // Break
                    break;
                // Each nested child raises the depth and needs its own end tag before the loop can
                // finish.
                case XmlPullParser.START_TAG:
                    // Increment current_depth
                    current_depth++;
                    // Break
                    break;
            }
        }
    }

    // SORT RATINGS LIST BY LEVEL (DATA PROCESSING)
    private static ArrayList<Rating> sortByLevel(Collection<Rating> oldList) {
        // Create new ArrayList with collection
        ArrayList<Rating> newList = new ArrayList<Rating> (oldList);

        // Sort newList
        Collections.sort(newList, new Comparator<Rating>() {
            // The comparison is by level difference, which is exact while levels stay within int
            // range. Equal levels keep the HashMap iteration order, because the sort is stable.
            @Override
            public int compare(Rating r1, Rating r2) {
                // Integer compare: r1.getLevel(), r2.getLevel()
                return r1.getLevel() - r2.getLevel();
            }
        });

        // Return newList
        return newList;
    }
}
