import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 *
 * RetinaSamples1990
 *
 * One RetinaSamples1990 rendition, read from a file in the format that RetinaSamplesGrid.report() writes
 */
public class RetinaSamples1990 {

    // Header: the eye ('L'), a fixed value, origin (x,y) relative to fovea, rotation azimuth and elevation in degrees
    String eye;
    double fixedValue;
    CC_Point2D origin;
    CC_Point2D rotation;
    // Nodes in polar coordinates (rho, theta), and the value sampled at each (NaN where masked)
    ArrayList<CC_Point2D> polarList;
    double[] values;
    // Faces: three node indices per face (origin 0)
    ArrayList<int[]> triangles;

    /**
     * Constructor for the class: reads the header, mesh nodes and mesh faces.
     */
    public RetinaSamples1990(FileInputStream fi) {
        // The default locale, as report() writes with it
        Scanner scanner = new Scanner(fi);
        eye = scanner.next();
        fixedValue = scanner.nextDouble();
        origin = new CC_Point2D(scanner.nextDouble(), scanner.nextDouble());
        rotation = new CC_Point2D(scanner.nextDouble(), scanner.nextDouble());
        int nNodes = scanner.nextInt();
        polarList = new ArrayList<CC_Point2D>();
        values = new double[nNodes];
        for (int i = 0; i < nNodes; i++) {
            // The row index and the coordinate type 'R' are skipped
            scanner.nextInt();
            scanner.next();
            polarList.add(new CC_Point2D(scanner.nextDouble(), scanner.nextDouble()));
            values[i] = scanner.nextDouble();
        }
        int nFaces = scanner.nextInt();
        triangles = new ArrayList<int[]>();
        for (int i = 0; i < nFaces; i++) {
            triangles.add(new int[]{scanner.nextInt(), scanner.nextInt(), scanner.nextInt()});
        }
        scanner.close();
    } // End of constructor RetinaSamples1990()
} // End of class RetinaSamples1990
