/*
 * Checks the MD5 helper and the naming of HTML-zip media against a file with a known digest. It
 * also checks that zip extraction writes entries under the target folder and refuses an entry
 * whose path climbs out of it. `zip()` builds a throwaway archive from arguments that alternate
 * entry name and content.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import roomdb.Media;

@RunWith(RobolectricTestRunner.class)
public class FileCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... namesAndTexts) throws IOException {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Arguments are consumed in pairs; an odd count would index past the end.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void downloadedFileIsCheckedAgainstTheMediaMd5() throws IOException {
        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // md5("hello") = 5d41402abc4b2a76b9719d911017c592
        String md5 = MD5.calculateMD5(file.getPath());
        // `calculateMD5` returns the digest Base64-encoded, possibly with trailing whitespace,
        // hence the trim; this is the Base64 form of the hex digest noted above.
        assertEquals("XUFAKrxLKna5cZ2REBfFkg==", md5.trim());
        // A missing file yields an empty string rather than an exception.
        assertEquals("", MD5.calculateMD5(new File(tmp.getRoot(), "missing").getPath()));

        Media app = new Gson().fromJson("{id:'z',type:'html_zip',filename:'app.zip',md5:'" + md5.trim() + "'}", Media.class);
        assertTrue(app.hasValidHtmlZipMd5());
        // Both the extract folder and the local file name use the hex form of the Base64 md5.
        assertEquals("5d41402abc4b2a76b9719d911017c592", app.getExtractDirName());
        assertEquals("5d41402abc4b2a76b9719d911017c592.zip", app.getLocalFilename());

        // `not_found` is not a valid digest, so there is no extract folder and the local name
        // falls back to the given filename.
        Media broken = new Gson().fromJson("{id:'y',type:'html_zip',filename:'app.zip',md5:'not_found'}", Media.class);
        assertFalse(broken.hasValidHtmlZipMd5());
        assertNull(broken.getExtractDirName());
        assertEquals("app.zip", broken.getLocalFilename());
        Media image = new Gson().fromJson("{id:'x',type:'image',filename:'a.png',md5:'" + md5.trim() + "'}", Media.class);
        // A valid md5 on a media type other than `html_zip` still fails the check.
        assertFalse(image.hasValidHtmlZipMd5());
        // Blank input decodes to null.
        assertNull(MD5.base64ToHex(" "));
    }

    @Test
    public void zipIsExtractedIntoItsFolder() throws IOException {
        File dest = tmp.newFolder("app");
        Unzip.extract(zip("index.html", "<html/>", "js/app.js", "x=1"), dest);
        assertEquals("<html/>", new String(Files.readAllBytes(new File(dest, "index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dest, "js/app.js").isFile());
    }

    @Test
    public void zipEntryEscapingTheFolderIsRefused() throws IOException {
        File dest = tmp.newFolder("app");
        try {
            Unzip.extract(zip("ok.txt", "1", "../evil.txt", "2"), dest);
            fail("escaping entry accepted");
        } catch (IOException expected) {
            // The refusal is an `IOException` whose message mentions that the entry escapes.
            assertTrue(expected.getMessage().contains("escapes"));
        }
        // Nothing may have been written to the parent of the target folder.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
