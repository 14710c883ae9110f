/*
 * Triangulates the retina grid's nodes in Cartesian form and checks the faces: their count against
 * the convex hull, every node used, no node strictly inside any circumcircle, and face areas that
 * sum to the hull's area.
 */
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class CC_DelaunayN2Test {

    /**
     * Twice the signed area of triangle o, a, b, positive when a to b turns counterclockwise about
     * o.
     */
    private static double cross(CC_Point2D o, CC_Point2D a, CC_Point2D b) {
        return (a.getX() - o.getX()) * (b.getY() - o.getY()) - (a.getY() - o.getY()) * (b.getX() - o.getX());
    }

    @Test
    public void triangulatesTheGridsNodes() {
        RetinaSamplesGrid grid = new RetinaSamplesGrid(384, 384, 1.0, 1.0, 768, 30, 0.0, 0.0, null);
        int n = grid.polarList.size();
        CC_Point2D[] points = new CC_Point2D[n];
        for (int i = 0; i < n; i++) points[i] = grid.polar2Cartesian(grid.polarList.get(i));
        ArrayList<int[]> faces = new CC_DelaunayN2(points).triangles;

        // The convex hull, by monotone chain: its vertex count and area
        CC_Point2D[] sorted = points.clone();
        Arrays.sort(sorted, (a, b) -> a.getX() != b.getX() ? Double.compare(a.getX(), b.getX()) : Double.compare(a.getY(), b.getY()));
        CC_Point2D[] hull = new CC_Point2D[2 * n];
        int h = 0;
        // The lower chain runs left to right, then the upper chain right to left. A point that
        // makes no left turn (cross of 0 or less) is popped, and h-- drops each chain's last
        // point, which starts the other chain.
        for (int pass = 0; pass < 2; pass++) {
            int start = h;
            for (int i = 0; i < n; i++) {
                CC_Point2D p = sorted[pass == 0 ? i : n - 1 - i];
                while (h >= start + 2 && cross(hull[h - 2], hull[h - 1], p) <= 0) h--;
                hull[h++] = p;
            }
            h--;
        }
        double hullArea = 0.0;
        for (int i = 0; i < h; i++) hullArea += cross(points[0], hull[i], hull[(i + 1) % h]) / 2.0;

        // A triangulation of n points with h hull vertices has 2n − 2 − h faces; with n = 1161,
        // 2296 faces means h = 24.
        assertEquals(2 * n - 2 - h, faces.size());
        assertEquals(2296, faces.size());
        boolean[] used = new boolean[n];
        double area = 0.0;
        for (int[] f : faces) {
            CC_Point2D a = points[f[0]], b = points[f[1]], c = points[f[2]];
            for (int k : f) used[k] = true;
            area += Math.abs(cross(a, b, c)) / 2.0;
            // No node strictly inside the face's circumcircle
            double d = 2.0 * cross(a, b, c);
            // With d twice the signed area, ux and uy are the circumcentre's offset from a. The
            // face's own vertices lie at distance r and pass the 1e-6 slack.
            double b2 = b.distanceSq(a), c2 = c.distanceSq(a);
            double ux = ((c.getY() - a.getY()) * b2 - (b.getY() - a.getY()) * c2) / d;
            double uy = ((b.getX() - a.getX()) * c2 - (c.getX() - a.getX()) * b2) / d;
            CC_Point2D centre = new CC_Point2D(a.getX() + ux, a.getY() + uy);
            double r = centre.distance(a);
            for (CC_Point2D p : points) assertTrue(centre.distance(p) > r * (1.0 - 1e-6));
        }
        for (boolean u : used) assertTrue(u);
        assertEquals(hullArea, area, hullArea * 1e-9);
    }
}
