package MELMELIA;

import ij.ImagePlus;
import ij.gui.Line;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.util.ArrayList;

/**
 * This class extends ImagePlus with the en-face cursor of an OCT volume: row r of the image is
 * B-Scan slice r+1 and column x is the B-Scan's x.
 */
public class ImagePlusEnFace extends ImagePlus {    

    private int x=0;
    private int slice=1;
    private Overlay overlay;
    private ArrayList<Roi> enFaceCursorRoiList = null;

    public ImagePlusEnFace(String name, ImageProcessor ip){
        super(name, ip);
        overlay = new Overlay();
    } // End of constructor ImagePlusEnFace()

    public void setBScanSlice(int slice) {
        this.slice = slice;
        drawEnFaceCursor();
    }

    public void setScan(int x) {
        this.x = x;
        drawEnFaceCursor();
    }

    /*
     * Display the B-Scan line and the A-Scan mark
     */
    private void drawEnFaceCursor() {
        double armLength = 10.0;
        double row = (double) (slice-1);

        // Erase old cursor
        if (null != enFaceCursorRoiList)
            for (Roi cursorLine : enFaceCursorRoiList) overlay.remove(cursorLine);
        enFaceCursorRoiList = new ArrayList<Roi>();
        // The current B-Scan, across the whole width
        enFaceCursorRoiList.add(new Line(0.0, row, (double) this.getWidth(), row));
        // The current A-Scan, across the B-Scan's row
        enFaceCursorRoiList.add(new Line((double) x, row - armLength, (double) x, row + armLength));
        for (Roi line : enFaceCursorRoiList) {
            line.setStrokeColor(Color.red);
            line.setStrokeWidth(2.0);
            overlay.add(line);
        }
        this.setOverlay(overlay);
        this.updateAndDraw();
    } // End of drawEnFaceCursor()

} // End of ImagePlusEnFace class
