// The description of the OCT volume that a B-scan stack view is opened with.
package VOLXML;

public class VOLXML_2 {
} // End of class VOLXML_2
