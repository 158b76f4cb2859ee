/*
 * Turns a VAST XML string into a VASTAd by recursive descent over a pull parser. Each reader
 * requires its own start tag, loops over direct children until its matching end tag, passes known
 * children to a narrower reader, and hands anything else to skip. Only the path VAST, Ad, InLine
 * is followed. Inside it the reader keeps the ad system, the title, the impression URLs, the
 * Linear data of the first Creative and the typed extensions. Every reader returns with the parser
 * on its own end tag, so the caller's next() moves on to the following sibling.
 */
package co.welvito.ads.rtb;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VASTParser {

    /**
     * Passed as the namespace to every require call; XmlPullParser does not check a null
     * namespace, so tags match by local name alone, which fits namespace processing being turned
     * off.
     */
    private static final String ns = null;

    public VASTParser() {
    }

    /**
     * Returns null on malformed XML, a read error or a non-numeric MediaFile size, and also when no
     * Ad or InLine element is present; callers must treat null as a failed parse.
     */
    public VASTAd parse(String xmlIn) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xmlIn));
            // Moves past the prolog and any leading whitespace to the root start tag; readVAST
            // then requires that tag to be VAST, and any other root throws XmlPullParserException,
            // which is caught below.
            parser.nextTag();
            return readVAST(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    private VASTAd readVAST(XmlPullParser parser) throws XmlPullParserException, IOException {
        VASTAd vastAd = null;
        parser.require(XmlPullParser.START_TAG, ns, "VAST");
        // Only direct children of VAST are visited; if several Ad elements appear, the first one
        // with an InLine wins and the rest are skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Ad") && vastAd == null) {
                vastAd = readAd(parser);
            } else {
                skip(parser);
            }
        }
        return vastAd;
    }

    private VASTAd readAd(XmlPullParser parser) throws XmlPullParserException, IOException {
        VASTAd vastAd = null;
        parser.require(XmlPullParser.START_TAG, ns, "Ad");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // If one Ad holds several InLine elements, each is parsed and the last one overwrites
            // the earlier ones.
            if (name.equals("InLine")) {
                vastAd = readInLine(parser);
            } else {
                skip(parser);
            }
        }
        return vastAd;
    }

    private VASTAd readInLine(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "InLine");
        // The result exists before any child is read, so an InLine with no recognised children
        // still yields a non-null VASTAd with default fields, and parse counts it as a success.
        VASTAd vastAd = new VASTAd();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Each Impression is appended, so several Impression elements give several URLs in
            // document order; AdSystem and AdTitle keep the last value seen.
            if (name.equals("AdSystem"))
                vastAd.adSystem = readTag(parser, "AdSystem");
            else if (name.equals("AdTitle"))
                vastAd.adTitle = readTag(parser, "AdTitle");
            else if (name.equals("Impression"))
                vastAd.impressions.add(readTag(parser, "Impression"));
            else if (name.equals("Creatives")) {
                // Only the first Creative is kept. It can be null, because readCreative returns
                // null for a Creative without a Linear child, and then vastAd.creative stays null.
                List<VASTAd.Creative> creatives = readCreatives(parser);
                if (creatives.size() > 0) {
                    vastAd.creative = creatives.get(0);
                }
            } else if (name.equals("Extensions")) {
                // A second Extensions element replaces the map from the first one rather than
                // merging with it.
                vastAd.extensions = readExtensions(parser);
            } else {
                skip(parser);
            }
        }
        return vastAd;
    }

    private List<VASTAd.Creative> readCreatives(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<VASTAd.Creative> creatives = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "Creatives");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Creative")) {
                creatives.add(readCreative(parser));
            } else {
                skip(parser);
            }
        }
        return creatives;
    }

    private VASTAd.Creative readCreative(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Stays null unless a Linear child is found; with several Linear children the last one
        // wins.
        VASTAd.Creative creative = null;
        parser.require(XmlPullParser.START_TAG, ns, "Creative");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Linear"))
                creative = readCreativeLinear(parser);
            else
                skip(parser);
        }
        return creative;
    }

    private VASTAd.Creative readCreativeLinear(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "Linear");
        VASTAd.Creative creative = new VASTAd.Creative();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Duration is kept as trimmed raw text and is not converted to a number here.
            if (name.equals("Duration")) {
                creative.duration = readTag(parser, "Duration");
            } else if (name.equals("VideoClicks")) {
                creative.videoClicks = readVideoClicks(parser);
            } else if (name.equals("MediaFiles")) {
                creative.mediaFiles = readMediaFiles(parser);
            } else if (name.equals("TrackingEvents")) {
                creative.trackingEvents = readTrackingEvents(parser);
            } else
                skip(parser);
        }
        return creative;
    }

    private List<String> readVideoClicks(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<String> urls = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "VideoClicks");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Every ClickThrough is collected in document order; callers use index 0.
            if (name.equals("ClickThrough")) {
                urls.add(readTag(parser, "ClickThrough"));
            } else
                skip(parser);
        }
        return urls;
    }

    private List<VASTAd.MediaFile> readMediaFiles(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<VASTAd.MediaFile> mediaFiles = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "MediaFiles");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("MediaFile")) {
                // All attributes are read before readTag, because attribute values are only
                // available while the parser sits on this start tag.
                VASTAd.MediaFile mediaFile = new VASTAd.MediaFile();
                // MediaFile needs numeric width and height attributes; a missing or non-numeric
                // one throws NumberFormatException, which makes parse() return null. The bitrate
                // is optional and stays 0 when absent.
                mediaFile.width = Integer.parseInt(parser.getAttributeValue(null, "width"));
                mediaFile.height = Integer.parseInt(parser.getAttributeValue(null, "height"));
                mediaFile.type = parser.getAttributeValue(null, "type");
                // A present but non-numeric bitrate throws NumberFormatException from
                // Double.parseDouble, and parse then returns null, the same as for a bad width.
                String bitrate = parser.getAttributeValue(null, "bitrate");
                if (bitrate != null)
                    mediaFile.bitrate = Double.parseDouble(bitrate);
                mediaFile.codec = parser.getAttributeValue(null, "codec");
                mediaFile.url = readTag(parser, "MediaFile");
                mediaFiles.add(mediaFile);
            } else
                skip(parser);
        }
        return mediaFiles;
    }

    private List<VASTAd.Tracking> readTrackingEvents(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<VASTAd.Tracking> trackingEvents = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "TrackingEvents");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Tracking")) {
                // The event attribute is read before readTag moves off the start tag; it is null
                // when the attribute is absent, and the Tracking is still added.
                String event = parser.getAttributeValue(null, "event");
                String url = readTag(parser, "Tracking");
                VASTAd.Tracking tracking = new VASTAd.Tracking(event, url);
                trackingEvents.add(tracking);
            } else
                skip(parser);
        }
        return trackingEvents;
    }

    private Map<String, String> readExtensions(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> extensions = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, ns, "Extensions");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Extension")) {
                // type is read before readTag advances past the start tag; it is null when the
                // attribute is missing.
                String type = parser.getAttributeValue(null, "type");
                String value = readTag(parser, "Extension");
                // HashMap semantics apply: a repeated type keeps the last value, and a missing
                // type attribute is stored under a null key.
                extensions.put(type, value);
            } else
                skip(parser);
        }
        return extensions;
    }

    /**
     * Wraps readText between two require checks, so the element must hold only text (or nothing).
     * It returns with the parser on the matching end tag, which the caller's loop relies on.
     */
    private String readTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String result;
        parser.require(XmlPullParser.START_TAG, ns, tag);
        result = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    /**
     * Returns the element's text with surrounding whitespace trimmed, so a padded URL inside
     * MediaFile comes back bare.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element such as <Impression/> the next event is already the END_TAG, so the
        // parser stays there and the result is an empty string.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // After the text, nextTag moves onto the closing tag; readTag then requires it to be
            // the matching END_TAG.
            parser.nextTag();
        }
        return result.trim();
    }

    /**
     * Consumes the current element and all of its descendants, leaving the parser on its matching
     * end tag so the caller's loop resumes at the next sibling.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts open elements, starting with the current one. For <a><b/></a>: START b
        // makes 2, END b makes 1, END a makes 0 and stops. Text and other events leave it
        // unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
