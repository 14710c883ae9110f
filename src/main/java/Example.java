/*
 * Runs the library end to end in ImageJ. A fundus image gets a sample-grid overlay, and its
 * samples report is written and read back through a one-line manifest. An OCT volume opens as a
 * B-Scan stack, an averaged en-face view, its middle B-Scan and that B-Scan's LRP, and listeners
 * make their cursors follow each other.
 */
import MELMELIA.ImagePlusBScan;
import MELMELIA.ImagePlusBScans;
import MELMELIA.ImagePlusEnFace;
import MELMELIA.ImagePlusLRP;
import VOLXML.VOLXML_2;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.plugin.Slicer;
import ij.plugin.ZProjector;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintStream;

/**
 *
 * Example
 *
 * Starts the library in ImageJ: Example FUNDUS STACK OUTDIR/
 */
public class Example {

    public static void main(String[] args) throws Exception {
        new ImageJ().exitWhenQuitting(true);
        // File names are appended to this directory by plain concatenation, so it must end with a
        // separator.
        String directory = args[2];

        // Fundus: the sample grid on the image, its report, and the report read back
        ImagePlus fundus = IJ.openImage(args[0]);
        RetinaSamplesGrid grid = new RetinaSamplesGrid(fundus.getWidth() / 2, fundus.getHeight() / 2, 1.0, 1.0, fundus.getWidth(), 30, 0.0, 0.0, null);
        fundus.setOverlay(grid.getOverlay(Color.yellow));
        fundus.show();
        String caseID = fundus.getShortTitle();
        grid.report(fundus.getProcessor().convertToFloatProcessor(), directory, caseID, "txt");
        PrintStream manifest = new PrintStream(directory + "manifest.txt");
        // Case ID, modality, then the file name that report() writes for this case ID and "txt".
        manifest.println(caseID + " fundus RetinaSamples1990_" + caseID + "_txt");
        manifest.close();
        RetinaSamples1990Stack stack = new RetinaSamples1990Stack(directory, "manifest.txt");
        for (int i = 0; i < stack.getCaseIDs().size(); i++) {
            RetinaSamples1990 rs = stack.getRetinaSamples().get(i);
            System.out.println(stack.getCaseIDs().get(i) + " " + stack.getModalities().get(i) + " " + rs.polarList.size() + " nodes " + rs.triangles.size() + " faces");
        }

        // OCT volume: the B-Scan stack with its en-face view, the middle B-Scan and its LRP
        ImagePlus volume = IJ.openImage(args[1]);
        // Reslicing and then averaging along depth gives an image with one row per B-Scan, which
        // is the layout the en-face cursor draws on.
        ImagePlus enFaceAverage = ZProjector.run(new Slicer().reslice(volume), "avg");
        ImagePlusEnFace enFace = new ImagePlusEnFace("En face", enFaceAverage.getProcessor());
        final ImagePlusBScans bScans = new ImagePlusBScans(volume.getTitle(), volume.getStack(), new VOLXML_2());
        bScans.addImagePlusEnFace(enFace);
        bScans.initialize();
        enFace.show();
        bScans.show();
        // Slices count from 1: 5 slices give 3, and 4 give 2.
        int middle = (volume.getStackSize() + 1) / 2;
        final ImagePlusBScan bScan = new ImagePlusBScan("B-Scan " + middle, volume.getStack().getProcessor(middle));
        final ImagePlusLRP lrp = new ImagePlusLRP(bScan.getProcessor(), 2);
        lrp.setTitle("LRP " + middle);
        // A B-Scan cursor move points the LRP at that A-Scan and depth, and passes the same x, z
        // to the stack view.
        bScan.addListener((x, z) -> {
            lrp.setLRPaScan(x);
            lrp.setLRPz(z);
            bScans.setXZ(x, z);
        });
        lrp.addListener((x, y) -> bScan.setBScanZ(y));
        bScan.initialize();
        bScan.show();
        lrp.show();
        // The canvas exists only once the window is shown, so this has to follow show().
        final ImageCanvas canvas = bScan.getCanvas();
        canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Screen coordinates become image pixels, and setXZ then fires the listener above,
                // so a click also drives the LRP and the stack.
                bScan.setXZ(canvas.offScreenX(e.getX()), canvas.offScreenY(e.getY()));
            }
        });
    } // End of main()
} // End of class Example
