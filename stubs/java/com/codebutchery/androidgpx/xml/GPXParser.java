/* Stand-in for AndroidGPX (com.codebutchery.androidgpx): reads the tracks of a GPX 1.0/1.1 stream
   (trk > trkseg > trkpt lat/lon, any namespace) with SAX on a worker thread and reports start, the
   finished GPXDocument or the error to the listener on the main thread. cancelParse() stops the
   worker and silences the listener. */
package com.codebutchery.androidgpx.xml;

import android.os.Handler;
import android.os.Looper;

import com.codebutchery.androidgpx.data.GPXDocument;
import com.codebutchery.androidgpx.data.GPXSegment;
import com.codebutchery.androidgpx.data.GPXTrack;
import com.codebutchery.androidgpx.data.GPXTrackPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class GPXParser {

    private final GPXListeners.GPXParserListener mListener;
    private final GPXListeners.GPXParserProgressListener mProgressListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mCancelled = false;

    public GPXParser(GPXListeners.GPXParserListener listener, GPXListeners.GPXParserProgressListener progressListener) {
        mListener = listener;
        mProgressListener = progressListener;
    }

    public void parse(final InputStream is) {
        mCancelled = false;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onGpxParseStarted();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final GPXDocument document = read(is);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGpxParseCompleted(document);
                        }
                    });
                } catch (SAXParseException e) {
                    reportError("SAXParseException", e.getMessage(), e.getLineNumber(), e.getColumnNumber());
                } catch (SAXException | ParserConfigurationException e) {
                    reportError(e.getClass().getSimpleName(), e.getMessage(), -1, -1);
                } catch (IOException e) {
                    reportError("IOException", e.getMessage(), -1, -1);
                } catch (NumberFormatException e) {
                    reportError("NumberFormatException", e.getMessage(), -1, -1);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "GPXParser").start();
    }

    public void cancelParse() {
        mCancelled = true;
    }

    private GPXDocument read(InputStream is) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        GpxHandler handler = new GpxHandler();
        factory.newSAXParser().parse(is, handler);
        return handler.mDocument;
    }

    private void reportError(final String type, final String message, final int line, final int column) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onGpxParseError(type, message, line, column);
            }
        });
    }

    private void post(final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled && mListener != null) {
                    runnable.run();
                }
            }
        });
    }

    private class GpxHandler extends DefaultHandler {
        private final GPXDocument mDocument = new GPXDocument();
        private GPXTrack mTrack;
        private GPXSegment mSegment;

        private String name(String localName, String qName) {
            if (localName != null && localName.length() > 0) {
                return localName;
            }
            int colon = qName.indexOf(':');
            return colon < 0 ? qName : qName.substring(colon + 1);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (mCancelled) {
                throw new SAXException("parse cancelled");
            }
            // Only trk, trkseg and trkpt with lat and lon are read here; the library also builds
            // waypoints, routes and point details such as elevation and time into the document.
            String name = name(localName, qName);
            if (name.equals("trk")) {
                mTrack = new GPXTrack();
            } else if (name.equals("trkseg") && mTrack != null) {
                mSegment = new GPXSegment();
            } else if (name.equals("trkpt") && mSegment != null) {
                String lat = attributes.getValue("lat");
                String lon = attributes.getValue("lon");
                if (lat == null || lon == null) {
                    throw new SAXException("trkpt without lat or lon");
                }
                mSegment.addPoint(new GPXTrackPoint(Float.parseFloat(lat.trim()), Float.parseFloat(lon.trim())));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String name = name(localName, qName);
            if (name.equals("trkseg") && mTrack != null && mSegment != null) {
                mTrack.addSegment(mSegment);
                mSegment = null;
            } else if (name.equals("trk") && mTrack != null) {
                mDocument.addTrack(mTrack);
                mTrack = null;
                if (mProgressListener != null) {
                    mProgressListener.onGpxNewTrackParsed(mDocument.getTracks().size());
                }
            }
        }
    }
}
