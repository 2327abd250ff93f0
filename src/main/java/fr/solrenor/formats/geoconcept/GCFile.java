/*
 * Reads and writes GeoConcept text files through one RandomAccessFile per instance, with classes
 * keyed as "type/subtype". Reading takes three passes, each starting again at byte 0:
 * readGCFileProperties() parses the //$ header keys into fields, readGCFileFeatureSchemas() turns
 * each //$FIELDS line into a FeatureSchema with Geometry at index 0 and records the class kind,
 * and indexes() stores the byte offset of every object line per class. getFeature() then seeks to
 * one offset, splits that line and passes its last field to GCGeometryReader. Writing must go
 * header, then one //$FIELDS line per class, then the features, and always uses tabs and
 * GCGeometryWriter. Static state (template path, layer set, layer iterator) links getLayers(),
 * resetIterator() and read() across instances, so they must be called in that order.
 */
package fr.solrenor.formats.geoconcept;

import com.vividsolutions.jts.geom.CoordinateFilter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jump.feature.AttributeType;
import com.vividsolutions.jump.feature.BasicFeature;
import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.feature.FeatureDataset;
import com.vividsolutions.jump.feature.FeatureSchema;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/** <p>GCFile is the representation of a GeoConcept File. The class is used to
 * manage the GeoConcept File as a whole (reading its header, etc.). The header
 * properties are kept in the GCFile and not in the Features.
 * 
 * <p>The header, the feature schemas and the index of the features are read
 * by separate methods (see getGCFile()). The index gives a fast access to the
 * features later. This parsing doesn't look at the number format, so it is
 * perhaps possible to have an error later... . Only one GcFile object is
 * needed for each file.
 * 
 * <p>Following the GeoConcept documentation the geometry for Point, Line or
 * Polygon is given in the last field of the attribute, so it will be the
 * last token. This class deals with the conversion between FeatureSchemas and
 * Features and text lines beginning with //$FIELDS and lines like the classical:  
 * 79789	HDR	SPOT	HVC	<Coordinates>
 */
public class GCFile {


    /**
     * Written files use the platform's line separator.
     */
    static String lineSeparator = System.getProperty("line.separator");

    
    /**
     * Shared by all instances, so level changes from setLogLevel() affect every open file.
     */
    private static final Logger log = Logger.getLogger("drivers.gc.GCFile");
    /**
     * Set by setLogFile() and null until then, so every use checks it first. close() closes it and
     * removes it from the shared logger.
     */
    private FileHandler logFileHandler=null;

    //GC file format tokens
    //Header
    private static final String[] delimiters = new String[] {"\t", "\"tab\"", ";", ":"};
    /**
     * The values of the //$QUOTED-TEXT key, with their quotes, as they appear in a header line.
     */
    private static final String[] quoted_texts = new String[] {"\"yes\"", "\"no\""};
    private static final String[] charsets = new String[] {"ANSI", "DOS", "MAC"};
    private static final String[] units = new String[] {"Distance:A", "Distance:nm", "Distance:\u00b5m", "Distance:mm", "Distance:cm",
    "Distance:m", "Distance:dm", "Distance:dam", "Distance:km", "Distance:in", "Distance:yds", "Distance:ft",
    "Distance:ml", "Distance:nmi", "Distance:ken", "Distance:shaku", "Distance:sun", "Angle:deg", "Angle:deg.min",
    "Angle:rad", "Angle:gr"};
    /**
     * The values of the //$FORMAT key, in both numeric and word form. readGCFileProperties()
     * parses the value as an int, so a word form there throws.
     */
    private static final String[] formats = new String[] {"1", "relative", "2", "absolute"};
    //Objects
    private static final String[] dims = new String[] {"//$3DOBJECTMONO", "//$3DOBJECT"};
    
    /**
     * Kept so that indexes() can open its own read-only handle on the same file.
     */
    private final File file;
    /**
     * The one handle shared by every read and write of this instance. Each read pass seeks back to
     * 0 first, and getFeature() seeks to a stored offset.
     */
    private final RandomAccessFile raf;
    /**
     * The read methods switch the log file to this formatter, which writes only the message and a
     * newline.
     */
    private final Formatter onlyMessage = new Formatter() {
        public String format(LogRecord record) {
            return record.getMessage()+"\n";
        }
    };
    private final Formatter simpleFormatter = new SimpleFormatter();
    /**
     * Taken once in the constructor. Every progress value divides the current file pointer by it,
     * so a file that grows after opening is measured against its old length.
     */
    private long fileLength = 0;
    /**
     * Progress from 0 to 100, updated as each read pass advances through the file.
     */
    private int percent=0;
    /**
     * Incremented once for each object line that indexes() records.
     */
    private int nbFeatures = 0; // will be updated by indexes()
    
    // Header
    String version = "5.0";
    String delimiter = "\t";
    boolean quoted = false;
    String charset = "ANSI";
    String unit = "Distance:m";
    int format = 1;
    String syscoord = "{Type:1}";

    // additional properties
    PrecisionModel pm;


    /**
     * Values are Integer kinds parsed from Kind=. getFeature(), getKind() and
     * createFilteredGCFile() unbox them, so a class with objects but no //$FIELDS line gives a
     * NullPointerException there.
     */
    Map classKinds = new Hashtable();// identifiants des classes (type - sous-types) associes aux types de geometrie
    Map featureSchemas = new Hashtable();	// FeatureSchema's associes a chaque classe
    /**
     * Uses the same "type/subtype" keys; each List holds Long byte offsets in file order.
     */
    Map indexes = new Hashtable();// (List of Long) offset pour les features associes a chaque identifiant de classe

    // Shared by the reads of the driver: the template (.gct) whose //$FIELDS lines give the
    // classes, the layers ("type/subtype") of the file listed last, and the next one to read.
    private static String gctFile = null;
    /**
     * getLayers() replaces this set; it does not add to it.
     */
    private static Set layers = new TreeSet();
    /**
     * Built on the initial empty set. getLayers() replaces the set but not this iterator, so
     * resetIterator() must run before read() can see the new layers.
     */
    private static Iterator layerIterator = layers.iterator();


	/** This constructor creates a new GCFile object using the File created in
	 * getGCFile() which has let the user select a file to read.
     * 
     * @param file          The file to open in the constructor
     * @param precision     The precision in decimals
     * @throws IOException  Thrown if an error occurs while opening file
     */
    public GCFile(File file, int precision) throws IOException {
        this.file = file;
        // File.length() gives 0 for a file that does not exist yet.
        fileLength = file.length();
        // The scale is 10 to the power precision; precision 2 gives a scale of 100, i.e.
        // coordinates rounded to 0.01.
        pm = new PrecisionModel(Math.pow(10, precision));
        try {
            // Read-write mode creates the file if it does not exist, so the same handle serves for
            // reading and writing. A read-only file is opened read-only.
            raf = new RandomAccessFile(file, file.exists() && !file.canWrite() ? "r" : "rw");
        } catch(IOException ioe) {
            throw ioe;
        }
        // The level is set on the shared logger, so every new GCFile puts it back to INFO and
        // undoes a level set earlier through setLogLevel().
        log.setLevel(Level.INFO);
        log.info("Ouverture du fichier "+file.toString());
    }


    /** Opens the file at the URL's path, with a precision of 2 decimals.
     */
    public GCFile(URL url) throws IOException {
        // URL.getPath() returns the path undecoded, so escapes such as %20 stay in the file name.
        this(new File(url.getPath()), 2);
    }


	protected void finalize() throws Throwable {
		// Releases the file handle if close() was never called.
		if(raf!=null) {raf.close();}
	}


    /** main() is only used to ask the user to select a file to open. It is not
    *  used in normal mode, but can be used to test some properties of the class.
    */
    public static void main(String args[]) {
        File file = null;
        JFileChooser jfc = new JFileChooser();
        int r = jfc.showOpenDialog(new JFrame());
        if (r==JFileChooser.APPROVE_OPTION) {
            file = jfc.getSelectedFile();
        } else {
            return;
        }
        if(!file.exists()) {
            System.out.println(file+" n'existe pas");
            return;
        }
        try {
            // Only opens the file. No header, schema or feature is read.
            new GCFile(file, 2);
        } catch (IOException ioe){
            ioe.printStackTrace();
        }
    }


    /** This method is used to read a GeoConcept File which has been selected
    *  by a user with a JFileChooser created in this method.
    *
    *  Then, it reads and parse the entire file. This operation may take a long
    *  time. The time depends on the number of features and the format.
    *  @return The GCFile object, or null if no existing file was chosen
    */
    public static GCFile getGCFile()  {
        File file = null;
        GCFile gcf = null;
        JFileChooser jfc = new JFileChooser();
        int r = jfc.showOpenDialog(new JFrame());
        if (r==JFileChooser.APPROVE_OPTION) {
            file = jfc.getSelectedFile();
        } else {
            return null;
        }
        // Returning here, before the constructor runs, keeps its read-write mode from creating the
        // missing file.
        if(!file.exists()) {
            System.out.println(file+" n'existe pas");
            return null;
        }
        try {
            gcf = new GCFile(file, 2);
            // Properties must be read first so the delimiter is known before indexes() tokenizes
            // object lines. getFeature() needs both the schemas and the index.
            gcf.readGCFileProperties(); // Read properties from the header.
            gcf.readGCFileFeatureSchemas(); // Read featureschemas to know where to begin and end when creating
                                            // a new Feature
            gcf.indexes(); // Map the index of each feature to its class.
        } catch (IOException ioe){
            // The method declares no checked exception, so IOException is wrapped.
            throw new UncheckedIOException(ioe);
        }
        return gcf;
    }


    /** Reads the header, the class definitions of the template set with setGCTFile(), if any,
     * then those of the file itself, and indexes the features. The features are built with the
     * file's precision model, not the factory's.
     */
    public void readAll(GeometryFactory factory) throws IOException {
        readGCFileProperties();
        // The template's //$FIELDS lines are read first. The file's own lines, read next, replace
        // any class that both define, because Map.put overwrites.
        if (gctFile != null && new File(gctFile).isFile()) {
            // Only the template's schemas and kinds are used, so its precision of 2 has no effect
            // on the features read.
            GCFile gct = new GCFile(new File(gctFile), 2);
            gct.readGCFileFeatureSchemas();
            gct.close();
            featureSchemas.putAll(gct.featureSchemas);
            classKinds.putAll(gct.classKinds);
        }
        readGCFileFeatureSchemas();
        indexes();
    }


    /** Reads the next layer listed by getLayers(), after readAll(): all the features of
     * that class, in a FeatureCollection with the class's schema.
     */
    public FeatureCollection read(GeometryFactory factory) throws Exception {
        // Takes the next class in sorted order. Once every layer has been read, next() throws
        // NoSuchElementException.
        String classe = (String)layerIterator.next();
        FeatureCollection fc = new FeatureDataset(getFeatureSchema(classe));
        List liste = (List)indexes.get(classe);
        // Each index in the class list is one getFeature() call, which seeks to the stored offset.
        // Features therefore come in file order within the class.
        for(int i=0; i<liste.size(); i++) fc.add(getFeature(classe, i));
        return fc;
    }


    /** Sets the template (.gct file) whose class definitions the next reads use.
     */
    public static void setGCTFile(String path) {
        // Static, so every later readAll() on any instance uses this template.
        gctFile = path;
    }


    /** Lists the classes ("type/subtype") that have features in the file, sorted; they are
     * the layers that read() gives in turn after resetIterator().
     */
    public static Set getLayers(File file) {
        try {
            // A separate instance is used and closed here, so the caller's file handle is not
            // moved.
            GCFile gcf = new GCFile(file, 2);
            // The header is read first so that indexes() splits object lines with the file's
            // declared delimiter.
            gcf.readGCFileProperties();
            // The index keys are exactly the classes that have at least one object. A class
            // defined only in //$FIELDS does not become a layer.
            layers = new TreeSet(gcf.indexes().keySet());
            gcf.close();
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
        return layers;
    }


    /** Makes read() start again from the first layer listed by getLayers().
     */
    public static void resetIterator() {
        // Must follow getLayers(); otherwise the iterator still walks the set it was created on.
        layerIterator = layers.iterator();
    }


    /** This method is used to close the file.
     */
    public void close() {
        try{
            raf.close();
            // The log handler is closed on both paths, even when closing the file fails.
            if(logFileHandler!=null)logFileHandler.close();
        }catch(IOException ioe){
        	log.warning("Impossible de fermer le fichier");
            if(logFileHandler!=null)logFileHandler.close();
        	ioe.printStackTrace();
        }
        // Runs whether or not closing the file failed.
        log.removeHandler(logFileHandler);
    }
    
    
    /** This method is used to empty the file.
     */
    public void clear() {
        try{
            // Truncating also moves the file pointer to 0.
            raf.setLength(0);
        }catch(IOException ioe){
            // A failure is only logged, so the caller cannot tell that the file was not emptied.
            log.warning("Impossible de vider le fichier");
            ioe.printStackTrace();
        }
    }

    
    public void setLogFile(String logFileName, Level level) throws IOException{
        try {
            // The handler is added to the static logger, so it receives messages from every
            // GCFile instance. The previous one, if any, is closed and removed first.
            if(logFileHandler!=null) {
                logFileHandler.close();
                log.removeHandler(logFileHandler);
            }
            // FileHandler treats the name as a pattern, so sequences starting with % are expanded.
            logFileHandler = new FileHandler(logFileName);
            logFileHandler.setFormatter(simpleFormatter);
            // This level filters only the handler. A message must also pass the logger's level,
            // which the constructor sets to INFO, so FINE and finer messages reach the file only
            // after setLogLevel() lowers it.
            logFileHandler.setLevel(level);
            log.addHandler(logFileHandler);
        } catch (IOException ioe) {
            throw ioe;
        }
    }


// Get Properties from file header

    public void readGCFileProperties() throws IOException, FileNotFoundException {
        // Switches log file output to bare messages while parsing.
        if(logFileHandler!=null)logFileHandler.setFormatter(onlyMessage);
        // Each key's value is the second space-separated word of its line.
        String line;
        String[] versionP, delimiterP, quotedP, charsetP, unitP, formatP, syscoordP;
        try{
            // Each pass starts from byte 0, whatever position an earlier read or write left on the
            // shared handle.
            raf.seek(0);
            // RandomAccessFile.readLine maps each byte to one char and accepts \n, \r or \r\n as
            // line ends.
            while(null != (line = raf.readLine())) {
                // The pointer is multiplied before dividing, in long arithmetic. For example, 512
                // bytes read of 2048 gives 25.
                percent = (int)( (raf.getFilePointer()*100) / fileLength );
                if(line.startsWith("//$VERSION") ) {
                    // Splitting on single spaces means two spaces after the key leave an empty
                    // value in position 1.
                    versionP = line.split(" ");
                    // A key with no value keeps the default, and scanning goes on to the next
                    // line.
                    if(versionP.length>1) {
                        version = versionP[1];
                        log.fine("   - Version GeoConcept = "+versionP[1]);
                    }
                }
                else if(line.startsWith("//$DELIMITER") ) {
                    delimiterP = line.split(" ");
                    if(delimiterP.length>1) {
                        // The keyword "tab" in quotes means a tab character; any other value is
                        // used literally as the delimiter.
                        if( delimiterP[1].equals("\"tab\"") ) {
                            delimiter = "\t";
                        } else {
                            delimiter = delimiterP[1];
                        }
                        // Logs the first byte of the delimiter in hex; a tab shows as 0x9.
                        log.fine("   - D\u00e9limiteur = "+delimiter+" (0x"+Integer.toHexString(delimiter.getBytes()[0])+")");
                    }
                }
                else if(line.startsWith("//$QUOTED-TEXT") ) {
                    quotedP = line.split(" ");
                    if(quotedP.length>1) {
                        // Quoting is enabled only for "yes" with its quotes (any case); every
                        // other value gives false.
                        quoted = quotedP[1].equalsIgnoreCase("\"yes\"");
                        log.fine("   - Texte entre guillemets = "+quotedP[1]);
                    }
                }
                else if(line.startsWith("//$CHARSET") ) {
                    charsetP = line.split(" ");
                    if(charsetP.length>1) {
                        // Only stored and written back by writeHeader(). Reading does not decode
                        // by it, since readLine() maps each byte to one char.
                        charset = charsetP[1];
                        log.fine("   - Jeu de caract\u00e8res = "+charset);
                    }
                }
                else if(line.startsWith("//$UNIT") ) {
                    unitP = line.split(" ");
                    if(unitP.length>1) {
                        // Stored only. writeHeader() always writes Distance:m, whatever this
                        // holds.
                        unit = unitP[1];
                        log.fine("   - Unit\u00e9 = "+unit);
                    }
                }
                else if(line.startsWith("//$FORMAT") ) {
                    formatP = line.split(" ");
                    if(formatP.length>1) {
                        // A non-numeric value throws NumberFormatException, which is not caught
                        // here.
                        format = Integer.parseInt(formatP[1]);
                        log.fine("   Format = "+formatP[1]);
                    }
                }
                else if(line.startsWith("//$SYSCOORD") ) {
                    syscoordP = line.split(" ");
                    // Without a value, //$SYSCOORD does not end the scan, and the loop goes on to
                    // the next line.
                    if(syscoordP.length>1) {
                        syscoord = syscoordP[1];
                        log.fine("   - Syst\u00e8me de coordonn\u00e9es = "+syscoord);
                        // The header is taken to end at //$SYSCOORD; later lines are not read
                        // here.
                        return;
                    }
                }
                else {
                	// Any line that is not one of the keys above ends the header scan, so the
                	// header keys must come first in the file.
                	return;
                }
            }
        } catch(FileNotFoundException fnfe) {
            throw fnfe;
        } catch(IOException ioe) {
            throw ioe;
        }
    }

    
    public File getFile(){
        return file;
    }
    public void setLogLevel(Level level){
        log.setLevel(level);
    }
    public PrecisionModel getPrecisionModel(){
        return pm;
    }

    public String getVersion(){ return version; }
    public void setVersion(String version) { this.version = version; }
    public String getDelimiter(){ return delimiter; }
    public void setDelimiter(String delimiter) { this.delimiter = delimiter; }
    public boolean isQuoted(){ return quoted; }
    public void setQuoted(boolean quoted) { this.quoted = quoted; }
    public String getCharset(){ return charset; }
    public void setCharset(String charset) { this.charset = charset; }
    public String getUnit(){ return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public int getFormat(){ return format; }
    public void setFormat(int format) { this.format = format; }
    public String getSyscoord(){ return syscoord; }
    public void setSyscoord(String syscoord) { this.syscoord = syscoord; }


    public int getFeatureNumber(){ return nbFeatures; }

    public Map readGCFileFeatureSchemas() throws IOException, FileNotFoundException {
        if(logFileHandler!=null)logFileHandler.setFormatter(onlyMessage);
        String line;
        try{
            // Starts at byte 0, so the header lines before the //$FIELDS lines are passed over by
            // the "//" branch below.
            raf.seek(0);
            while(null != (line = raf.readLine())) {
                percent = (int)( (raf.getFilePointer()*100) / fileLength );
                if( line.startsWith("//$FIELDS") ) { // Read one header of one class
                    FeatureSchema schema = new FeatureSchema();
                    // Geometry is always attribute 0, which is why the attribute loops elsewhere
                    // start at 1.
                    schema.addAttribute("Geometry", AttributeType.GEOMETRY);
                    // This drops "//$FIELDS" (9 characters) and the following space.
                    line = line.substring(10);
                    // The parts must come in the order Class, Subclass, Kind, Fields, as
                    // writeFeatureSchema() writes them. Each value is the text after the first
                    // '='.
                    String[] tokens = line.split("; ");
                    //first token
                    String type = tokens[0].split("=")[1];
                    //second token
                    String sousType = tokens[1].split("=")[1];
                    // The key is "type/subtype", and it is split back on '/', so a type or subtype
                    // must not contain '/' to give two parts.
                    String classe = type+"/"+sousType;
                    // For example, "//$FIELDS Class=HDR; Subclass=SPOT; Kind=1;
                    // Fields=Private#Identifier<TAB>Private#Class<TAB>Name" gives class
                    // "HDR/SPOT", kind 1, and the attributes Geometry and Name.
                    log.fine("Classe (type / sous-type ) = "+classe);
                    //third token
                    String kind = tokens[2].split("=")[1];
                    // A Kind value that is not an integer makes new Integer() throw
                    // NumberFormatException, which passes out of this method.
                    classKinds.put(classe, new Integer(kind));
                    //fourth token
                    String fields[] = tokens[3].split("=")[1].split("\t");
                    // Field names are split on tabs whatever //$DELIMITER says, matching the
                    // tab-separated list that writeFeatureSchema() writes.
                    for(int i=0;i<fields.length;i++) {
                        //We ommit the feature schema attributes, they are managed by default in the features
                        if( !fields[i].equals("Private#Identifier") &&
                            !fields[i].equals("Private#Class") &&
                            !fields[i].equals("Private#Subclass") &&
                            !fields[i].equals("Private#X") &&
                            !fields[i].equals("Private#Y") &&
                            !fields[i].equals("Private#XP") &&
                            !fields[i].equals("Private#YP") &&
                            !fields[i].equals("Private#Graphics") ) {
                            // Kept fields become STRING attributes in file order, so attribute 1
                            // is the first field that is not private. getFeature() relies on this
                            // order.
                            schema.addAttribute(fields[i], AttributeType.STRING);
                            log.finer("    - "+fields[i]);
                        }
                    }
                    // A later //$FIELDS line for the same class replaces the earlier schema.
                    featureSchemas.put(classe, schema);
                }
				else if( line.startsWith("//") ) {
					//OK, continue parsing...
				}
                else { //Line doesn't begin with "//", so Feature Schema definition should be finished
                    // The first line that does not start with "//" ends the scan, so every
                    // //$FIELDS line must come before the first object line.
                    break;
                }
            }
        } catch(FileNotFoundException fnfe) {
            throw fnfe;
        } catch(IOException ioe) {
            throw ioe;
        }
        return featureSchemas;
    }


    /**
     * Returns the map itself, not a copy, so changes made by the caller affect later reads and
     * writes.
     */
    public Map getFeatureSchemas(){
        return featureSchemas;
    }


    /** is just a wrapper for Map.get(Object key) method just hidding the fact
     * the Map containing the data is a private property of the class.
     * @param type_subtype Key value of the map (class "type/subtype").
     * @return The FeatureSchema stored in the map, null if not exists.
     */
    public FeatureSchema getFeatureSchema(String type_subtype){
        // The key must match exactly, including the '/' between type and subtype.
        return (FeatureSchema)(featureSchemas.get(type_subtype));
    }


    /** is just a wrapper for Map.put() method just hiding the fact
     *  the Map containing the data is a private property of the class.
     */
    public Object setFeatureSchema(String type_subtype, FeatureSchema schema){
    	// Returns the schema previously stored for that class, or null.
    	return featureSchemas.put(type_subtype, schema);
    }
    
    

    /** Index all features using the class identifier.
     */
    public Map indexes() throws IOException, FileNotFoundException {
        if(logFileHandler!=null)logFileHandler.setFormatter(onlyMessage);
        // A local handle that hides the field, so indexing does not move the shared handle's
        // position.
        RandomAccessFile raf = null;
        long offset;
        String line;
        try{
            // This is a second, read-only handle. Its byte offsets are used later with the shared
            // read-write handle in getFeature().
            raf = new RandomAccessFile(file, "r");
            // The offset is the start of the line just read. For an object preceded by a dimension
            // marker, it points at the marker line, so getFeature() re-reads the marker to learn
            // the dimension.
            offset = 0;
            raf.seek(offset);
            while(null != (line = raf.readLine())) {
                // Progress here follows the local handle, not the shared one.
                percent = (int)( (raf.getFilePointer()*100) / fileLength );
                if( line.startsWith("//") ) {
                    // "//$3DOBJECTMONO" also starts with "//$3DOBJECT", so 2.5D markers are
                    // handled by this branch too. Other "//" lines are skipped.
                    if(line.startsWith("//$3DOBJECT") || line.startsWith("//$2DOBJECT")) {
                        // This consumes the object line that follows the marker, so the next loop
                        // pass does not index it a second time. The offset recorded is still the
                        // one of the marker.
                        StringTokenizer st = new StringTokenizer(raf.readLine(),delimiter);
                        String type, subtype, classe;
                        // The first token, the identifier, is skipped; the class is made from the
                        // next two tokens.
                        st.nextToken();
                        type = st.nextToken();
                        subtype = st.nextToken();
                        classe = type+"/"+subtype;
                        List liste = (List)indexes.get(classe);
                        if(liste==null) {
                            liste = new ArrayList();
                            indexes.put(classe, liste);
                        }
                        // Offsets are appended in file order, so the index argument of
                        // getFeature() is the 0-based position of an object among the objects of
                        // its class.
                        liste.add(new Long(offset));
                        nbFeatures++;
                    }
                }
                else {
                    // StringTokenizer treats each character of the delimiter as a separator and
                    // merges consecutive separators, so empty fields are skipped when finding the
                    // class.
                    StringTokenizer st = new StringTokenizer(line,delimiter);
                    String type, subtype, classe;
                    // A line with fewer than three fields, including an empty line, makes
                    // nextToken() throw NoSuchElementException, which is not caught here.
                    st.nextToken();
                    type = st.nextToken();
                    subtype = st.nextToken();
                    classe = type+"/"+subtype;
                    List liste = (List)indexes.get(classe);
                    if(liste==null) {
                        liste = new ArrayList();
                        indexes.put(classe, liste);
                    }
                    // Each object line is appended to the list for its class, in the order it
                    // appears in the file.
                    liste.add(new Long(offset));
                    nbFeatures++;
                }
                // Read after the line is consumed, so this is the start of the next line.
                offset = raf.getFilePointer();
            }
        } catch(FileNotFoundException fnfe) {
            throw fnfe;
        } catch(IOException ioe) {
            throw ioe;
        } finally {
            // The local handle is closed on every path, including a failure.
            if(raf!=null) raf.close();
        }
        return indexes;
    }


    /** Retrieve one feature from the GeoFile and returns it as a Feature.
     *  @param featureClass Contains the type/subtype string of the class  (type and subtype separated by '/').
     *  @param index The internal Feature index in the File.
     *  @return A Feature with its attributes and its geometry.
     */
    public Feature getFeature(String featureClass, int index) throws Exception {
        if(logFileHandler!=null)logFileHandler.setFormatter(onlyMessage);
        Feature feature = null;
        String classe;
        List liste;

        //look for the index of the feature
        liste = (List)indexes.get(featureClass);
        long address = ((Long)(liste.get(index))).longValue();
        // The default is 2, used when no dimension marker precedes the object line.
        float dimObjet = 2; //will be updated after

        // This moves the shared handle's position, so a write that follows continues from here,
        // not from the end of the file.
        raf.seek(address);
        //read line
        String line = raf.readLine();
        // We can have 2D, 2.5D, 3D geometries.
        // The object line may be preceded by a line giving the object dimension.
        // If this line is : "//$3DOBJECTMONO", the object is 2.5D
        // If this line is : "//$3DOBJECT", the object is 3D
        // If this line is : "//$2DOBJECT", the object is 2D
        // If there is no line, the geometry is 2D
        if(line.equals("//$2DOBJECT")) line = raf.readLine();
        else if(line.equals("//$3DOBJECT")) {dimObjet = 3; line = raf.readLine();}
        else if(line.equals("//$3DOBJECTMONO")) {dimObjet = 2.5f; line = raf.readLine();}
        //Parse line
        String[] tokens = line.split(delimiter,4);
        // tokens comes from a split limited to 4 parts, and only its class fields 1 and 2 are
        // used. split() reads the delimiter as a regular expression; for tab, ';' or ':' that
        // matches the character itself.
        classe = tokens[1]+"/"+tokens[2];
        FeatureSchema schema = (FeatureSchema)(featureSchemas.get(classe));
        feature = new BasicFeature(schema);
        // The class kind tells the geometry reader whether to expect a point, line or polygon.
        int kind = ((Integer)classKinds.get(classe)).intValue();
        //split the line into identifier, class, subclass and attributes, so the rest of the line can be managed by the geometryReader
        tokens = line.split(delimiter, schema.getAttributeCount()+3);
        // For example, a schema of Geometry plus two attributes has a count of 3, so the limit is
        // 6: tokens 0 to 2 are id, class and subclass, 3 and 4 are the attributes, and token 5
        // keeps the rest of the line, delimiters included, as the geometry text.
        for(int i=1;i<schema.getAttributeCount();i++) {
            // Attribute 0 is the Geometry, so attribute i sits at token i+2. Attribute 1, for
            // example, is token 3.
            feature.setAttribute(i, tokens[i+2]);
        }
        //geometry in last token
        try {
            // The delimiter's first character is passed so the reader can split the coordinates
            // inside the geometry text.
            Geometry geom = GCGeometryReader.getGeometry(
                                                        tokens[tokens.length-1],
                                                        kind,
                                                        dimObjet,
                                                        delimiter.charAt(0),
                                                        quoted,
                                                        format,
                                                        pm,
                                                        0 );
            // The geometry is set after the attributes, at index 0 of the schema.
            feature.setGeometry(geom);
        } catch(Exception e) {
            // The original exception is replaced; only the geometry text is kept in the message.
            throw new Exception("Error while parsing geometry : "+tokens[tokens.length-1]);
        }
        // These lines are written only when the logger level allows FINEST.
        log.finest(feature.getID()+" "+classe);
        log.finest("   - "+feature.getGeometry());
        for(int i=1;i<schema.getAttributeCount();i++) log.finest("   - "+schema.getAttributeName(i)+"="+feature.getAttribute(i));

        // Progress is updated from the position after the object line.
        percent = (int)( (raf.getFilePointer()*100) / fileLength );
        return feature;
    }


// Writing a new GeoFile

    /** writes the header of the GeoConcept file.
     * You must write a header before writing any feature with the method writeFeature()
     */
    public void writeHeader() throws IOException {
        // The writes go to the current position of the handle, so the handle must be empty or at
        // its start; write() and createFilteredGCFile() call clear() first.
        try{
            // The header always declares tab delimiter, no quoting, meters and format 1, whatever
            // the fields hold. This matches the '\t', false, 1 passed to the writer in
            // writeFeature(). writeBytes keeps only the low byte of each char.
            raf.writeBytes("//$VERSION "+version+lineSeparator);
            raf.writeBytes("//$DELIMITER \"tab\""+lineSeparator);
            raf.writeBytes("//$QUOTED-TEXT \"no\""+lineSeparator);
            raf.writeBytes("//$CHARSET "+charset+lineSeparator);
            raf.writeBytes("//$UNIT Distance:m"+lineSeparator);
            raf.writeBytes("//$FORMAT 1"+lineSeparator);
            raf.writeBytes("//$SYSCOORD "+syscoord+lineSeparator);
        }catch(IOException ioe) {
            // The new exception replaces the original, and its cause is not kept.
            log.warning("Erreur lors de l'\u00e9criture de l'en-t\u00eate");
            throw new IOException("Erreur lors de l'\u00e9criture de l'en-t\u00eate");
        }
    }


    /** write a FeatureSchema for the class given as arguments.
     * You must write the FeatureSchema before writing the feature of this class.
     */
    public void writeFeatureSchema(String type, String subtype, int kind, FeatureSchema schema) throws IOException {
        // We always write a model with tabs as delimiters
        StringBuffer sb = new StringBuffer("//$FIELDS Class="+type);
        sb.append("; Subclass="+subtype);
        sb.append("; Kind="+Integer.toString(kind)+"; Fields=");
        sb.append("Private#Identifier\tPrivate#Class\tPrivate#Subclass");
        // Add the attributes fields names to the feature
        // Delimit by the chosen delimiter.
        for(int i=1;i<schema.getAttributeCount();i++){
            // Starts at 1, treating attribute 0 as the geometry, the position
            // readGCFileFeatureSchemas() gives it.
            String attName = schema.getAttributeName(i);
            sb.append("\t"+attName);
        }
        // For example, kind 2 with one attribute Name gives the fields Private#Identifier,
        // Private#Class, Private#Subclass, Name, Private#X, Private#Y, Private#XP, Private#YP and
        // Private#Graphics, separated by tabs. Reading drops all the private names, so only Name
        // returns as an attribute.
        sb.append("\tPrivate#X\tPrivate#Y");
        // extra private fields depend on the kind of the class
        if (kind==1){
        } else if (kind==2){
            sb.append("\tPrivate#XP\tPrivate#YP\tPrivate#Graphics");
        } else if (kind==3){
        } else if (kind==4){
            sb.append("\tPrivate#Graphics");
        }
        try {
            // writeBytes keeps only the low byte of each char, so a name outside one-byte
            // characters is not written as it stands.
            raf.writeBytes(sb.toString()+lineSeparator);
        }catch(IOException ioe) {
            log.warning("Erreur lors de l'\u00e9criture du mod\u00e8le");
            throw new IOException("Erreur lors de l'\u00e9criture du mod\u00e8le");
        }
    }

	
    /** Add a feature to the file. More or less the same conventions as in
     * toGeoConcept() of class GCGeometryWriter apply. Use writeHeader() and
     * writeFeatureSchema() methods before calling this method.
     * @param type The type of the feature to be included.
     * @param subtype The sub type of the feature to be included.
     * @param feature The feature (with the correct schema of course as defined
     * by writeFeatureSchema()) to be included in the GC file.
     * @param dim The dimension 2 (2D) or 3 (3D) or 2.5 (2.5D)
     */
    public void writeFeature(String type, String subtype, Feature feature, float dim) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Dimension 2 writes no marker line; a line without a marker is read back as 2D.
        if(dim==3) {
            sb.append("//$3DOBJECT"+lineSeparator);
        } else if(dim==2.5f) {
            sb.append("//$3DOBJECTMONO"+lineSeparator);
        }
        // The identifier is the feature's ID, so the written first field depends on how the
        // feature was created.
        sb.append(Integer.toString(feature.getID())+"\t");
        // Type and subtype become fields 1 and 2, which indexes() and getFeature() read back as
        // the class.
        sb.append(type+"\t"+subtype+"\t");
        // Add the attributes values to the feature
        // Delimit by tabs.
        for(int i=1; i<feature.getSchema().getAttributeCount(); i++){
            // A null attribute is written as the text "null".
            sb.append(feature.getAttribute(i)+"\t");
        }
        // write the geometry
        try {
            Geometry geomJTS = feature.getGeometry();
            // Each string returned becomes its own line carrying the same identifier, class and
            // attribute prefix.
            String[] geomGC = GCGeometryWriter.toGeoConcept(geomJTS, dim, '\t', false, 1);
            for(int j=0; j<geomGC.length; j++){
                // Written at the handle's current position, which follows the header and schema
                // lines when the order header, schemas, features is kept.
                raf.writeBytes(sb.toString()+geomGC[j]+lineSeparator);
            }
        } catch (Exception e) {
            log.warning(e.getMessage());
            // The failure is logged and rethrown unchanged, and lines already written stay in the
            // file.
            throw e;
        }
    }


    /** Writes the features of fc as the whole content of the file, then closes it: the header,
     * one //$FIELDS line for each class met, then the features. The class of a feature is
     * type/subtype, where "Use LAYER attribute" stands for its LAYER attribute and "Use geometry
     * type" for the type of its geometry (Point, LineString, Polygon...).
     * @param dim The dimension 2 (2D) or 3 (3D)
     */
    public void write(FeatureCollection fc, String type, String subtype, int dim) throws Exception {
        try {
            // Truncating first keeps bytes of a longer earlier file from remaining after the new
            // content.
            clear();
            writeHeader();
            // Collects the class keys already written, so each class gets one //$FIELDS line.
            Set classes = new HashSet();
            Iterator it = fc.iterator();
            while(it.hasNext()) {
                Feature feature = (Feature)it.next();
                String t = className(type, feature), st = className(subtype, feature);
                // Set.add() returns false for a class already seen, so only the first feature of
                // each class decides its kind.
                if(classes.add(t+"/"+st)) {
                    // The geometry's dimension 0, 1 or 2 gives the kind: point, line or polygon
                    int kind = new int[] {1, 2, 4}[feature.getGeometry().getDimension()];
                    // Every class is written with the whole collection's schema, so all classes
                    // share one attribute list.
                    writeFeatureSchema(t, st, kind, fc.getFeatureSchema());
                }
            }
            // Features come in a second pass, because a reader stops looking for //$FIELDS lines
            // at the first object line.
            it = fc.iterator();
            while(it.hasNext()) {
                Feature feature = (Feature)it.next();
                writeFeature(className(type, feature), className(subtype, feature), feature, dim);
            }
        } finally {
            // Closes even on failure, so this GCFile cannot be used after write().
            close();
        }
    }


    private static String className(String name, Feature feature) {
        // String.valueOf() turns a null LAYER value into the class name "null".
        if(name.equals("Use LAYER attribute")) return String.valueOf(feature.getAttribute("LAYER"));
        if(name.equals("Use geometry type")) return feature.getGeometry().getGeometryType();
        return name;
    }


    /** Creates a new GeoConcept File with the applied filter. It may also be
     *  used as a copy functionnality.
     *  @param newFile The file to be created.
     *  @param filter As igeometries may have 3 dimension the geometry filter
     *  may use the 3D coordinates.
     *  @param syscoord The coordinate system written in the new file header.
     *  @exception IOException If and error occurs in the input/output operation.
     */
    public void createFilteredGCFile(File newFile, CoordinateFilter filter, String syscoord)
    throws IOException, Exception {
        GCFile gcf;
        Iterator it;

        // The decimal count is derived back from the scale: a scale of 100 has log10 of 2, so the
        // new file keeps 3 decimals.
        gcf = new GCFile(newFile, (int)(Math.log(pm.getScale())/Math.log(10))+1);
        // An existing file is emptied first, so none of its old bytes stay after the new content.
        gcf.clear();
        // Only the header of the new file changes; the coordinates are changed solely by the
        // filter.
        gcf.setSyscoord(syscoord);

        try{
            // Order required by the writer: header, then every schema, then the features.
            gcf.writeHeader();
            // Hashtable key order is unspecified, so classes can be written in any order.
            it = featureSchemas.keySet().iterator();
            while(it.hasNext()){
                String classe = (String)it.next();
                FeatureSchema schema = (FeatureSchema)featureSchemas.get(classe);
                // Class keys are split back into type and subtype on '/'.
                String[] tst = classe.split("/");
                int kind = ((Integer)classKinds.get(classe)).intValue();
                gcf.writeFeatureSchema(tst[0], tst[1], kind, schema);
            }
        } catch(IOException ioe) {
            log.warning("Erreur lors de l'\u00e9criture du modele");
            gcf.close();
            throw ioe;
        }

        // A second pass over the same keys, since every //$FIELDS line must be written before any
        // object.
        it = featureSchemas.keySet().iterator();
        try{
            while(it.hasNext()){
                String classe = (String)it.next();
                String[] tst = classe.split("/");
                List liste = (List)indexes.get(classe);
                // A class defined by a //$FIELDS line may have no objects.
                int n = (liste==null) ? 0 : liste.size();
                for(int i=0; i<n; i++) {
                    // Reads come from this file's handle, while gcf writes through its own handle,
                    // so the two positions do not interfere.
                    Feature feature = getFeature(classe, i);
                    // The filter changes the coordinates in place; geometryChanged() then clears
                    // cached values such as the envelope.
                    feature.getGeometry().apply(filter);
                    feature.getGeometry().geometryChanged(); //recompute geometry
                    // Every feature is written with dimension 3, whatever its dimension was in the
                    // source file.
                    gcf.writeFeature(tst[0], tst[1], feature, 3);
                }
            }
        } catch(Exception e){
            log.warning("Erreur lors de l'\u00e9criture des donn\u00e9es");
            // The new file is closed before rethrowing so its handle is not left open.
            gcf.close();
            throw e;
        }
        // Closed here on success; both failure paths close it before they rethrow.
        gcf.close();
    }


    /**gets the Z as a String for writing it in the GeoConcept file format.
     * If the Z value is NaN, NEGATIVE_INFINITY or POSITIVE_INFINITY, "NOZ" is
     * returned, otherwise the Z rounded to the given precision.
     */
    private String getZstring(double z, double precision) {
        if(Double.isNaN(z)||z==Double.NEGATIVE_INFINITY||z==Double.POSITIVE_INFINITY) {
            return "NOZ";
        }else {
            // Precision is a scale factor, not a decimal count. Math.rint rounds halves to even: z
            // = 2.5 with precision 1 gives "2.0".
            return Double.toString(Math.rint(z*precision)/precision);
        }
    }

	/**
	 * Test if a key value fits to one of the strings (keys) of a given table of strings.
	 *
	 * @param s the predefined value, e.g. unit, charset, header, ...
	 * @param ref the string array containing predefined types, e.g. ANSI/DOS/MAC, ...
	 * Every String value should fit to one of the strings given in the array.
	 *
	 * @return is s equal to one of the strings given in the array, or not
	 */
    private boolean isValid(String s, String[] ref) {
        // The match is exact and case-sensitive; "ansi" does not match "ANSI".
        for(int i=0; i<ref.length; i++) {
            if(s.equals(ref[i])) return true;
        }
        return false;
    }


    /**gets the scale factor (GEO<>SI) from a given unit of measurement
     * for writing it in the GeoConcept file format.
     * Notes:
     * 1. Input unit must be given as a string like "Distance:unit" or "Angle:unit".
     * 2. Unit '[gr]' has to be worked with separately.
     * 3. Unit '[deg.min]' not exactly defined in GeoConcept.
     * Unknown units return 1.
     */
    private double getScaleFactor(String unit) {
        // Distance factors convert to meters; for example, 2.5 km times 1e3 gives 2500 m. Unknown
        // units fall through to 1.
        if(unit.equals("Distance:m")) return 1;
        else if(unit.equals("Distance:A")) return 1e-10;
        else if(unit.equals("Distance:nm")) return 1e-9;
        else if(unit.equals("Distance:\u00b5m")) return 1e-6;
        else if(unit.equals("Distance:mm")) return 1e-3;
        else if(unit.equals("Distance:cm")) return 1e-2;
        else if(unit.equals("Distance:dm")) return 1e-1;
        else if(unit.equals("Distance:dam")) return 10;
        else if(unit.equals("Distance:km")) return 1e3;
        else if(unit.equals("Distance:in")) return 2.54e-2;
        else if(unit.equals("Distance:yds")) return 9.144e-1;
        else if(unit.equals("Distance:ft")) return 3.048e-1; //International definition
        else if(unit.equals("Distance:ml")) return 1.609344e3;
        else if(unit.equals("Distance:nmi")) return 1.8553176e3;
        else if(unit.equals("Distance:ken")) return 1;
        else if(unit.equals("Distance:shaku")) return 1;
        else if(unit.equals("Distance:sun")) return 1;

        else if(unit.equals("Angle:deg")) return 1;
        else if(unit.equals("Angle:deg.min")) return 1e-10;
        else if(unit.equals("Angle:rad")) return 57.295779513082;
        else if(unit.equals("Angle:gr")) return 0; //special case
        // Reached only when no listed unit matched, for example "Distance:furlong".
        return 1;
    }


    /**gets the class kind from a string instead of a table look up.
     */
    public int getKind(String classe){
        // Throws NullPointerException for a class with no Kind recorded.
        return ((Integer)classKinds.get(classe)).intValue();
    }


    /**splits the given class string (type and subtype separated by '/') into
     * its type and subtype.
     * @param classe Contains the type/subtype string of the class.
     * @return the resulting String[] (normally type and subtype like "HDR", "SPOT").
     */
    private String[] getTypeSousType(String classe) {
        // split() has no limit here, so a key holding more than one '/' gives more than two parts.
        return classe.split("/");
    }

    /* Updates how much the file has been completed from the current file position
     */
    public void setPercent() throws IOException {
        try {
            // The value is a whole percentage of the length taken at construction; 1024 bytes into
            // 4096 gives 25.
            percent = (int)( (raf.getFilePointer()*100) / fileLength );
        } catch(IOException ioe) {
            throw ioe;
        }
    }

    public void setPercent(int pc){
        // Overrides the computed value until the next read pass or setPercent() recomputes it.
        percent = pc;
    }

    public int getPercent() throws IOException {
        try {
            // Returns 0 once the file descriptor is no longer valid, for example after close().
            if(!raf.getFD().valid()) return 0;
            else return (int)( (raf.getFilePointer()*100) / fileLength );
        } catch(IOException ioe) {
            throw ioe;
        }
    }
}
