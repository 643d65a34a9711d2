/*
 * Stand-in for the drive's old Android SDK (com.dropbox.client2), which no registry serves: the
 * two calls the older drive screen (fragments/DropboxFragment) makes, a folder's listing and a
 * file's streaming link, made through the current SDK (com.dropbox.DropboxClient, so the setting
 * ixvetor.dropbox.url can point it at stubs/com/dropbox/stub/DropboxServer).
 */
package com.dropbox.client2;

import com.dropbox.DropboxClient;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    private DbxClientV2 client() {
        return DropboxClient.getClient(session.getAccessTokenPair().key);
    }

    /** The entry at path; with list, its children in contents (fileLimit, hash and rev are not used). */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = true;
        entry.contents = new ArrayList<Entry>();
        if (!list) return entry;
        try {
            ListFolderResult result = client().files().listFolder("/".equals(path) ? "" : path);
            while (true) {
                for (Metadata m : result.getEntries()) entry.contents.add(new Entry(m));
                if (!result.getHasMore()) break;
                result = client().files().listFolderContinue(result.getCursor());
            }
        } catch (DbxException e) {
            throw new DropboxException(e);
        }
        return entry;
    }

    /** A link that streams the file at path. */
    public DropboxLink media(String path, boolean ssl) throws DropboxException {
        try {
            return new DropboxLink(client().files().getTemporaryLink(path).getLink());
        } catch (DbxException e) {
            throw new DropboxException(e);
        }
    }

    public static class Entry {
        public String path;
        public boolean isDir;
        public String mimeType;
        public List<Entry> contents;

        Entry() {
        }

        Entry(Metadata m) {
            path = m.getPathDisplay();
            isDir = m instanceof FolderMetadata;
            if (!isDir) {
                mimeType = URLConnection.guessContentTypeFromName(m.getName());
                if (mimeType == null) mimeType = "application/octet-stream";
            }
        }

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public static class DropboxLink {
        public final String url;

        DropboxLink(String url) {
            this.url = url;
        }
    }
}
