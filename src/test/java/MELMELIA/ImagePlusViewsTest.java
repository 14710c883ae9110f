/*
 * Drives the three views without windows and reads back their overlays. It checks the B-Scan
 * cursor and its user ROI lists, the stack view's per-slice ROIs and the en-face cursor it moves,
 * and the LRP profile, its cursor and its shift-only mouse handling.
 */
package MELMELIA;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Line;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class ImagePlusViewsTest {

    // The cursor lines of an overlay, each as "x1 y1 x2 y2"
    private static List<String> lines(ImagePlus imp) {
        // Coordinates are truncated to int, so a line at 5.12 reads as 5; ROIs that are not Lines
        // are skipped.
        List<String> lines = new ArrayList<String>();
        for (Roi roi : imp.getOverlay().toArray()) {
            if (roi instanceof Line) {
                Line l = (Line) roi;
                lines.add((int) l.x1d + " " + (int) l.y1d + " " + (int) l.x2d + " " + (int) l.y2d);
            }
        }
        return lines;
    }

    private static ArrayList<Roi> rois(Roi... rois) {
        // Copied into an ArrayList, because the methods under test take ArrayList and
        // Arrays.asList returns a different, fixed-size list.
        return new ArrayList<Roi>(Arrays.asList(rois));
    }

    @Test
    public void bScanCursorAndUserRois() {
        ImagePlusBScan bScan = new ImagePlusBScan("B-Scan", new ByteProcessor(100, 50));
        final int[] moved = new int[2];
        bScan.addListener((x, z) -> { moved[0] = x; moved[1] = z; });
        bScan.initialize();
        // The expected cursor leaves 10 px clear around (40, 5): arms from 20 to 30 and from 50 to
        // 60 across, and one from 15 down to the bottom edge at 50.
        bScan.setXZ(40, 5);
        assertArrayEquals(new int[]{40, 5}, moved);
        // The top arm would end above the image, so it is dropped
        assertEquals(Arrays.asList("20 5 30 5", "50 5 60 5", "40 15 40 50"), lines(bScan));

        Roi a = new Roi(1, 1, 5, 5), b = new Roi(10, 10, 5, 5);
        bScan.setRoiList(rois(a));
        bScan.addRoiList(rois(b));
        assertTrue(bScan.getOverlay().contains(a) && bScan.getOverlay().contains(b));
        bScan.removeRoiList(rois(a));
        assertFalse(bScan.getOverlay().contains(a));
        assertTrue(bScan.getOverlay().contains(b));
        assertEquals(3, lines(bScan).size());
    }

    @Test
    public void bScansFollowTheSliceAndTheScan() {
        ImageStack is = new ImageStack(100, 50);
        ArrayList<ArrayList<Roi>> segmentation = new ArrayList<ArrayList<Roi>>();
        for (int i = 0; i < 5; i++) {
            is.addSlice(new ByteProcessor(100, 50));
            // Segmentation ROI i is a one-pixel strip on row i, so the ROI of each slice is
            // distinct.
            segmentation.add(rois(new Roi(0, i, 100, 1)));
        }
        ImagePlusBScans bScans = new ImagePlusBScans("B-Scans", is, new VOLXML.VOLXML_2());
        ImagePlusEnFace enFace = new ImagePlusEnFace("En face", new ByteProcessor(100, 5));
        bScans.addImagePlusEnFace(enFace);
        bScans.setSegmentation(segmentation);
        bScans.initialize();
        Roi user = new Roi(20, 20, 5, 5);
        bScans.setSlice(3);
        bScans.setRoiList(rois(user));
        bScans.setSlice(1);
        // User ROIs are kept per slice: set on slice 3, they leave the overlay on slice 1 and
        // return on slice 3.
        assertFalse(bScans.getOverlay().contains(user));

        bScans.setSlice(3);
        assertEquals(3, bScans.getBScanSlice());
        assertTrue(bScans.getOverlay().contains(user));
        // Slices count from 1 and the list from 0, so slice 3 shows segmentation entry 2.
        assertTrue(bScans.getOverlay().contains(segmentation.get(2).get(0)));
        assertFalse(bScans.getOverlay().contains(segmentation.get(0).get(0)));
        // Slice 3 is row 2, and the A-Scan mark spans 10 rows either side, from 2 − 10 = −8 to 12,
        // at x 0 before any scan is set.
        assertEquals(Arrays.asList("0 2 100 2", "0 -8 0 12"), lines(enFace));

        bScans.setScan(40);
        assertEquals(40, bScans.getBScanX());
        assertEquals(Arrays.asList("0 2 100 2", "40 -8 40 12"), lines(enFace));
    }

    @Test
    public void lrpProfileAndShiftMouse() {
        // Columns below 512 hold their own index; the later ones are brighter
        FloatProcessor ip = new FloatProcessor(600, 50);
        for (int y = 0; y < 50; y++) for (int x = 0; x < 600; x++) ip.setf(x, y, x < 512 ? x : 1000);
        ImagePlusLRP lrp = new ImagePlusLRP(ip, 2);
        final int[] moved = {-1, -1};
        lrp.addListener((x, y) -> { moved[0] = x; moved[1] = y; });
        // At the image edge only columns 0 to 2 are averaged
        assertEquals(1.0, lrp.getX(10), 1e-9);
        lrp.setLRPaScan(10);
        assertEquals(10.0, lrp.getX(10), 1e-9);
        // The cursor moves onto the new graph at mid depth: x = 512 * 10 / 1000
        assertTrue(lines(lrp).contains("5 5 5 15"));

        // On the shared scale, 1000 is the right edge: the left arm ends 10 px before it
        lrp.setLRPaScan(550);
        // ImageJ keeps key state globally, and it is released right after the move so that later
        // calls see no shift.
        IJ.setKeyDown(KeyEvent.VK_SHIFT);
        lrp.mouseMoved(5, 30);
        IJ.setKeyUp(KeyEvent.VK_SHIFT);
        assertEquals(30, lrp.getZ());
        assertArrayEquals(new int[]{5, 30}, moved);
        assertEquals("0 30 501 30", lines(lrp).get(0));

        // Without shift, the move changes neither the depth nor the values the listener got.
        lrp.mouseMoved(7, 40);
        assertEquals(30, lrp.getZ());
        assertArrayEquals(new int[]{5, 30}, moved);
    }
}
