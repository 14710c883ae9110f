import ij.IJ;
import ij.gui.MessageDialog;
import ij.gui.OvalRoi;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 *
 * RetinaSamplesGrid
 *
 * Provides rendering and reporting functionality for the RetinaSamples1990 renditions
 */
public class RetinaSamplesGrid {

    private static final double mmPerRetinalDegree = 0.2;    //mm/degree
    /**
     * The ratio 0.2/0.288 converts visual degrees to retinal degrees in initialize().
     */
    private static final double mmPerVisualDegree = 0.288;  //mm/degree
    private static final int canvasSize = 1024;				// Pixels
    // Spirals constants
    private static final double width0 = 240.0;		// first width: 240 degrees
    private static final double width1 = 2.0;        // smallest sampling width: 2 degrees
    private static final double dRho0 = 0.05;        // spacing between retinal coordinates for first width=0.05 degrees
    private static final double maxRho = 120.0;		// Maximum eccentricity: 120 degrees
    private static final double dTheta = 10.0;		// Spacing between samples in a spiral segment: 10 degrees
    /**
     * The arms' starting angles. Spirals() advances a copy of them by dTheta on every ring.
     */
    private static final double thetas[] = {0.0, 45.0, 90.0, 135.0, 180.0, 225.0, 270.0, 315.0}; // Rotational increments

    private int foveaX;
    private int foveaY;
    private double scaleX;
    private double scaleY;
    private int width; // Pixels
    private int angle; // Visual degrees
    private double FD;
    private double rotateBy;
    private ImageProcessor vmIP;
    private double pixelsPerVisualDegree;
    private double pixelsPerRetinalDegree;

    // The list of sample coordinates is polar coordinates (rho=retinal eccentricity, theta=degrees counterclockwise from right) relative to fovea
    ArrayList<CC_Point2D> polarList;

    /**
     * Write the header, mesh nodes, and mesh faces to a report file
     */
    public void report(FloatProcessor fovIP, String directory, String caseID, String extension) {
        PrintStream ps = null;
        String filename = directory + "RetinaSamples1990_" + caseID + "_" + extension;
        try {
            // If the file cannot be opened, a dialog is shown and nothing is written.
            ps = new PrintStream(filename);
            // Header: slice (left), a fixed value, origin, and rotation
            ps.printf("%s\n", "L");
            ps.printf("%6.3f\n", 11.45);
            ps.printf("%15.5f %15.5f\n", 0.0, 0.0); //origin (x,y) relative to fovea
            ps.printf("%15.5f %15.5f\n", 21.0, 180.0); //theta rotation azmuth and elevation in degrees
        } catch (Exception e) {
            new MessageDialog(null, "ERROR", "Could not write " + filename);
            return;
        }
        // Nodes: first field row index starting with 0, second field coord type 'R', third and fourth fields (rho, theta) polar coordinates,
        //    fifth field the sampled value (NaN where masked by vmIP)
        int nNodes = polarList.size();
        // Built in node order, the same order as the rows written below.
        CC_Point2D[] cartPairs = new CC_Point2D[nNodes];
        ps.printf("%5d\n", nNodes);
        for (int i = 0; i < nNodes; i++) {
            CC_Point2D p = polarList.get(i);
            double rho = p.getX();
            // The reported angle is the stored angle minus rotateBy, while the pixel position uses
            // the stored angle. For example, stored 45 with rotateBy 21 is written as 24.
            double theta = p.getY() - rotateBy;
            cartPairs[i] = polar2Cartesian(p);
            double x = cartPairs[i].getX();
            double y = cartPairs[i].getY();
            //  Extract pixel value at sampling rendered point
            int pixX = foveaX + (int) (pixelsPerRetinalDegree * x);
            int pixY = foveaY + (int) (pixelsPerRetinalDegree * y);
            double val = (double) fovIP.getPixelValue(pixX, pixY);

            if (null != vmIP) {
                // Masked nodes are still written, with NaN, so node indices stay contiguous for
                // the faces.
                if (vmIP.getPixelValue(pixX, pixY) >= 128.0) {
                    val = Double.NaN;
                }
            }
            ps.printf("%5d R %15.5f %15.5f %15.5f\n", i, rho, theta, val);
        }  // End of for
        // Triangulation is over Cartesian offsets in retinal degrees, not pixel positions.
        CC_DelaunayN2 delTri = new CC_DelaunayN2(cartPairs);
        // Faces (triangles): three node indices per face (origin 0)
        int nFaces = delTri.triangles.size();
        ps.printf("%5d\n", nFaces);
        for (int[] tri : delTri.triangles) {
            ps.printf("%5d %5d %5d\n", tri[0], tri[1], tri[2]);
        }
        ps.close();
    } // End of report()

    public Overlay getOverlay(Color color) {
        Overlay overlay = new Overlay();
        float strokeWidth = 2.0f;

        for (int i = 0; i < polarList.size(); i++) {
            CC_Point2D p = polarList.get(i);
            CC_Point2D cart = polar2Cartesian(p);
            // Positions are not truncated here as they are in report(), so markers can sit a
            // fraction of a pixel from the sampled pixel.
            double x = (double) foveaX + pixelsPerRetinalDegree * cart.getX();
            double y = (double) foveaY + pixelsPerRetinalDegree * cart.getY();
            double width = 3.0;
            double height = 3.0;
            Roi roi = new OvalRoi(x - width * 0.5, y - height * 0.5, width, height);
            roi.setStrokeWidth(strokeWidth);
            roi.setStrokeColor(color);
            overlay.add(roi);
        }

        return overlay;

    } // End of getOverlay()

    /**
     * Constructor for the class.
     */
    public RetinaSamplesGrid(int foveaX, int foveaY, double scaleX, double scaleY, int width, int angle, double FD, double rotateBy, ImageProcessor vmIP) {
        this.foveaX = foveaX;
        this.foveaY = foveaY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        // This is an exact double comparison that only logs. Neither scale is used to build the
        // grid.
        if (this.scaleX != this.scaleY) {
            IJ.log("RetinaSamplesGrid: WARNING x and y scales differ: call key operator!");
        }

        this.width = width;
        this.angle = angle;
        this.FD = FD;
        this.rotateBy = rotateBy;
        this.vmIP = vmIP;

        // initialize() reads width and angle, so it must run after they are assigned.
        initialize();

    } // End of constructor RetinaSamplesGrid()

    /**
     * Compute the pixel scales and generate the spiral sample grid.
     */
    private void initialize() {
        // For example, 768 px over 30 degrees gives 25.6 px per visual degree and about 17.78 px
        // per retinal degree. An angle of 0 makes both infinite.
        pixelsPerVisualDegree = (double) width / (double) angle;
        pixelsPerRetinalDegree = pixelsPerVisualDegree * mmPerRetinalDegree / mmPerVisualDegree;

        polarList = Spirals();
    } // End of initialize()

    /*
     * @return A list of polar pairs (in degrees) of spirals emanating from the origin
     */
    private ArrayList<CC_Point2D> Spirals() {
        // This local width is ring spacing in degrees and shadows the pixel width field.
        double width = dRho0; //0.05 degrees
        double rho = dRho0;
        double[] thetas = RetinaSamplesGrid.thetas.clone();

        ArrayList<CC_Point2D> spList = new ArrayList<CC_Point2D>();  // Polar points
        // The origin is always node 0, and each ring adds 8 more.
        spList.add(new CC_Point2D(0.0, 0.0)); //origin
        // Rings start at 0.05 and the spacing grows 3% per ring: 0.05, 0.1015, 0.1545 and so on.
        // The loop stops once rho exceeds 120.
        while (rho <= maxRho) {
            // All spiral segments with initial eccentricty of rho
            for (int i = 0; i < thetas.length; i++) {
                CC_Point2D p = new CC_Point2D(rho, thetas[i]);
                spList.add(p);
                // Each arm turns 10 degrees per ring, which makes the spiral. The modulo keeps
                // angles in [0, 360).
                thetas[i] = (thetas[i] + dTheta) % 360.0; // increase theta for the next sample on this spiral component
            }       //  End of for()

            // Increment width with rho (eccentricity)
            width *= 1.03;
            rho += width;  // rho for the next components
        }   // end of while
        return spList;
    } // End of Spirals()

    /**
     * Convert from polar coordinates with angle in degrees to Cartesian
     *
     * @param polar
     * @return the Cartesian equivalent
     */
    public CC_Point2D polar2Cartesian(CC_Point2D polar) {
        CC_Point2D cart;
        double rho, theta, x, y;
        rho = polar.getX();
        theta = 2.0 * Math.PI * polar.getY() / 360.0;  //theta in radians
        x = rho * Math.cos(theta);
        y = rho * Math.sin(theta);
        cart = new CC_Point2D(x, y);
        return cart;
    } // End of polar2Cartesian()

    /**
     * Convert from Cartesian coordinates to polar with angle in degrees
     *
     * @param cart
     * @return the polar equivalent
     */
    public CC_Point2D cartesian2Polar(CC_Point2D cart) {
        CC_Point2D polar;
        double rho, theta, x, y;
        x = cart.getX();
        y = cart.getY();
        // atan2 gives (-180, 180], so a Spirals angle of 270 comes back as -90.
        theta = 360.0 * Math.atan2(y, x) / (2.0 * Math.PI);  //theta in degrees
        rho = Math.sqrt(x * x + y * y);
        polar = new CC_Point2D(rho, theta);
        return polar;
    } // End of cartesian2Polar()
} // End of class RetinaSamplesGrid

//--------------------------------------- END OF CLASS RETINASAMPLESGRID ----------------------------------------------
