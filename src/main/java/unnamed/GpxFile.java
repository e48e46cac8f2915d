/*
 * Converts between a list of Location fixes and a GPX 1.1 document holding one track with one
 * segment. writeGpx builds the whole text in memory and then writes it out, each point carrying
 * latitude, longitude and a UTC time. readGpx parses a file with the DOM parser and rebuilds
 * points from trkpt elements, also taking altitude from ele children. Both directions format or
 * parse times through copies of one shared UTC pattern obtained from copyDateFormat.
 */
package unnamed;

import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GpxFile {

    private static final String TAG = GpxFile.class.getSimpleName();


    /**
     * A template only; the methods here use clones from copyDateFormat rather than this shared
     * instance.
     */
    private final static SimpleDateFormat isoFormat;
    static {
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The 'Z' suffix means UTC, so times are written and read in UTC.
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static void writeGpx(File file, String trackName, List<Location> recordedLocations) {


        // The track name is inserted into the XML as given.
        String beginning = "<name>"+trackName+"</name><trkseg>\n";



        String middle = "";
        // A copy per call keeps concurrent writes from sharing parser state.
        SimpleDateFormat simpleDateFormat = copyDateFormat();
        for(Location location:recordedLocations) {
            // Example: a fix at time 0 is written as 1970-01-01T00:00:00Z, with latitude and
            // longitude in Java's default double text.
            middle += "<trkpt lat=\""+location.getLatitude()+"\" lon=\""+location.getLongitude()+"\"><time>"+simpleDateFormat.format(
                    new Date(
                            location.getTime()
                    )
            )+"</time></trkpt>\n";
        }


        // false truncates any existing file. An IOException is logged and not rethrown, so callers
        // get no sign of failure.
        try (FileWriter out = new FileWriter(file, false)) {

            out.append(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"MapSource 6.15.5\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"  xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"><trk>\n"
            );
            out.append(beginning);
            out.append(middle);
            out.append("</trkseg></trk></gpx>");

            out.flush();

        } catch (IOException e) {
            Log.e(TAG,"Error Writting Path",e);
        }

    }

    /**
     * Returns null when no parser can be built or the file cannot be opened or parsed, since the
     * list is created only after parsing succeeds. A time that does not match the pattern escapes
     * as java.text.ParseException, and a trkpt missing lat or lon ends the call with a runtime
     * exception.
     */
    public static List<Location> readGpx(File gpxFile) throws ParseException {
        // Assumes file in correct xml format

        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Element doc;
        try {
            dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Reject DTDs so that external entities cannot be resolved
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Feature not supported by this parser
            }
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            return null;
        }


        String name=null;
        NodeList markers=null;
        List<Location> locations = null;
        try (FileInputStream fin = new FileInputStream(gpxFile)) {
            doc = dBuilder.parse(fin).getDocumentElement();

            // Only the first name element in the document is used.
            Node n = doc.getElementsByTagName("name").item(0);
            name = n != null ? n.getTextContent() : "";

            markers = doc.getElementsByTagName("trkpt");

            locations = new ArrayList<>();
            for (int i = 0; i < markers.getLength(); i++)
            {
                Node m = markers.item(i);
                NamedNodeMap attributes = m.getAttributes();

                NodeList childNodes = m.getChildNodes();
                // Each point's provider is set to the track's first <name> text, or "" without one.
                Location point =new Location(name);
                point.setLatitude(Double.parseDouble(attributes.getNamedItem("lat").getTextContent()));
                point.setLongitude(Double.parseDouble(attributes.getNamedItem("lon").getTextContent()));
                // If a point has several time or ele children, the last of each wins; without an
                // ele child, altitude stays unset.
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node childNode = childNodes.item(j);
                    if (childNode.getNodeName().equalsIgnoreCase("time")) {
                        try {
                            String d = childNode.getFirstChild().getNodeValue();

                            point.setTime(copyDateFormat().parse(d).getTime());

                        } catch (android.net.ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node childNode = childNodes.item(j);
                    if (childNode.getNodeName().equalsIgnoreCase("ele")) {
                        point.setAltitude(Double.parseDouble(childNode.getFirstChild().getNodeValue()));
                    }
                }
                locations.add(point);
            }
        } catch (FileNotFoundException e) {
                e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
        }




        return locations;
    }
    /**
     * Each clone carries the pattern and the UTC zone and can be used by one thread without
     * touching the shared template.
     */
    public static SimpleDateFormat copyDateFormat() {
        return (SimpleDateFormat) isoFormat.clone();
    }
}
