/*
 * Robolectric tests of static helpers: the China bounding check and the WGS-84/GCJ-02 conversions
 * in both directions, size formatting with binary units, zip extraction (including an open file
 * count and an entry that points outside the target), and VerifyUtil's empty-text test.
 */
package com.iflytek.smartcity;

import com.iflytek.smartcity.utils.BDLocationUtil;
import com.iflytek.smartcity.utils.Gps;
import com.iflytek.smartcity.utils.Util;
import com.iflytek.smartcity.utils.VerifyUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void coordinatesConvertInsideChinaOnly() {
        // Both axes are bounded: longitude 140.0 puts a point outside even at a latitude that lies
        // inside.
        assertFalse(BDLocationUtil.outOfChina(31.82, 117.22));
        assertTrue(BDLocationUtil.outOfChina(48.85, 2.35));
        assertTrue(BDLocationUtil.outOfChina(31.82, 140.0));
        Gps gcj = BDLocationUtil.wgs84_To_Gcj02(31.82, 117.22);
        // Inside China the conversion moves the latitude by more than 1e-4 degrees.
        assertNotEquals(31.82, gcj.getLat(), 1e-4);
        Gps back = BDLocationUtil.gcj02_To_Wgs84(gcj.getLat(), gcj.getLon());
        // Converting back is approximate; the round trip must land within 1e-5 degrees.
        assertEquals(31.82, back.getLat(), 1e-5);
        assertEquals(117.22, back.getLon(), 1e-5);
        Gps paris = BDLocationUtil.wgs84_To_Gcj02(48.85, 2.35);
        // Outside China both conversions return the input unchanged, checked with zero tolerance.
        assertEquals(48.85, paris.getLat(), 0);
        assertEquals(2.35, paris.getLon(), 0);
        paris = BDLocationUtil.gcj02_To_Wgs84(48.85, 2.35);
        assertEquals(48.85, paris.getLat(), 0);
        assertEquals(2.35, paris.getLon(), 0);
    }

    @Test
    public void sizesGetTheirUnit() {
        // Units step by 1024 with two decimals: 1536 / 1024 = 1.5 gives "1.50K", 3145728 = 3 ×
        // 1024² gives "3.00M".
        assertEquals("512.00B", Util.getFormatSize(512));
        assertEquals("1.50K", Util.getFormatSize(1536));
        assertEquals("3.00M", Util.getFormatSize(3145728));
        assertEquals("2.25G", Util.getFormatSize(2.25 * 1024 * 1024 * 1024));
    }

    @Test
    public void unZipExtractsButRefusesEntriesOutsideTheTarget() throws Exception {
        File target = tmp.newFolder("a", "target");
        File good = zip("good.zip", "d/x.txt");
        assertTrue(Util.unZip(good.getPath(), target.getPath()));
        // Each entry's content is its own name, so this checks both the extracted path and its
        // bytes.
        assertEquals("d/x.txt", new String(Files.readAllBytes(new File(target, "d/x.txt").toPath()), StandardCharsets.UTF_8));
        String[] many = new String[60];
        for (int i = 0; i < many.length; i++) many[i] = "m/" + i + ".txt";
        // Counts this process's open descriptors through /proc on Linux; extracting 60 entries may
        // add fewer than 30, so a stream left open per entry fails the check.
        int open = new File("/proc/self/fd").list().length;
        assertTrue(Util.unZip(zip("many.zip", many).getPath(), target.getPath()));
        assertTrue("each entry's file is closed", new File("/proc/self/fd").list().length < open + 30);
        // "../x" would resolve into target's parent, which is still inside the temporary folder
        // because target is nested under "a".
        File evil = zip("evil.zip", "../x");
        assertFalse(Util.unZip(evil.getPath(), target.getPath()));
        assertFalse(new File(target.getParentFile(), "x").exists());
    }

    /**
     * Writes a zip whose entries each hold their own name as UTF-8 bytes.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void blankAndNullTextIsEmpty() {
        // The cast picks the String overload; the literal "NULL" and blanks count as empty like
        // null.
        assertTrue(VerifyUtil.isEmpty((String) null));
        assertTrue(VerifyUtil.isEmpty("  "));
        assertTrue(VerifyUtil.isEmpty("NULL"));
        assertFalse(VerifyUtil.isEmpty("a"));
    }
}
