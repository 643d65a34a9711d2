/*
 * Keeps a snapshot of the currently playing queue track's metadata and rebuilds it from
 * MainActivity.mQueueManager on request. setTrackMetaInfoSetting picks the current entry, through
 * the random list when random mode is on, and copies its fields. It then builds the playable URIs
 * and fills sample rate, bit depth, bitrate, format and artwork, either from the native
 * FFMetadataJNI probe, from MediaPlayer, or from the entry itself. getTrackMeta reloads and packs
 * the result into a ContentItem, while MetaInfoRefresh clears everything and notifies the queue
 * handler. getFormat and getDuration turn raw codec names, URLs and milliseconds into display
 * labels.
 */
package com.ixvetor.player;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.webkit.MimeTypeMap;

import com.torvovan.ContentItem;
import com.torvovan.DLog;
import com.torvovan.FFMetadataInfo;
import com.torvovan.FFMetadataJNI;
import com.ixvetor.MainActivity;
import com.ixvetor.queue.Queue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One mutable set of string fields for a single track; every getter returns whatever the last
 * setTrackMetaInfoSetting, setTIDALCodecInfo, setter call or MetaInfoRefresh left there.
 */
public class MetaInfo {
    private static final String TAG = "@@@ MetaInfo @@";
    
    public final static int LOCALSERVER = 10;
    public final static int INTERNETSERVER = 10;
    public final static int NASSERVER = 10;
    
    /**
     * Mode codes; NASMODE is also the message code that MetaInfoRefresh sends to the queue
     * handler.
     */
    public final static int LOCALMODE = 0xAA00;
    public final static int INTERNETMODE = 0xAA01;
    public final static int NASMODE = 0xAA02;
    
    ArrayList<Integer> arrShuffle = null;
    /**
     * Output object filled by FFMetadataJNI.getMetaDataInfo; its getters are read only after a
     * probe returns something other than -1, except that mode 1 reads its codec before probing, so
     * that codec comes from an earlier probe or a fresh empty instance.
     */
    private FFMetadataInfo metadataInfo = null;
    private String strTrackId = "";
    
    private int nTrackMode = 0;
    private int nTrackItemClass = 0;
    
    private String strTrackTitle = "";
    private String strTrackAlbum = "";
    private String strTrackArtist = "";
    private String strTrackAlbumArt = "";
    private String strTrackContentUDN = "";
    private String strTrackLocalAlbumArt = "";
    /**
     * Holds raw artwork bytes from the probe's getArtWorkData, not a URI; null after a failed
     * probe, for modes 2, 3 and 6, and after setTIDALCodecInfo.
     */
    private byte[] strTrackAlbumArtURI = null;
    /**
     * For mode 1 this is MainActivity.strAddress plus the URL-encoded path while strTrackLocalURI
     * keeps the raw path; in other modes both hold the same value with any ?profile_id= query
     * removed.
     */
    private String strTrackURI = "";
    private String strTrackLocalURI = "";
    private String strTrackDuration = "";
    private String strTrackOriginalTrackNumber = "";
    private String strTrackGenre = "";
    private String strTrackSize = "";
    private String strTrackDate = "";
    private String strTrackBitRate = "";
    private String strTrackSampleRate = "";
    /**
     * Display bitrate such as 320kbps, derived from the probe's bitrate in bits per second.
     */
    private String strTrackKbps = "";
    private String strTrackFormat = "";
    private String strTrackPublisher = "";
    private String strTrackDescription = "";
    /**
     * Unlabelled numeric forms of bit depth and sample rate; they start as "0" and become "" when
     * a probe fails.
     */
    private String strLocalTrackBitRate = "0";
    private String strLocalTrackSampleRate = "0";
    private String strTrackProtocol = "";
    private String strTrackRadioDescription = "";
    private String strTrackRadioNextDescription = "";
    private String strTrackRadio = "";
    private String strTrackRadioId = "";
    private boolean bDeezerTrackFavorite = false;
    /**
     * Returned by getTrackProxyUrl; set to the raw entry URI for modes 4, 5 and 6 and to null for
     * the other non-1 modes.
     */
    private String strDropboxUrl = null;
    
    /**
     * Sets the fields to their empty defaults and then loads the current queue entry, so a new
     * instance already describes the playing track whenever the queue manager has one.
     */
    public MetaInfo() {
        metadataInfo = new FFMetadataInfo();
        strTrackId = "";
        
        nTrackMode = 0;
        
        nTrackItemClass = 0;
        
        strTrackTitle = "";
        strTrackAlbum = "";
        strTrackArtist = "";
        strTrackAlbumArt = "";
        strTrackContentUDN = "";
        strTrackLocalAlbumArt = "";
        strTrackAlbumArtURI = null;
        strTrackURI = "";
        strTrackLocalURI = "";
        strTrackDuration = "";
        strTrackOriginalTrackNumber = "";
        strTrackGenre = "";
        strTrackSize = "";
        strTrackDate = "";
        strTrackBitRate = "";
        strTrackSampleRate = "";
        strTrackKbps = "";
        strTrackFormat = "";
        strTrackPublisher = "";
        strTrackDescription = "";
        strLocalTrackBitRate = "0";
        strLocalTrackSampleRate = "0";
        strTrackProtocol = "";
        strTrackRadioDescription = "";
        strTrackRadioNextDescription = "";
        strTrackRadio = "";
        strTrackRadioId = "";
        bDeezerTrackFavorite = false;
        strDropboxUrl = null;
        
        // Must run after metadataInfo is created, because loading may probe into it.
        setTrackMetaInfoSetting();
    }
    
    /**
     * Probes the given URL and overwrites only the codec fields; for item class 9 it blanks the
     * rate fields without probing, and when the probe returns -1 every field is left unchanged.
     */
    public void setTIDALCodecInfo(String url) {
        if (nTrackItemClass == 9) {
            strTrackSampleRate = "";
            strTrackBitRate = "";
            strLocalTrackBitRate = "";
            strLocalTrackSampleRate = "";
            strTrackKbps = "";
            strTrackBitRate = "";
            
        } else if (FFMetadataJNI.getMetaDataInfo(url, metadataInfo) == -1) {
        } else {
            // Example: a sampling rate of 44100 becomes 44100 / 1000 = 44.1 and the label 44.1kHz;
            // 96000 prints as 96.0kHz because the value is a double.
            String strRate = Integer.toString(metadataInfo.getSamplingRate());
            double nSampleRate = Double.parseDouble(strRate) / 1000;
            
            strTrackSampleRate = nSampleRate + "kHz";
            strTrackBitRate = Integer.toString(metadataInfo.getSamplingBit())+"bit";;
            strLocalTrackBitRate = Integer.toString(metadataInfo.getSamplingBit());
            strLocalTrackSampleRate = Integer.toString(metadataInfo.getSamplingRate());
            strTrackKbps = Integer.toString(metadataInfo.getBitrate());
            // Integer.toString always yields a non-empty number here, so the raw value is always
            // replaced; a bitrate of 1411200 becomes 1411kbps by integer division.
            if (strTrackKbps != null && !strTrackKbps.equals("")) {
                strTrackKbps = Integer.toString(metadataInfo.getBitrate() / 1000) + "kbps";
            }
            // A bit depth of 0 from the probe is shown as 16bit.
            if (strTrackBitRate.equals("0bit")) {
                strTrackBitRate = "16bit";
            }
            strTrackAlbumArtURI = null;
            
            strTrackFormat = metadataInfo.getCodec();
            // The probe reports the MP4 family under one container name, which is shown as m4a.
            if (metadataInfo.getCodec() != null && metadataInfo.getCodec().length() != 0 && metadataInfo.getCodec().equals("mov,mp4,m4a,3gp,3g2,mj2"))
                strTrackFormat = "m4a";
            
        }
        
    }
    
    /**
     * Clears the fields like the constructor but does not reload from the queue, so getters return
     * empty values until the next setTrackMetaInfoSetting or getTrackMeta call.
     */
    public void MetaInfoRefresh() {
        metadataInfo = new FFMetadataInfo();
        strTrackId = "";
        
        nTrackMode = 0;
        
        nTrackItemClass = 0;
        
        strTrackTitle = "";
        strTrackAlbum = "";
        strTrackArtist = "";
        strTrackAlbumArt = "";
        strTrackContentUDN = "";
        
        strTrackLocalAlbumArt = "";
        strTrackAlbumArtURI = null;;
        strTrackURI = "";
        strTrackLocalURI = "";
        strTrackDuration = "";
        strTrackOriginalTrackNumber = "";
        strTrackGenre = "";
        strTrackSize = "";
        strTrackDate = "";
        strTrackBitRate = "";
        strTrackSampleRate = "";
        strTrackKbps = "";
        strTrackFormat = "";
        strTrackPublisher = "";
        strTrackDescription = "";
        strLocalTrackBitRate = "0";
        strLocalTrackSampleRate = "0";
        
        strTrackProtocol = "";
        strTrackRadioDescription = "";
        strTrackRadioNextDescription = "";
        strTrackRadio = "";
        strTrackRadioId = "";
        bDeezerTrackFavorite = false;
        strDropboxUrl = null;
        
        // The NASMODE message is posted only when both the queue view and the queue handler exist.
        if (MainActivity.mViewQueue != null && Queue.mQueueHandler != null)
            Queue.mQueueHandler.sendEmptyMessage(NASMODE);
    }
    
    /**
     * Reloads from the queue and then copies the fields into a new ContentItem; it returns null
     * when there is no queue manager, playIndex is -1 or the queue is empty, which are the same
     * conditions under which loading does nothing.
     */
    public ContentItem getTrackMeta() {
        setTrackMetaInfoSetting();
        ContentItem item;
        
        if (MainActivity.mQueueManager != null && MainActivity.mQueueManager.playIndex != -1 && MainActivity.mQueueManager.getQueueSize() != 0) {
            item = new ContentItem();
            item.setId(strTrackId);
            item.setLocalMode(nTrackMode);
            item.setItemClass(nTrackItemClass);
            item.setTitle(strTrackTitle);
            item.setArtist(strTrackArtist);
            item.setAlbum(strTrackAlbum);
            // The item's album art gets the local art value, while its album art URI gets
            // strTrackAlbumArt, which in mode 1 is the server-built address.
            item.setAlbumArt(strTrackLocalAlbumArt);
            item.setDuration(strTrackDuration);
            item.setAlbumArtUri(strTrackAlbumArt);
            item.setOriginalTrackNumber(strTrackOriginalTrackNumber);
            item.setGenre(strTrackGenre);
            item.setSize(strTrackSize);
            item.setDate(strTrackDate);
            item.setContentUdn(strTrackContentUDN);
            item.setURI(strTrackURI);
            item.setContentURL(strTrackLocalURI);
            // Format and protocol are copied only for item class 7.
            if (nTrackItemClass == 7) {
                item.setContentFormat(strTrackFormat);
                item.setProtocol(strTrackProtocol);
            }
            
        } else
            item = null;
        return item;
    }
    
    /**
     * Copies the current queue entry into the fields and derives the URIs, format and codec
     * details; MediaPlayer.prepare and the native probe run synchronously on the calling thread.
     * Fields the chosen branch does not touch keep the previous track's values.
     */
    public void setTrackMetaInfoSetting() {
        
        ArrayList<ContentItem> arrTrack = null;
        int arrPlayIndex = 0;
        
        new ArrayList<Integer>();
        if (MainActivity.mQueueManager != null && MainActivity.mQueueManager.playIndex != -1 && MainActivity.mQueueManager.getQueueSize() != 0) {
            
            // In random mode playIndex indexes arrQueueRandomList, whose value is the real
            // position in arrQueueList; for example, playIndex 2 with a random list of [4, 0, 3]
            // selects arrQueueList entry 3.
            if (MainActivity.CURRENT_RANDOM_MODE) {
                arrPlayIndex = MainActivity.mQueueManager.arrQueueRandomList.get(MainActivity.mQueueManager.playIndex);
            } else {
                arrPlayIndex = MainActivity.mQueueManager.playIndex;
            }
            
            arrTrack = MainActivity.mQueueManager.arrQueueList;
            if (arrTrack != null) {
                strTrackId = arrTrack.get(arrPlayIndex).getId();
                nTrackMode = arrTrack.get(arrPlayIndex).getLocalMode();
                strTrackTitle = arrTrack.get(arrPlayIndex).getTitle();
                strTrackArtist = arrTrack.get(arrPlayIndex).getArtist();
                strTrackAlbum = arrTrack.get(arrPlayIndex).getAlbum();
                strTrackLocalAlbumArt = arrTrack.get(arrPlayIndex).getAlbumArt();
                strTrackDuration = arrTrack.get(arrPlayIndex).getDuration();
                nTrackItemClass = arrTrack.get(arrPlayIndex).getItemClass();
                // Format is reset before the branches so a value from the previous track is not
                // kept when no branch sets one.
                strTrackFormat = "";
                if (nTrackMode == 1) {
                    // Mode 1 takes the codec still held in metadataInfo from the last probe, and
                    // falls back to guessing from the URI when that codec is empty.
                    strTrackFormat = getFormat(arrTrack.get(arrPlayIndex).getURI(), metadataInfo.getCodec());
                    try {
                        // The art path is encoded as a single URL component, so slashes become
                        // %2F, and it is appended to MainActivity.strAddress; a null or empty path
                        // gives empty art.
                        if (arrTrack.get(arrPlayIndex).getAlbumArtUri() != null && !arrTrack.get(arrPlayIndex).getAlbumArtUri().equals(""))
                            strTrackAlbumArt = MainActivity.strAddress+URLEncoder.encode(arrTrack.get(arrPlayIndex).getAlbumArtUri(), "UTF-8");
                        else
                            strTrackAlbumArt = "";
                    } catch(UnsupportedEncodingException e) {
                        strTrackAlbumArt = "";
                    } catch (NullPointerException npe) {
                        strTrackAlbumArt = "";
                    }
                    try {
                        if (arrTrack.get(arrPlayIndex).getURI() != null && !arrTrack.get(arrPlayIndex).getURI().equals("")) {
                            // The server URI uses the encoded path, and the local URI keeps the
                            // raw path for direct access.
                            strTrackURI = MainActivity.strAddress+URLEncoder.encode(arrTrack.get(arrPlayIndex).getURI(), "UTF-8");
                            strTrackLocalURI = arrTrack.get(arrPlayIndex).getURI();
                        } else {
                            strTrackURI = "";
                            strTrackLocalURI = "";
                        }
                    } catch(UnsupportedEncodingException e) {
                        // On an encoding failure or any other exception, the server URI is emptied
                        // while the local URI still gets the raw path.
                        strTrackURI = "";
                        strTrackLocalURI = arrTrack.get(arrPlayIndex).getURI();
                    } catch(Exception e) {
                        strTrackURI = "";
                        strTrackLocalURI = arrTrack.get(arrPlayIndex).getURI();
                    }
                } else {
                    // Outside mode 1 the entry's album art value is used as the art URI without
                    // encoding.
                    strTrackAlbumArt = arrTrack.get(arrPlayIndex).getAlbumArt();
                    if (arrTrack.get(arrPlayIndex).getURI() != null && arrTrack.get(arrPlayIndex).getURI().length() != 0) {
                        int range = arrTrack.get(arrPlayIndex).getURI().indexOf("?profile_id=");
                        if (range > 0) {
                            String coutUrl = arrTrack.get(arrPlayIndex).getURI().substring(0, range);
                            strTrackURI = coutUrl;
                            strTrackLocalURI = coutUrl;
                        } else {
                            strTrackURI = arrTrack.get(arrPlayIndex).getURI();
                            strTrackLocalURI = arrTrack.get(arrPlayIndex).getURI();
                        }
                    }
                    if (nTrackMode == 4 || nTrackMode == 6 || nTrackMode == 5) {
                        strDropboxUrl = arrTrack.get(arrPlayIndex).getURI();
                    } else {
                        strDropboxUrl = null;
                    }
                }
                // String.valueOf turns the entry's original track number into text.
                strTrackOriginalTrackNumber = String.valueOf(arrTrack.get(arrPlayIndex).getOriginalTrackNumber());
                strTrackGenre = arrTrack.get(arrPlayIndex).getGenre();
                strTrackSize = arrTrack.get(arrPlayIndex).getSize();
                strTrackDate = arrTrack.get(arrPlayIndex).getDate();
                strTrackContentUDN = arrTrack.get(arrPlayIndex).getContentUdn();
                // Item class 9 gets a fixed DLNA protocol-info string for MPEG video and no format
                // label.
                if (nTrackItemClass == 9) {
                    strTrackProtocol = "http-get:*:video/mpeg:DLNA.ORG_PN=MPEG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
                    strTrackFormat = "";
                } else if (nTrackItemClass == 7) {
                    strTrackProtocol = arrTrack.get(arrPlayIndex).getProtocol();
                    if (strTrackProtocol == null || strTrackProtocol.equals("")) {
                        strTrackProtocol = null;
                    }
                    strTrackFormat = getFormat(strTrackURI, null);
                    DLog.e("", ">> protocl : " + strTrackProtocol + "\n>> format : " + strTrackFormat);
                } else {
                    // For modes 1, 0, 4 and 5 the raw entry URI is probed natively.
                    if (nTrackMode == 1 || nTrackMode == 0 || nTrackMode == 4  || nTrackMode == 5) {
                        strTrackProtocol = null;
                        // A failed probe blanks every codec field; the format is then guessed from
                        // the title or the URI below.
                        if (FFMetadataJNI.getMetaDataInfo(arrTrack.get(arrPlayIndex).getURI(), metadataInfo) == -1) {
                            strTrackSampleRate = "";
                            strTrackBitRate = "";
                            strLocalTrackBitRate = "";
                            strLocalTrackSampleRate = "";
                            strTrackKbps = "";
                            strTrackAlbumArtURI = null;
                            strTrackFormat = "";
                            
                            if (nTrackMode == 4 || nTrackMode == 5) {
                                // the title carries the file extension here; the duration comes from MediaPlayer
                                strTrackFormat = getFormat(arrTrack.get(arrPlayIndex).getTitle(), null);
                                // The duration is taken from a prepared MediaPlayer, which is
                                // released in finally whether or not prepare throws; on any caught
                                // exception the queue entry's duration remains.
                                MediaPlayer mediaFormat = new MediaPlayer();
                                try {
                                    mediaFormat.setDataSource(arrTrack.get(arrPlayIndex).getURI());
                                    mediaFormat.prepare();
                                    strTrackDuration = getDuration(mediaFormat.getDuration());
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    mediaFormat.release();
                                }
                            } else
                                strTrackFormat = getFormat(arrTrack.get(arrPlayIndex).getURI(), null);
                        } else {
                            
                            // Even after a successful probe, mode 5 takes its duration from
                            // MediaPlayer rather than from the queue entry.
                            if (nTrackMode == 5) {
                                
                                MediaPlayer mediaFormat = new MediaPlayer();
                                try {
                                    mediaFormat.setDataSource(arrTrack.get(arrPlayIndex).getURI());
                                    mediaFormat.prepare();
                                    strTrackDuration = getDuration(mediaFormat.getDuration());
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    mediaFormat.release();
                                }
                            }
                            
                            // Same rate, bit depth and kbps derivation as in setTIDALCodecInfo,
                            // but this path also keeps the artwork bytes.
                            String strRate = Integer.toString(metadataInfo.getSamplingRate());
                            double nSampleRate = Double.parseDouble(strRate) / 1000;
                            
                            strTrackSampleRate = nSampleRate + "kHz";
                            strTrackBitRate = Integer.toString(metadataInfo.getSamplingBit())+"bit";;
                            strLocalTrackBitRate = Integer.toString(metadataInfo.getSamplingBit());
                            strLocalTrackSampleRate = Integer.toString(metadataInfo.getSamplingRate());
                            strTrackKbps = Integer.toString(metadataInfo.getBitrate());
                            if (strTrackKbps != null && !strTrackKbps.equals("")) {
                                strTrackKbps = Integer.toString(metadataInfo.getBitrate() / 1000) + "kbps";
                            }
                            if (strTrackBitRate.equals("0bit")) {
                                strTrackBitRate = "16bit";
                            }
                            strTrackAlbumArtURI = metadataInfo.getArtWorkData();
                            
                            // If neither the probe codec nor strTrackURI gives a label, the raw
                            // entry URI is tried; in mode 1, strTrackURI is the encoded server
                            // address, so the raw path can still match.
                            strTrackFormat = getFormat(strTrackURI, metadataInfo.getCodec());
                            if (strTrackFormat == null || strTrackFormat.length() == 0) {
                                strTrackFormat = getFormat(arrTrack.get(arrPlayIndex).getURI(), "");
                            }
                            
                        }
                    } else {
                        // All remaining modes use the entry's protocol, with an empty one stored
                        // as null.
                        strTrackProtocol = arrTrack.get(arrPlayIndex).getProtocol();
                        if (strTrackProtocol == null || strTrackProtocol.equals("")) {
                            strTrackProtocol = null;
                        }
                        // The mode is read from the shared MainActivity.mMetaInfo instance; modes
                        // 2, 3 and 6 skip the probe and have no artwork bytes.
                        if (MainActivity.mMetaInfo.getTrackMode() == 2 || MainActivity.mMetaInfo.getTrackMode() == 3 || MainActivity.mMetaInfo.getTrackMode() == 6) {
                            strTrackAlbumArtURI = null;
                        } else {
                            // A failed probe returns at once, so sample rate and bit depth keep
                            // the previous track's values.
                            if (FFMetadataJNI.getMetaDataInfo(strTrackURI, metadataInfo) == -1) {
                                return;
                            }
                            strTrackAlbumArtURI = metadataInfo.getArtWorkData();
                            
                            strTrackFormat = getFormat(strTrackURI, metadataInfo.getCodec());
                            
                        }
                        // A URI containing .dff or .dsf anywhere is labelled DSD. Otherwise the
                        // rates come from the queue entry, where 0 means unknown and gives an
                        // empty label; for example, 192000 gives 192.0kHz and 24 gives 24bit.
                        if (strTrackURI.lastIndexOf(".dff") < 0 && strTrackURI.lastIndexOf(".dsf") < 0) {
                            if (arrTrack.get(arrPlayIndex).getSampleRate() == 0) {
                                strTrackSampleRate = "";
                            } else {
                                double nSampleRate = Double.parseDouble(Integer.toString(arrTrack.get(arrPlayIndex).getSampleRate())) / 1000;
                                
                                strTrackSampleRate = nSampleRate + "kHz";
                                strLocalTrackSampleRate = arrTrack.get(arrPlayIndex).getSampleRate()+"";
                            }
                            if (arrTrack.get(arrPlayIndex).getBitRate() == 0) {
                                strTrackBitRate = "";
                            } else {
                                strTrackBitRate = arrTrack.get(arrPlayIndex).getBitRate()+"bit";
                                strLocalTrackBitRate = arrTrack.get(arrPlayIndex).getBitRate()+"";
                            }
                            
                        } else {
                            // For DSD only the display labels change; the local numeric rate
                            // fields keep their earlier values.
                            strTrackSampleRate = "DSD";
                            strTrackBitRate = "";
                        }
                        
                    }
                    
                }
                
            }
        }
    }

    /**
     * Returns a display label. A codec that is non-empty and not the text "null" wins: two
     * container names map to m4a and wma, and any other codec is upper-cased. Otherwise the URL is
     * searched for known names in the order listed; a URL with no match gives "", and with neither
     * argument the result is mp3.
     */
    @SuppressLint("DefaultLocale")
    public String getFormat(String url, String codec) {

        DLog.d("", String.format(">> getFormat : %s , %s", url, codec));

        if (codec != null && codec.length() != 0 && !codec.equals("null")) {
            if (codec.equals("mov,mp4,m4a,3gp,3g2,mj2"))
                return "m4a";
            else if (codec.equals("asf"))
                return "wma";
            else
                return codec.toUpperCase();

        } else if (url != null && url.length() != 0) {
            if (url.matches(".*mp3.*") || url.matches(".*MP3.*")) {
                return "mp3";
            } else if (url.matches(".*wma.*") || url.matches(".*WMA.*")) {
                return "wma";
            } else if (url.matches(".*m4p.*") || url.matches(".*M4P.*")) {
                return "m4p";
            } else if (url.matches(".*flac.*") || url.matches(".*FLAC.*")) {
                return "flac";
            } else if (url.matches(".*wav.*") || url.matches(".*WAV.*")) {
                return "wav";
            } else if (url.matches(".*m4b.*") || url.matches(".*M4B.*")) {
                return "m4b";
            } else if (url.matches(".*aac.*") || url.matches(".*AAC.*")) {
                return "aac";
            } else if (url.matches(".*aif.*") || url.matches(".*AIF.*")) {
                return "aif";
            } else if (url.matches(".*aiff.*") || url.matches(".*AIFF.*")) {
                return "aiff";
            } else if (url.matches(".*aa3.*") || url.matches(".*AA3.*")) {
                return "aa3";
            } else if (url.matches(".*mp2.*") || url.matches(".*MP2.*")) {
                return "mp2";
            } else if (url.matches(".*dat.*") || url.matches(".*DAT.*")) {
                return "dat";
            } else if (url.matches(".*dsf.*") || url.matches(".*DSF.*")) {
                return "dsf";
            } else if (url.matches(".*dff.*") || url.matches(".*DFF.*")) {
                return "dff";
            } else if (url.matches(".*avi.*") || url.matches(".*AVI.*")) {
                return "avi";
            } else if (url.matches(".*mp4.*") || url.matches(".*MP4.*")) {
                return "mp4";
            } else if (url.matches(".*mkv.*") || url.matches(".*MKV.*")) {
                return "mkv";
            } else if (url.matches(".*mov.*") || url.matches(".*MOV.*")) {
                return "mov";
            } else if (url.matches(".*wmv.*") || url.matches(".*WMV.*")) {
                return "wmv";
            } else if (url.matches(".*png.*") || url.matches(".*PNG.*")) {
                return "png";
            } else if (url.matches(".*peng.*") || url.matches(".*PENG.*")) {
                return "peng";
            } else if (url.matches(".*jpg.*") || url.matches(".*JPG.*")) {
                return "jpg";
            } else if (url.matches(".*jpeg.*") || url.matches(".*JPEG.*")) {
                return "jpeg";
            } else if (url.matches(".*gif.*") || url.matches(".*GIF.*")) {
                return "gif";
            } else if (url.matches(".*ogg.*") || url.matches(".*OGG.*")) {
                return "ogg";
            }
        } else {
            // neither codec nor url given
            return "mp3";
        }

        // Reached only when a URL is given but none of the listed names occur in it.
        return "";
    }
    
    /**
     * Uses the platform MimeTypeMap to take the URL's extension and map it to a MIME type; it
     * returns null when no type is known for that extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
    
    public String getTrackId() {
        return strTrackId;
    }
    
    public void setTrackId(String _trackid) {
        strTrackId = _trackid;
    }
    
    public int getTrackMode() {
        return nTrackMode;
    }
    
    public String getTrackTitle() {
        return strTrackTitle;
    }
    
    public void setTrackTitle(String _title) {
        this.strTrackTitle = _title;
    }
    
    public void setTrackArtist(String _artist) {
        this.strTrackArtist = _artist;
    }
    
    public void setTrackLocalAlbumArt(String _albumart) {
        this.strTrackLocalAlbumArt = _albumart;
    }
    
    public void setTrackAlbumArt(String _albumart) {
        this.strTrackAlbumArt = _albumart;
    }
    
    public String getTrackAlbum() {
        return strTrackAlbum;
    }
    
    public String getTrackArtist() {
        return strTrackArtist;
    }
    
    /**
     * In mode 1 this is the server address plus the encoded art path; in other modes it is the
     * entry's album art value.
     */
    public String getTrackAlbumArt() {
        return strTrackAlbumArt;
    }
    
    public String getTrackContentUDN() {
        return strTrackContentUDN;
    }
    
    public String getTrackLocalAlbumArt() {
        return strTrackLocalAlbumArt;
    }
    
    /**
     * Returns artwork bytes from the probe, or null, despite the method name.
     */
    public byte[] getTrackAlbumArtURI() {
        return strTrackAlbumArtURI;
    }
    
    public String getTrackURI() {
        return strTrackURI;
    }
    
    public void setTrackURI(String url) {
        strTrackURI = url;
    }
    
    public String getTrackDuration() {
        return strTrackDuration;
    }
    
    public void setTrackDuration(String duration) {
        this.strTrackDuration = duration;
    }
    
    public String getTrackOriginalTrackNumber() {
        return strTrackOriginalTrackNumber;
    }
    
    public String getTrackGenre() {
        return strTrackGenre;
    }
    
    public String getTrackSize() {
        return strTrackSize;
    }
    
    public String getTrackDate() {
        return strTrackDate;
    }
    
    public String getTrackBitRate() {
        return strTrackBitRate;
    }
    
    public String getTrackSampleRate() {
        return strTrackSampleRate;
    }
    
    public int getTrackItemClass() {
        return nTrackItemClass;
    }
    
    public String getTrackLocalURI() {
        return strTrackLocalURI;
    }
    
    public void setTrackPublisher(String publisher) {
        this.strTrackPublisher = publisher;
    }
    
    public String getTrackPublisher() {
        return strTrackPublisher;
    }
    
    public void setTrackDescription(String description) {
        this.strTrackDescription = description;
    }
    
    public String getTrackDescription() {
        return strTrackDescription;
    }
    
    public String getTrackKbps() {
        return this.strTrackKbps;
    }
    
    public String getTrackFormat() {
        return this.strTrackFormat;
    }
    
    public void setTrackFormat(String format) {
        this.strTrackFormat = format;
    }
    
    /**
     * The bit depth as a bare number such as 24, or "" after a failed probe, with no unit.
     */
    public String getLocalTrackBitRate() {
        return this.strLocalTrackBitRate;
    }
    
    /**
     * The sample rate in Hz as a bare number such as 44100, or "" after a failed probe.
     */
    public String getLocalTrackSampleRate() {
        return this.strLocalTrackSampleRate;
    }
    
    public void setTrackProtocol(String protocol) {
        strTrackProtocol = protocol;
    }
    
    public String getTrackProtocol() {
        return strTrackProtocol;
    }
    
    public void setTrackRadioDescription(String radiodescription) {
        this.strTrackRadioDescription = radiodescription;
    }
    
    public String getTrackRadioDescription() {
        return strTrackRadioDescription;
    }
    
    /**
     * Built from strTrackDescription, not from the radio description fields; for example, a
     * description of q=1 gives q=1&&next=true.
     */
    public String getTrackRadioNextDescription() {
        return strTrackDescription + "&&next=true";
    }
    
    /**
     * Appends the current marker to the same description field; q=1 gives q=1&&current=true.
     */
    public String getTrackRadioCurrent() {
        return strTrackDescription + "&&current=true";
    }
    
    public void setTrackRadio(String trackradio) {
        this.strTrackRadio = trackradio;
    }
    
    public String getTrackRadio() {
        return strTrackRadio;
    }
    
    public void setTrackRadioId(String trackradio) {
        this.strTrackRadioId = trackradio;
    }
    
    public String getTrackRadioId() {
        return strTrackRadioId;
    }
    
    public void setDeezerFavorite(boolean favorite) {
        this.bDeezerTrackFavorite = favorite;
    }
    
    public boolean getDeezerFavorite() {
        return bDeezerTrackFavorite;
    }
    
    /**
     * Holds the raw entry URI for modes 4, 5 and 6 after loading, or whatever setTrackProxyUrl
     * stored.
     */
    public String getTrackProxyUrl() {
        return strDropboxUrl;
    }
    
    public void setTrackProxyUrl(String proxyurl) {
        strDropboxUrl = proxyurl;
    }
    
    /**
     * Formats milliseconds as hours:minutes:seconds, and 0 gives 00:00:00. For example, 3725000 ms
     * is 3725 s, which gives 1 h, 2 min and 5 s, printed as " 1:02:05" because %2d pads with a
     * space. Under an hour, 185000 ms gives 00:03:05.
     */
    public String getDuration(int duration) {
        String s;
        if (duration == 0)
            s = "00:00:00";
        else {
            int sec = duration / 1000;
            int hour = (sec / 60) / 60;
            int min = (sec / 60) % 60;
            sec = (sec % 60) % 60;
            if (hour > 0)
                s = String.format("%2d:%02d:%02d", hour, min, sec);
            else
                s = String.format("00:%02d:%02d", min, sec);
        }
        return s;
    }
}
