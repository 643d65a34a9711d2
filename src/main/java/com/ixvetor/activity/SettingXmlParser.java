/*
 * Parses an XML string of access point entries into a list of WiFiSetUp objects on a worker
 * thread, then signals a Handler when done. run() hands the stored text to parsingFormXML, which
 * rebuilds m_arrSetUpList from scratch; findResources() then exposes that list to callers. The
 * Handler's empty message 0 is the signal that the list is ready to read, whether parsing
 * succeeded or stopped on an error.
 */
package com.ixvetor.activity;

import android.content.Context;
import android.os.Handler;

import com.ixvetor.adapter.WiFiSetUp;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SettingXmlParser extends WiFiSetUpItemGrabber implements Runnable {

    /**
     * Null until a parse starts; each parse replaces it with a new list, so callers holding the
     * old list keep the old results.
     */
    private ArrayList<WiFiSetUp> m_arrSetUpList;

    /**
     * Holds the XML text itself, not a file location, and is passed straight into a StringReader.
     */
    String xmlPath = "";
    private Context m_ctx;
    private Handler m_handler;

    public SettingXmlParser() {
    }

    public SettingXmlParser(Context context, String xmlStrForParsing,
                            Handler handler) {
        m_ctx = context;
        m_handler = handler;
        xmlPath = xmlStrForParsing;
    }

    @Override
    public ArrayList<WiFiSetUp> findResources() {
        return m_arrSetUpList;
    }

    @Override
    public void run() {
        parsingFormXML(xmlPath);
    }

    /**
     * Each "ap" tag toggles between starting a new item and adding the current one to the list.
     * Any field tag seen outside an item is skipped. An item still open when the document ends is
     * dropped.
     */
    protected void parsingFormXML(String xmlPath) {
        try {
            // Created before parsing begins, so findResources() returns an empty or partial list
            // rather than null if parsing fails.
            m_arrSetUpList = new ArrayList<WiFiSetUp>();

            WiFiSetUp setupItem = null;
            // The pull parser reports "ap" at both its start and end tag, and this flag tells the
            // two apart.
            boolean insideItem = false;
            String strXML = xmlPath;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(strXML));
                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name;
                    // getName() is null for text and document events, so the concatenation yields
                    // the string "null", which matches no tag and avoids a null check.
                    name = "" + xpp.getName();

                    try {
                        if (name.equals("address")) {
                            if (setupItem != null) {
                                // nextText() reads the element's text and leaves the parser on its
                                // end tag, so the next() below steps past that end tag. An element
                                // containing child elements throws here instead.
                                setupItem.setszAddress(xpp.nextText());
                            }
                        } else if (name.equals("protocol")) {
                            if (setupItem != null) {
                                setupItem.setszProtocol(xpp.nextText());
                            }
                        } else if (name.equals("essid")) {
                            if (setupItem != null) {
                                setupItem.setszEssid(xpp.nextText());
                            }
                        } else if (name.equals("mode")) {
                            if (setupItem != null) {
                                setupItem.setszMode(xpp.nextText());
                            }
                        } else if (name.equals("frequency")) {
                            if (setupItem != null) {
                                setupItem.setszFrequency(xpp.nextText());
                            }
                        } else if (name.equals("channel")) {
                            if (setupItem != null) {
                                setupItem.setszChannel(xpp.nextText());
                            }
                        } else if (name.equals("quality")) {
                            if (setupItem != null) {
                                setupItem.setszQuality(xpp.nextText());
                            }
                        } else if (name.equals("signal")) {
                            if (setupItem != null) {
                                setupItem.setszSignal(xpp.nextText());
                            }
                        } else if (name.equals("noise")) {
                            if (setupItem != null) {
                                setupItem.setszNoise(xpp.nextText());
                            }
                        } else if (name.equals("bitrates")) {
                            if (setupItem != null) {
                                setupItem.setszBitrates(xpp.nextText());
                            }
                        } else if (name.equals("encryptionkey")) {
                            if (setupItem != null) {
                                setupItem.setszEncryptionkey(xpp.nextText());
                            }
                        } else if (name.equals("connected")) {
                            if (setupItem != null) {
                                setupItem.setszConnected(xpp.nextText());
                            }
                        } else if (name.equals("saved")) {
                            if (setupItem != null) {
                                setupItem.setszSaved(xpp.nextText());
                            }
                        } else if (name.equals("ap")) {
                            // the "ap" tag alternately opens and closes one access point entry
                            if (!insideItem) {
                                insideItem = true;
                                setupItem = new WiFiSetUp();
                            } else {
                                insideItem = false;
                                m_arrSetUpList.add(setupItem);
                                setupItem = null;
                            }
                        }
                        // An IOException from next() is not caught by the inner handler and falls
                        // through to the outer catch.
                        eventType = xpp.next();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        // Stops at the first malformed element and keeps whatever items were
                        // completed so far; the finally block still sends the message.
                        return;
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // Always runs, including after the early return, so the waiting side is notified
            // exactly once per parse.
            m_handler.sendEmptyMessage(0);
        }
    }
}
