package MELMELIA;

/**
 * Notified by ImagePlusLRP when the mouse moves the LRP cursor with shift held.
 */
public interface LRPListener {
    void LRPCursorMoved(int x, int y);
} // End of LRPListener interface
