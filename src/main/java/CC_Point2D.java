import java.awt.geom.Point2D;

/**
 *
 * CC_Point2D
 *
 * A pair of doubles: Cartesian (x, y), or polar (rho, theta in degrees) as RetinaSamplesGrid keeps them
 */
public class CC_Point2D extends Point2D.Double {

    public CC_Point2D(double x, double y) {
        super(x, y);
    } // End of constructor CC_Point2D()
} // End of class CC_Point2D
