/*
 * Turns a layout's media list into files on disk. withFiles picks the entries that name a file to
 * fetch, and fetchAll walks them, downloading each one that isPresent rejects and then unzipping
 * html_zip apps whose index.html is not yet in place. A download goes through a .part file and
 * must pass the md5 check before it takes the local name. The only shared state is the folder
 * prefix, which is joined to names by plain concatenation and so must end with a separator.
 */
package valbetro.easysignage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.sentry.android.core.SentryLogcatAdapter;
import roomdb.Media;
import util.MD5;
import util.Unzip;

/**
 * Fetches a layout's files into the media folder under their local names. A file already there
 * with the media's md5 is kept; one whose md5 does not match is deleted. html_zip apps are
 * extracted into their folder once fetched.
 */
class MediaDownloader {
    interface Progress {
        void onFile(int index, int count, Media media);
    }

    private final String folder;

    MediaDownloader(String folder) {
        this.folder = folder;
    }

    /** The media that play from a file of their own. */
    static List<Media> withFiles(List<Media> media) {
        List<Media> files = new ArrayList<>();
        for (Media m : media) {
            // Order is kept, so fetchAll's progress indexes count positions in this filtered list;
            // an empty src or filename, or type web_url or video_url, leaves an entry out.
            if (!m.getSrc().isEmpty() && !m.getFilename().isEmpty()
                    && !m.getType().equals("web_url") && !m.getType().equals("video_url")) {
                files.add(m);
            }
        }
        return files;
    }

    /** Fetches what is missing; true when every file is present and checked. */
    boolean fetchAll(List<Media> media, Progress progress) {
        List<Media> files = withFiles(media);
        boolean complete = true;
        for (int i = 0; i < files.size(); i++) {
            Media m = files.get(i);
            if (!isPresent(m)) {
                // Only files that need fetching are reported, so with five files of which the
                // second and fifth are missing the callback sees 2 of 5 and then 5 of 5.
                progress.onFile(i + 1, files.size(), m);
                // &= lets the loop go on after a failure, so every file is still tried while one
                // miss makes the whole result false.
                complete &= fetch(m);
            }
            // Checked on every pass, not only after a fresh download, so an app fetched earlier
            // but never unpacked is extracted now.
            if (m.getType().equals("html_zip") && m.getExtractDirName() != null && !isExtracted(m)) {
                complete &= extract(m);
            }
        }
        return complete;
    }

    /** The file is there and, when the media names one, has its md5. */
    boolean isPresent(Media media) {
        File file = new File(folder + media.getLocalFilename());
        return file.isFile() && matches(media, file);
    }

    private static boolean matches(Media media, File file) {
        String expected = media.getMd5().trim();
        // A blank md5 accepts any file; otherwise the comparison is exact and case-sensitive after
        // trimming.
        return expected.isEmpty() || expected.equals(MD5.calculateMD5(file.getPath()).trim());
    }

    /** Downloads the media's file; a file that fails its md5 check is deleted. */
    boolean fetch(Media media) {
        File target = new File(folder + media.getLocalFilename());
        // Bytes land beside the target under a .part name, so an interrupted download never sits
        // under the name isPresent checks.
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(media.getSrc()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The streams close when this block ends, so every byte is on disk before the md5 is
            // taken from the file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!matches(media, part)) {
                SentryLogcatAdapter.e("xxxeasysignage", "download: md5 mismatch for " + media.getSrc());
                part.delete();
                return false;
            }
            // The rename's own result is returned, so a rename that fails counts as a failed
            // fetch.
            return part.renameTo(target);
        } catch (IOException e) {
            SentryLogcatAdapter.e("xxxeasysignage", "download failed: " + media.getSrc(), e);
            part.delete();
            return false;
        }
    }

    boolean isExtracted(Media media) {
        return new File(folder + media.getExtractDirName(), "index.html").isFile();
    }

    /** Extracts the app's zip into its folder. */
    boolean extract(Media media) {
        try {
            Unzip.extract(new File(folder + media.getLocalFilename()), new File(folder + media.getExtractDirName()));
            // Success means index.html now sits at the top of the extract folder; an archive that
            // unpacks without it gives false.
            return isExtracted(media);
        } catch (IOException e) {
            SentryLogcatAdapter.e("xxxeasysignage", "html_zip: extracting " + media.getLocalFilename() + " failed", e);
            return false;
        }
    }
}
