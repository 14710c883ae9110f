/*
 * Shows a single B-scan image with a red cross-hair cursor at (x, z) and a set of user ROIs, both
 * kept in one shared Overlay. Each drawing method removes only the Rois it added on its previous
 * call, adds the new ones and repaints, so the cursor and the user ROIs survive each other's
 * redraws. setXZ reports the new position to the registered listener before redrawing, while
 * setBScanX and setBScanZ redraw without notifying. Nothing is drawn until initialize or a setter
 * is called.
 */
package MELMELIA;

import ij.ImagePlus;
import ij.gui.Line;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.util.ArrayList;

/**
 * This class extends ImagePlus with B-Scan-specific event handling.
 */
public class ImagePlusBScan extends ImagePlus {    

    /**
     * Only one listener is held; addListener replaces it rather than adding another.
     */
    private BScanListener listener = null;
    /**
     * Cursor position in image pixels: x is the column and z the row, both starting at 0.
     */
    private int x=0;
    private int z=0;
    private Overlay overlay;
    /**
     * Line Rois of the cursor now on the overlay, kept so the next drawBScanCursor removes exactly
     * these.
     */
    private ArrayList<Roi> bScanCursorRoiList = null;
    /**
     * Snapshot of the user ROIs placed on the overlay by the last drawUserRois; a separate list,
     * so later changes to userRoiList cannot alter which Rois get erased.
     */
    private ArrayList<Roi> currentUserRoiList = null;
    private ArrayList<Roi> userRoiList = null;

    /**
     * Stores the caller's list itself, so addRoiList and removeRoiList later modify that same
     * list.
     */
    public void setRoiList(ArrayList<Roi> userRoiList) {
        this.userRoiList = userRoiList; 
        drawUserRois();
    }
    
    public void addRoiList(ArrayList<Roi> userRoiList) {
        for (Roi roi: userRoiList) this.userRoiList.add(roi);
        drawUserRois();
    }
    
    public void removeRoiList(ArrayList<Roi> userRoiList) {
        // List.remove drops one element equal to each entry of the argument, its first occurrence
        // only.
        for (Roi roi: userRoiList) this.userRoiList.remove(roi);
        drawUserRois();
    }
    
    public ImagePlusBScan(String name, ImageProcessor ip){
        super(name, ip);
        listener = null;
        this.userRoiList = new ArrayList<Roi>();
        this.bScanCursorRoiList = new ArrayList<Roi>();
        this.currentUserRoiList = new ArrayList<Roi>();
        x=0;
        z=0;
        overlay = new Overlay();
    } // End of constructor ImagePlusBScan()
    
    public void initialize() {
        drawBScanCursor();
    }

    public int getBScanX() {
        return x;
    }
    
    public int getBScanZ() {
        return z;
    }
    
       public void addListener(BScanListener listener) {
           this.listener = listener;
    }

    public void setBScanX(int x) {
        this.x = x;
        drawBScanCursor();
    }
    
    public void setBScanZ(int z) {
        this.z = z;
        drawBScanCursor();
    }
    
    /**
     * Unlike the single-axis setters, this notifies the listener, and it does so before the cursor
     * is redrawn.
     */
    public void setXZ(int x, int z) {
        this.x = x;
        this.z = z;
        if (null!=listener) listener.BScanCursorMoved(x,z);
        drawBScanCursor();
    }
    
    public void drawUserRois() {
        // Erase all old Rois (ROIs erased from Overlay on basis of identity not equality)
        for (Roi roi : currentUserRoiList) overlay.remove(roi);
        // Copy the current contents so the next call removes exactly the Rois added now, even if
        // userRoiList has changed since.
        currentUserRoiList = new ArrayList<Roi>();
        for (Roi roi : userRoiList) currentUserRoiList.add(roi);
        for (Roi roi : currentUserRoiList) overlay.add(roi);
        // The shared overlay is installed again each time, and updateAndDraw repaints the image
        // with it.
        this.setOverlay(overlay);
        this.updateAndDraw();
        
    } // End of drawUserRois()
    /*
     * Display the cross hair
     */
    public void drawBScanCursor() {
        // Draw the cross hair
        double armLength = 10.0;
        double startX, startY, endX, endY;
        Roi roi;
        
        // Erase old cross hair
        if (null != bScanCursorRoiList)
            for (Roi cursorLine : bScanCursorRoiList) overlay.remove(cursorLine);
        bScanCursorRoiList = new ArrayList<Roi>();
        // Left arm of the cross hair
        startX = (double) x - 2.0 * armLength;
        endX = (double) x - armLength;
        startY = (double) z;
        endY = (double) z;
        // The horizontal arms are 10-px stubs lying 10 to 20 px either side of x, so endX always
        // exceeds startX and endY equals startY; both are always drawn.
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            bScanCursorRoiList.add(roi);
        }
        // Right arm of the cross hair
        startX = (double) x + armLength;
        endX = (double) x + 2.0 * armLength;
        startY = (double) z;
        endY = (double) z;
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            bScanCursorRoiList.add(roi);
        }
       
        // Top arm of the cross hair
        startX = (double) x;
        endX = (double) x;
        startY = 0.0;
        // Runs from the top edge to 10 px above z; when z < 10, e.g. z = 5 giving endY = -5, endY
        // < startY and the arm is skipped.
        endY = (double) z - armLength;
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            bScanCursorRoiList.add(roi);
        }
        
        // Bottom arm of the cross hair
        startX = (double) x;
        endX = (double) x;
        startY = (double) z + armLength;
        // Runs from 10 px below z to the image bottom; skipped when z + 10 exceeds the height,
        // e.g. height 496 and z = 490 give startY 500 > 496.
        endY = (double) this.getHeight();
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            bScanCursorRoiList.add(roi);
        }
        
        for (Roi line : bScanCursorRoiList) overlay.add(line);
        this.setOverlay(overlay);
        this.updateAndDraw();
    } // End of drawBScanCursor()
    
} // End of ImagePlusBScan class
