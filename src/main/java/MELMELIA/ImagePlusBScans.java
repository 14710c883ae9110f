/*
 * Shows a stack of B-scans with a red cross-hair cursor, per-slice user ROIs and an optional
 * per-slice segmentation, all on one shared Overlay. Changing slice through setSlice passes the
 * new slice to the linked en-face view and redraws that slice's user ROIs and segmentation; setXZ
 * passes x to the en-face view and redraws the cursor. Each draw method removes only the Rois it
 * added before, so the three groups coexist on the overlay. Per-slice lists are indexed by slice -
 * 1, because ImageJ slices count from 1. Nothing is drawn until initialize is called.
 */
package MELMELIA;

import VOLXML.VOLXML_2;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Line;
import ij.gui.Overlay;
import ij.gui.Roi;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

/**
 * This class extends ImagePlus with a B-Scan stack cursor and the display of
 * segmentations and user ROIs per slice.
 */
public class ImagePlusBScans extends ImagePlus {    
    
    private ImagePlusEnFace enFaceImagePlus = null;
    private int x=0;
    private int z=0;
    /**
     * Current slice, 1-based as in ImageJ; set from getCurrentSlice after each setSlice.
     */
    private int slice=1;
    private BasicStroke basicStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    private Overlay overlay;
    private ArrayList<Roi> bScansCursorRoiList = null;
    private VOLXML_2 v = null;
    /**
     * One list of Rois per slice; while null, drawSegmentation returns at once.
     */
    private ArrayList<ArrayList<Roi>> segmentation = null;
    /**
     * The segmentation Rois of the slice now on the overlay, removed before another slice's are
     * added.
     */
    private ArrayList<Roi> currentSegmentation = null;
    /**
     * One list per stack slice, each created empty in the constructor.
     */
    private ArrayList<ArrayList<Roi>> userRoiList=null;
    /**
     * Refers to the element of userRoiList drawn last, not to a copy of it.
     */
    private ArrayList<Roi> currentUserRoiList = null;

    /**
     * Returns the previous segmentation and does not redraw; the new one appears at the next
     * drawSegmentation or setSlice.
     */
    public ArrayList<ArrayList<Roi>> setSegmentation(ArrayList<ArrayList<Roi>> sg) {
        ArrayList<ArrayList<Roi>> ret = segmentation;
        segmentation = sg;
        return ret;
    }
    
    /**
     * Replaces the ROI list of the current slice only; e.g. on slice 3 it sets index 2.
     */
    public void setRoiList(ArrayList<Roi> userRoiList) {
        this.userRoiList.set(slice-1, userRoiList);
        drawUserRois();
    }
    
    public ImagePlusBScans(String name, ImageStack is, VOLXML_2 v){
        super(name, is);
        enFaceImagePlus = null;
        this.userRoiList = new ArrayList<ArrayList<Roi>>();
        for (int i=0;  i<is.getSize();  i++) userRoiList.add(new ArrayList<Roi>());
        this.bScansCursorRoiList = null;
        this.segmentation = null;
        this.v = v;
        x=0;
        z=0;
        slice = 1;
        overlay = new Overlay();
    } // End of constructor ImagePlusBScans()
    
    public void initialize() {
           this.setSlice(slice);
           drawBScanCursor();
        
    }
    public int getBScanX() {
        return x;
    }
    public int getBScanZ() {
        return z;
    }
    public int getBScanSlice() {
        return slice;
    }
    public void  addImagePlusEnFace(ImagePlusEnFace enFaceImagePlus) {
        this.enFaceImagePlus = enFaceImagePlus;
    }
    
    @Override
    public synchronized void setSlice(int i) {
        super.setSlice(i);
        // The slice is read back from the superclass rather than taken from i, so it holds what
        // ImagePlus actually selected.
        slice = this.getCurrentSlice();
        if (null != enFaceImagePlus) enFaceImagePlus.setBScanSlice(slice);
        // User ROIs, then segmentation, are redrawn for the new slice; each first removes the
        // previous slice's Rois.
        drawUserRois();
        drawSegmentation();
    }
    
    public void setScan(int x) {
        setXZ(x, this.z);
    }
    
    public void setXZ(int x, int z) {
        this.x = x;
        this.z = z;
        // Only x goes to the en-face view; z is kept here for the cursor.
        this.enFaceImagePlus.setScan(x);
        drawBScanCursor();
    }
    /**
     * Annotate the B-Scan with a segmentation, if non-null
     */
    public void drawSegmentation() {
        if (null == segmentation) return;
        if (null!=currentSegmentation) for (Roi roi : currentSegmentation) overlay.remove(roi);
        // Slices past the end of the list get no segmentation, e.g. slice 5 needs at least five
        // entries to use index 4; the old Rois have already been removed either way.
        if (segmentation.size() >= slice) {
            currentSegmentation = segmentation.get(slice-1);
            for (Roi roi : currentSegmentation) {
                // Colour and width are set on the stored Roi objects themselves, so the lists held
                // in segmentation change too.
                roi.setStrokeColor(Color.green);
                roi.setStrokeWidth(1.0);
                overlay.add(roi);
            }
            this.setOverlay(overlay);

        }
        this.updateAndDraw();
    }   // End of drawSegmentation()
    
    public void drawUserRois() {
        // Erase old user ROIs
        if (null!=currentUserRoiList) for (Roi roi : currentUserRoiList) overlay.remove(roi);
        if (null == userRoiList) return;
        // Same bounds rule as for the segmentation: slice n is shown only if the list has at least
        // n entries.
        if (userRoiList.size() >= slice) {
            currentUserRoiList = userRoiList.get(slice-1);
            for (Roi roi : currentUserRoiList) overlay.add(roi);
            this.setOverlay(overlay);
        }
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
        if (null != bScansCursorRoiList)
            for (Roi cursorLine : bScansCursorRoiList) overlay.remove(cursorLine);
        bScansCursorRoiList = new ArrayList<Roi>();
        // Left arm of the cross hair
        startX = (double) x - 2.0 * armLength;
        endX = (double) x - armLength;
        startY = (double) z;
        endY = (double) z;
        // The left and right stubs span 10 to 20 px from x on row z, so both checks always pass
        // and they are always drawn.
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            bScansCursorRoiList.add(roi);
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
            bScansCursorRoiList.add(roi);
        }
       
        // Top arm of the cross hair
        startX = (double) x;
        endX = (double) x;
        startY = 0.0;
        // Top arm from the image top to 10 px above z; skipped when z < 10, e.g. z = 4 gives endY
        // = -6.
        endY = (double) z - armLength;
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            bScansCursorRoiList.add(roi);
        }
        
        // Bottom arm of the cross hair
        startX = (double) x;
        endX = (double) x;
        startY = (double) z + armLength;
        // Bottom arm from 10 px below z to the image height; skipped when z + 10 is past it.
        endY = (double) this.getHeight();
        if (endX < startX) ;
        else if (endY < startY) ;
        else {
            roi = new Line(startX, startY, endX, endY);
            roi.setStrokeColor(Color.red);
            roi.setStrokeWidth(2.0);
            bScansCursorRoiList.add(roi);
        }
        
        for (Roi line : bScansCursorRoiList) overlay.add(line);
        this.setOverlay(overlay);
        this.updateAndDraw();
    } // End of drawBScanCursor()
    
} // End of ImagePlusBScans class
