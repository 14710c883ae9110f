package MELMELIA;

/**
 * Notified by ImagePlusBScan.setXZ when the B-Scan cursor moves.
 */
public interface BScanListener {
    void BScanCursorMoved(int x, int z);
} // End of BScanListener interface
