/*
 * Exercises RetinaSamplesGrid on a 768-px image centred at (384, 384): its node spiral, its polar
 * conversions, its overlay placement and colours, and its samples report read back through
 * RetinaSamples1990Stack, manifest errors included. openCount uses Linux's /proc to check that
 * each file has been closed.
 */
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RetinaSamplesGridTest {

    // 768 px over 30 degrees: 25.6 px per visual degree, 25.6 * 0.2 / 0.288 px per retinal degree
    private static final double pixelsPerRetinalDegree = 25.6 * 0.2 / 0.288;

    private RetinaSamplesGrid grid(ImageProcessor mask) {
        return new RetinaSamplesGrid(384, 384, 1.0, 1.0, 768, 30, 0.0, 0.0, mask);
    }

    @Test
    public void gridIsTheSameSpiralEveryTime() {
        RetinaSamplesGrid first = grid(null);
        RetinaSamplesGrid second = grid(null);
        // A centre node plus 145 rings of 8 nodes gives 1161 nodes.
        assertEquals(1 + 8 * 145, first.polarList.size());
        // Built twice, the grid yields equal nodes in the same order.
        for (int i = 0; i < first.polarList.size(); i++) assertEquals(first.polarList.get(i), second.polarList.get(i));
        for (int i = 0; i < 8; i++) {
            assertEquals(0.05, first.polarList.get(1 + i).getX(), 1e-12);
            assertEquals(45.0 * i, first.polarList.get(1 + i).getY(), 1e-12);
            // The next ring starts 10 degrees further round
            assertEquals(45.0 * i + 10.0, first.polarList.get(9 + i).getY(), 1e-12);
        }
        CC_Point2D cart = first.polar2Cartesian(new CC_Point2D(2.0, 270.0));
        assertEquals(0.0, cart.getX(), 1e-12);
        assertEquals(-2.0, cart.getY(), 1e-12);
        // Converting back gives −90 rather than 270.
        CC_Point2D polar = first.cartesian2Polar(cart);
        assertEquals(2.0, polar.getX(), 1e-12);
        assertEquals(-90.0, polar.getY(), 1e-12);
    }

    @Test
    public void overlayMarksEachNodeInItsOwnColour() {
        RetinaSamplesGrid grid = grid(null);
        Overlay green = grid.getOverlay(Color.green);
        // A second overlay in blue must not recolour the first, so each call builds its own ROIs.
        grid.getOverlay(Color.blue);
        assertEquals(grid.polarList.size(), green.size());
        for (int i = 0; i < green.size(); i++) {
            Roi roi = green.get(i);
            CC_Point2D cart = grid.polar2Cartesian(grid.polarList.get(i));
            Rectangle2D bounds = roi.getFloatBounds();
            // Each ROI is centred on the node scaled to pixels and shifted by the centre; y is
            // added, so a positive y lies lower in the image.
            assertEquals(384 + pixelsPerRetinalDegree * cart.getX(), bounds.getCenterX(), 1e-6);
            assertEquals(384 + pixelsPerRetinalDegree * cart.getY(), bounds.getCenterY(), 1e-6);
            assertEquals(Color.green, roi.getStrokeColor());
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The number of this process's open descriptors on a file in the folder (Linux)
    private int openCount(String name) throws IOException {
        int n = 0;
        // Each entry under /proc/self/fd links to what that descriptor has open, and real paths
        // are compared so the links match.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(new File(folder.getRoot(), name).toPath().toRealPath())) n++;
            } catch (IOException e) {
                // The descriptor closed while the folder was listed
            }
        }
        return n;
    }

    private RetinaSamples1990Stack readManifest(String... lines) throws Exception {
        PrintStream ps = new PrintStream(folder.getRoot() + "/manifest");
        for (String line : lines) ps.println(line);
        ps.close();
        return new RetinaSamples1990Stack(folder.getRoot() + "/", "manifest");
    }

    @Test
    public void reportReadsBackThroughTheManifest() throws Exception {
        // The mask covers the left half, with 128; each pixel's value is x + 1000 y
        ByteProcessor mask = new ByteProcessor(768, 768);
        mask.setColor(128);
        mask.fillRect(0, 0, 384, 768);
        FloatProcessor fovIP = new FloatProcessor(768, 768);
        // x + 1000 y names the pixel that a node sampled. The largest value, 767767, is below
        // 2^24, so a float holds every value exactly.
        for (int y = 0; y < 768; y++) for (int x = 0; x < 768; x++) fovIP.setf(x, y, x + 1000 * y);
        RetinaSamplesGrid grid = grid(mask);
        grid.report(fovIP, folder.getRoot() + "/", "case1", "txt");
        // report() must have closed its output file.
        assertEquals(0, openCount("RetinaSamples1990_case1_txt"));

        // A comment line and a blank line come before the single case, which is still read as
        // entry 0.
        RetinaSamples1990Stack stack = readManifest("# caseID modality path", "", "case1 fundus RetinaSamples1990_case1_txt");
        assertEquals(0, openCount("manifest"));
        assertEquals("case1", stack.getCaseIDs().get(0));
        assertEquals("fundus", stack.getModalities().get(0));
        RetinaSamples1990 rs = stack.getRetinaSamples().get(0);
        int n = grid.polarList.size();
        assertEquals(n, rs.polarList.size());
        CC_Point2D[] cart = new CC_Point2D[n];
        for (int i = 0; i < n; i++) {
            // After the round trip through text, positions match only to 1e-5, not exactly.
            assertEquals(grid.polarList.get(i).getX(), rs.polarList.get(i).getX(), 1e-5);
            assertEquals(grid.polarList.get(i).getY(), rs.polarList.get(i).getY(), 1e-5);
            cart[i] = grid.polar2Cartesian(grid.polarList.get(i));
            int pixX = 384 + (int) (pixelsPerRetinalDegree * cart[i].getX());
            int pixY = 384 + (int) (pixelsPerRetinalDegree * cart[i].getY());
            // Nodes off the image have no value either
            boolean sampled = pixX >= 384 && pixX < 768 && pixY >= 0 && pixY < 768;
            // Nodes under the masked left half read NaN; a node at pixel (400, 10), for example,
            // must read 10400.
            assertEquals(sampled ? pixX + 1000.0 * pixY : Double.NaN, rs.values[i], 1e-5);
        }
        // The report's faces must equal a fresh triangulation of the Cartesian nodes, face by face
        // and in the same order.
        ArrayList<int[]> faces = new CC_DelaunayN2(cart).triangles;
        assertEquals(faces.size(), rs.triangles.size());
        for (int i = 0; i < faces.size(); i++) assertArrayEquals(faces.get(i), rs.triangles.get(i));
    }

    @Test
    public void badManifestLinesThrow() throws Exception {
        try {
            // A line that lacks its file name must throw rather than be skipped.
            readManifest("case1 fundus");
            fail("a line of two fields was read");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("bad manifest line"));
        }
        // The manifest must be closed even when reading it fails.
        assertEquals(0, openCount("manifest"));
        try {
            // A missing report file must throw a FileNotFoundException that names it, again with
            // the manifest closed afterwards.
            readManifest("case1 fundus missing_file");
            fail("a missing file was read");
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().contains("missing_file"));
        }
        assertEquals(0, openCount("manifest"));
    }
}
