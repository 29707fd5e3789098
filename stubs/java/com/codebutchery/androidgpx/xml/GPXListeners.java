/* Stand-in for AndroidGPX (com.codebutchery.androidgpx): the callbacks of GPXParser. */
package com.codebutchery.androidgpx.xml;

import com.codebutchery.androidgpx.data.GPXDocument;

public class GPXListeners {

    public interface GPXParserListener {
        void onGpxParseStarted();

        void onGpxParseCompleted(GPXDocument document);

        void onGpxParseError(String type, String message, int lineNumber, int columnNumber);
    }

    public interface GPXParserProgressListener {
        void onGpxNewTrackParsed(int count);
    }
}
