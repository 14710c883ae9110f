import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * This a container class for a list of RetinaSamples1990 structures
 */
public class RetinaSamples1990Stack { 
    //---------------------------------------------------------------------
    //                Start of Properties
    //---------------------------------------------------------------------

    // The retina sample directory, ends in '/'
    private String directory = null;

    public String getDirectory() {
        return directory;
    }
    // Manifest filename
    private String manifest = null;

    public String getManifest() {
        return manifest;
    }
    // Manifest transformed to list of caseIDs
    private ArrayList<String> caseIDs = null;

    public ArrayList<String> getCaseIDs() {
        return caseIDs;
    }
    // Manifest transformed to list of modalities
    private ArrayList<String> modalities = null;

    public ArrayList<String> getModalities() {
        return modalities;
    }
    // Manifest transformed to list of paths, relative to directory
    private ArrayList<String> paths = null;
    // List of RetinaSample1990 structures
    private ArrayList<RetinaSamples1990> retinaSamples = null;

    public ArrayList<RetinaSamples1990> getRetinaSamples() {
        return retinaSamples;
    }

    /**
     * This is the constructor for a RetinaSamples1990Stack container class.
     *
     * Note that from the "manifest" filename, the containter class is populated.
     *
     * @param directory  - A string containing the directory in which all files specified in manifest are stored
     * @param manifest  - A string containing the manifest filename
     *
     */
    public RetinaSamples1990Stack(String directory, String manifest) throws FileNotFoundException {
        this.directory = directory;
        this.manifest = manifest;

        // The manifest path is built by plain concatenation, so directory must end with a
        // separator. A missing manifest throws FileNotFoundException.
        Scanner manifestScanner = new Scanner(new FileInputStream(new File(directory + manifest)));
        caseIDs = new ArrayList<String>();
        modalities = new ArrayList<String>();
        retinaSamples = new ArrayList<RetinaSamples1990>();
        // The lists keep manifest order. Blank and '#' lines are skipped before any field check.
        try {
            while (manifestScanner.hasNextLine()) {
                String line = manifestScanner.nextLine().trim();
                // Skip blank lines
                if (0 == line.length()) continue;
                // Skip comment lines
                if (line.startsWith("#")) continue;
                // Fields are split on runs of whitespace: 0 is the caseID, 1 the modality and 2 the
                // path relative to directory. Any further fields are ignored, and a path containing
                // whitespace would be split.
                String[] fields = line.split("\\s+");
                // A short line aborts the whole constructor, so no stack is built from a partly bad
                // manifest.
                if (fields.length < 3) throw new RuntimeException("RetinaSamples1990Stack: bad manifest line\n" + line);
                // Open file
                File f = new File(directory + fields[2]);
                // A listed file that cannot be opened throws FileNotFoundException out of the
                // constructor.
                FileInputStream fi = new FileInputStream(f);
                RetinaSamples1990 rs = new RetinaSamples1990(fi);
                // The three lists are appended together, so index i in each refers to the same
                // manifest line.
                retinaSamples.add(rs);
                modalities.add(fields[1]);
                caseIDs.add(fields[0]);
            } // End while
        } finally {
            manifestScanner.close();
        }

    } // End of constructor RetinaSamples1990Stack
}
