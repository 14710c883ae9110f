/*
 * Plots a depth profile of a source image as a 512-px-wide colour graph: for a chosen column (the
 * A-scan), each row's value is the mean of the source pixels within halfWidth columns, drawn as a
 * horizontal position against the row as depth. The min and max over the whole source image, found
 * once in the constructor, fix the horizontal scale for every A-scan. setLRPaScan recomputes and
 * repaints the graph, then setLRPz puts a red cross-hair at the graph point for the current depth
 * on a shared Overlay that also holds the user ROIs. Moving the mouse with Shift held moves the
 * cursor depth and notifies the listener.
 */
package MELMELIA;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Line;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.util.ArrayList;

/**
 * This class extends ImagePlus with event handling for LRPs.
 */
public class ImagePlusLRP extends ImagePlus {    

    private LRPListener listener = null;
    /**
     * Source image the profile is taken from; the displayed image is cpLRP.
     */
    private ImageProcessor ip;
    /**
     * Centre column of the averaging window in the source image.
     */
    private int aScan;
    private int halfWidth;
    private Overlay overlay=null;
    private ArrayList<Roi> lrpCursorRoiList = null;
    private ArrayList<Roi> userRoiList = null;
    /**
     * The displayed graph, 512 px wide and as tall as the source; repainted in full on each
     * setLRPaScan.
     */
    private ColorProcessor cpLRP;
    /**
     * Mean intensity per source row, indexed by depth z.
     */
    private double[] LRP;
    private Color graphColor = Color.BLACK;
    private Color fillColor = Color.WHITE;
    /**
     * Cursor position on the graph: x is the plotted column of LRP[z], z is the row.
     */
    private int x,z;
    private int width, height;
    /**
     * Intensity range of the whole source image, used to map profile values onto columns
     * 0..width-1.
     */
    private double min, max;

    public int getAScan() {
        return aScan;
    }
    
    public int getZ() {
        return z;
    }
    
    /**
     * Returns the averaged intensity at depth z, not the cursor's pixel column.
     */
    public double getX(int z) {
        return LRP[z];
    }
    public void addListener(LRPListener listener) {
        this.listener = listener;
    }
    
    /**
     * Takes the caller's list itself and first removes the previous list's Rois; the overlay is
     * already installed by the constructor through drawLRPCursor, so only a repaint is needed.
     */
    public void setUserRoiList(ArrayList<Roi> userRoiList) {
        if (null != this.userRoiList)
            for (Roi roi: this.userRoiList) overlay.remove(roi);
        this.userRoiList = userRoiList;
        for (Roi roi: this.userRoiList) overlay.add(roi);
        this.updateAndDraw();
    }

    /**
     * Uses the no-argument ImagePlus constructor and then installs the graph with setProcessor;
     * the cursor starts at A-scan 0 and half the height, and setLRPaScan draws both at once.
     */
    public ImagePlusLRP(ImageProcessor ip, int halfWidth){
        this.ip = ip;
        this.halfWidth = halfWidth;
        listener = null;
        lrpCursorRoiList = null;
        userRoiList = null;
        aScan = 0;
        // The graph is 512 px wide. Every ip column is scanned for min and max.
        width = 512;
        height = ip.getHeight();
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
        double val;
        for (int i=0;  i<height;  i++) {
            for (int j=0;  j<ip.getWidth();  j++) {
                val = (double) this.ip.getPixelValue(j, i);
                if (val<min) min = val;
                if (val>max) max = val;
            }
        }
        LRP = new double[height];
        x=0;
        z = height/2;
        cpLRP = new ColorProcessor(width, height);
        setProcessor(cpLRP);
        overlay = new Overlay();
        setLRPaScan(aScan);
    }

    @Override
    public void mouseMoved(int x, int y) {
        super.mouseMoved(x, y);
        // The cursor follows the mouse only while Shift is held; the listener gets the mouse
        // coordinates, not the plotted x of the profile.
        if (IJ.shiftKeyDown()) {
            setLRPz(y);
            if (listener!=null) {
                listener.LRPCursorMoved(x, y);
            }
        }
    }
   
    public void setLRPz(int z) {
        // A range below 1 is raised to 1 so a flat image does not blow up the scale. Since LRP[z]
        // is a mean of pixels within [min, max], x lies in 0..width, and width itself is pulled
        // back to the last column; e.g. min 0, max 255 and LRP 127.5 give x = 256.
        double range = max - min;
        if (range < 1.0) range = 1.0;
        x = (int) ((double) width * (LRP[z]-min) / range);
        if (x>=width) x = width-1;
        this.z = z;
        drawLRPCursor();
    }

    public void setLRPaScan(int aScan) {
        this.aScan = aScan;    
        // Compute the LRP
        int startPixel = this.aScan-halfWidth;
        int endPixel = this.aScan+halfWidth;
        int imageWidth = ip.getWidth();
        int n;
        double sum, pixelValue;
        for (int row=0;  row<height;  row++) {
            sum = 0.0;
            n=0;
            for (int col=startPixel;  col<=endPixel;  col++) {
                if (col<0) continue;
                if (col>=imageWidth) continue;
                pixelValue = (double) ip.getPixelValue(col, row);
                sum += pixelValue;
                n++;
            }
            LRP[row] = sum / n;
        }
        // Rescale the LRP so that it fits in the image window
        if (min==max) max = min + 1.0;
        double range = max - min;
        int[] xVals = new int[height];
        int[] yVals = new int[height];
        for (int row=0;  row<height;  row++) {
            // Same mapping as in setLRPz, clamped to 0..width-1 so the graph stays inside the
            // frame.
            int px =  (int) ((double) width * (LRP[row]-min) / range);
            if (px<0) px =0;
            if (px>=width) px = width-1;
            xVals[row] = px;
            yVals[row] = row;
        }
        int argb = fillColor.getRGB();
        // Erase entire frame
        for (int i=0;  i<height;  i++) {
            for (int j=0;  j<width;  j++) {
                cpLRP.putPixel(j, i, argb);
            }
        }
        // Draw the graph
        cpLRP.setColor(graphColor);
        cpLRP.setLineWidth(2);
        // Consecutive rows are joined into one polyline of height-1 segments.
        for (int i=1;  i<height;  i++) {
            cpLRP.drawLine(xVals[i-1], yVals[i-1], xVals[i], yVals[i]);
        }
        // The cursor moves onto the new graph at depth z.
        setLRPz(z);
    } // End of setLRPaScan()
        
    /**
     * Here the horizontal arms run to the image edges and the vertical arms are 10-px stubs, the
     * reverse of the B-scan cursors.
     */
    private void drawLRPCursor() {
        
        // Draw the cross hair
        double armLength = 10.0;
        double startX, startY, endX, endY;
        Roi roi;
        
        // Erase old cross hair
        if (null != lrpCursorRoiList)
            for (Roi cursorLine : lrpCursorRoiList) overlay.remove(cursorLine);
        lrpCursorRoiList = new ArrayList<Roi>();
        
        // Left arm, from the image edge
        startX = 0.0;
        // Skipped when x < 10, since endX would then lie left of 0.
        endX = (double) x - armLength;
        startY = (double) z;
        endY = (double) z;
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            lrpCursorRoiList.add(roi);
        }
        // Right arm, to the image edge
        startX = (double) x + armLength;
        // Skipped when x + 10 passes 512, e.g. x = 505 gives startX 515 > endX 512.
        endX = (double) width;
        startY = (double) z;
        endY = (double) z;
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            lrpCursorRoiList.add(roi);
        }
        // Top arm
        startX = (double) x;
        endX = (double) x;
        // Each vertical stub ends 10 px beyond its start, so both checks pass and they are drawn
        // even near the top or bottom edge.
        startY = (double) z - 2.0*armLength;
        endY = (double) z - armLength;
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            lrpCursorRoiList.add(roi);
        }
        // Bottom arm
        startX = (double) x;
        endX = (double) x;
        startY = (double) z + armLength;
        endY = (double) z + 2.0*armLength;
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            lrpCursorRoiList.add(roi);
        }
        for (Roi line : lrpCursorRoiList) overlay.add(line);
        this.setOverlay(overlay);
        this.updateAndDraw();
    } // End of drawLRPCursor()    
    
} // End of ImagePlusLRP
