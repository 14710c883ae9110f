import java.util.ArrayList;

/**
 *
 * CC_DelaunayN2
 *
 * Delaunay triangulation of points in the plane, by Bowyer-Watson incremental insertion
 */
public class CC_DelaunayN2 {

    // The faces: three indices into the given points per face, counterclockwise
    public ArrayList<int[]> triangles;

    /**
     * Constructor for the class: triangulates the points.
     */
    public CC_DelaunayN2(CC_Point2D[] points) {
        int n = points.length;
        // Points n, n+1 and n+2 are the corners of a super-triangle far around all the others
        double[] px = new double[n + 3];
        double[] py = new double[n + 3];
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            px[i] = points[i].getX();
            py[i] = points[i].getY();
            minX = Math.min(minX, px[i]);
            minY = Math.min(minY, py[i]);
            maxX = Math.max(maxX, px[i]);
            maxY = Math.max(maxY, py[i]);
        }
        double span = Math.max(Math.max(maxX - minX, maxY - minY), 1.0);
        double midX = 0.5 * (minX + maxX);
        double midY = 0.5 * (minY + maxY);
        px[n] = midX - 1.0e5 * span;
        py[n] = midY - 1.0e5 * span;
        px[n + 1] = midX + 1.0e5 * span;
        py[n + 1] = midY - 1.0e5 * span;
        px[n + 2] = midX;
        py[n + 2] = midY + 1.0e5 * span;
        // Faces, each counterclockwise
        ArrayList<int[]> faces = new ArrayList<int[]>();
        faces.add(new int[]{n, n + 1, n + 2});
        for (int p = 0; p < n; p++) {
            // Remove every face whose circumcircle holds p, keeping the edges of the hole it leaves
            ArrayList<int[]> edges = new ArrayList<int[]>();
            for (int t = faces.size() - 1; t >= 0; t--) {
                int[] face = faces.get(t);
                if (!inCircumcircle(px, py, face, p)) continue;
                for (int k = 0; k < 3; k++) {
                    int a = face[k];
                    int b = face[(k + 1) % 3];
                    // An edge shared by two removed faces is inside the hole
                    boolean shared = false;
                    for (int e = 0; e < edges.size(); e++) {
                        if (edges.get(e)[0] == b && edges.get(e)[1] == a) {
                            edges.remove(e);
                            shared = true;
                            break;
                        }
                    }
                    if (!shared) edges.add(new int[]{a, b});
                }
                faces.set(t, faces.get(faces.size() - 1));
                faces.remove(faces.size() - 1);
            }
            // Join p to each edge of the hole
            for (int[] edge : edges) faces.add(new int[]{edge[0], edge[1], p});
        }   // End of for

        // Faces that touch the super-triangle are dropped
        triangles = new ArrayList<int[]>();
        for (int[] face : faces) {
            if (face[0] < n && face[1] < n && face[2] < n) triangles.add(face);
        }
    } // End of constructor CC_DelaunayN2()

    /*
     * @return Whether point p lies inside the circumcircle of the counterclockwise face. A point on
     * the circle, to rounding, is outside, so cocircular points keep the faces they have.
     */
    private static boolean inCircumcircle(double[] px, double[] py, int[] face, int p) {
        double ax = px[face[0]] - px[p], ay = py[face[0]] - py[p];
        double bx = px[face[1]] - px[p], by = py[face[1]] - py[p];
        double cx = px[face[2]] - px[p], cy = py[face[2]] - py[p];
        double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
        double det = a2 * (bx * cy - by * cx) + b2 * (cx * ay - cy * ax) + c2 * (ax * by - ay * bx);
        double magnitude = a2 * (Math.abs(bx * cy) + Math.abs(by * cx)) + b2 * (Math.abs(cx * ay) + Math.abs(cy * ax))
                + c2 * (Math.abs(ax * by) + Math.abs(ay * bx));
        return det > 1.0e-10 * magnitude;
    } // End of inCircumcircle()
} // End of class CC_DelaunayN2
