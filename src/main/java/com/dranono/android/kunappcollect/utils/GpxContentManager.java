package com.dranono.android.kunappcollect.utils;

/**
 * Collects track points and writes them as one GPX 1.0 track with a single segment. Each point
 * carries ele, time and speed, the fields RecordShowActivity reads back.
 */
public class GpxContentManager {

    private static final String GPX_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.0\" creator=\"Biotracks\" xmlns=\"http://www.topografix.com/GPX/1/0\">\n";

    private final StringBuilder mTrackPoints = new StringBuilder();

    /**
     * lat and lon are WGS-84 degrees, ele metres, time an ISO-8601 UTC string and extra the speed.
     * Empty values leave their element out.
     */
    public void processLocationUpdates(String lat, String lon, String ele, String time, String extra) {
        mTrackPoints.append("<trkpt lat=\"").append(escape(lat)).append("\" lon=\"").append(escape(lon)).append("\">");
        appendElement("ele", ele);
        appendElement("time", time);
        appendElement("speed", extra);
        mTrackPoints.append("</trkpt>\n");
    }

    public String getFinalGpxContent() {
        return GPX_HEADER
                + "<trk>\n<trkseg>\n"
                + mTrackPoints
                + "</trkseg>\n</trk>\n"
                + "</gpx>\n";
    }

    private void appendElement(String name, String value) {
        if (value == null || value.trim().equals("")) {
            return;
        }
        mTrackPoints.append('<').append(name).append('>').append(escape(value.trim())).append("</").append(name).append('>');
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
