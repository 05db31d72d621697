/*
 * Keeps one process-wide calibration tree: a hidden root node wrapped in a Swing tree model,
 * stored as gzip-compressed UTF-8 XML through the serialization facade. newInstance and actualLoad
 * each build a container and hand it to setInstance, which rebuilds the non-persisted tree model
 * and listener list; actualSave writes whichever instance is current. addNode and removeNode clear
 * the saved flag, and each change of that flag notifies registered CalibrationTreeListeners. The
 * query methods walk the tree breadth-first from the hidden root and count or collect nodes by
 * class.
 */
package com.ur.polyscope.calibration;

import com.ur.disk.Directories;
import com.ur.polyscope.persistence.Serialization;
import com.ur.polyscope.persistence.SerializationFacade;
import com.ur.util.IterableEnumerationWrapper;
import com.ur.util.logging.Log;

import gui.tools.LanguagePack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class CalibrationTreeContainer implements Serializable {
    /**
     * Assigned only in setInstance, so getInstance returns null until newInstance or actualLoad
     * has run.
     */
    private transient static CalibrationTreeContainer treeContainerInstance = null;
    protected transient EventListenerList listenerList = null;
    /**
     * Hidden, persisted root; the real calibration root is inserted below it by newInstance.
     */
    private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    /**
     * Not persisted; setInstance rebuilds it over rootNode.
     */
    private transient DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    /**
     * False means there are edits that have not been written by actualSave.
     */
    private transient boolean saved = false;
    private String name = "TreeContainer";
    /**
     * getTestpoints uses this counter to number taught points from 1.
     */
    private transient int number = 0;
    /**
     * Folder used by getFileName; setName(File) replaces it with the chosen file's parent folder.
     */
    private String directory = Directories.programs().getPath();

    public static CalibrationTreeContainer getInstance() {
        return treeContainerInstance;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        // The XOR is true only when the value actually flips, so listeners hear transitions and
        // not repeated sets.
        boolean update = (saved ^ this.saved);
        this.saved = saved;
        if (update) {
            fireCalibrationTreeEvent(new CalibrationTreeEvent(this));
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CalibrationTreeContainer() {
        listenerList = new EventListenerList();
    }

    public String getFileName() {
        // For example, directory "/data" and name "arm" give "/data/arm.calib" with a Unix
        // separator.
        return directory + File.separator + getName() + ".calib";
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    public void addNode(BasicTreeNode child, BasicTreeNode parent) {
        // Appends the node as the parent's last child, and the model fires the insertion event for
        // views.
        treeModel.insertNodeInto(child, parent, parent.getChildCount());
        treeModel.nodeChanged(child);
        setSaved(false);
    }

    public void removeNode(BasicTreeNode node) {
        // The path counts the hidden root and the top calibration root, so a length of 2 or less
        // means the node is one of those two; only deeper nodes are removed.
        if(treeModel.getPathToRoot(node).length > 2) {
            treeModel.removeNodeFromParent(node);
            treeModel.reload();
            setSaved(false);
        } else {
            Log.info("Unsuccessfull node removal...");
        }
    }

    /**
     * Returns false when there is no current instance or when writing throws; on success it marks
     * the instance saved, which fires an event if it was unsaved.
     */
    public static boolean actualSave() {
        if (treeContainerInstance == null) {
            return false;
        }
        boolean succeed = true;
        File file = new File(getInstance().getFileName());
        try (
                FileOutputStream os = new FileOutputStream(file);
                GZIPOutputStream gzipos = new GZIPOutputStream(os);
                OutputStreamWriter oututf8 = new OutputStreamWriter(gzipos, StandardCharsets.UTF_8)
        ) {
            writeAsXML(treeContainerInstance, oututf8);
            Log.info("Saved file \"" + file.getAbsolutePath());
            treeContainerInstance.setSaved(true);
        } catch (Exception ex) {
            Log.error("Cannot write file " + ex);
            succeed = false;
        }
        return succeed;
    }

    /**
     * Matches the exact class only, so subclasses of type do not count; getAllInstanceOf uses
     * instanceof instead.
     */
    public boolean containAny(Class<?> type) {
        DefaultMutableTreeNode current;
        Enumeration<?> e = rootNode.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            current = (DefaultMutableTreeNode) e.nextElement();
            if (current.getClass() == type) {
                return true;
            }
        }
        return false;
    }

    public int containAmountOf(Class<?> type) {
        int sum = 0;
        DefaultMutableTreeNode current;
        Enumeration<?> e = rootNode.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            current = (DefaultMutableTreeNode) e.nextElement();
            if (current.getClass() == type) {
                sum++;
            }
        }
        return sum;
    }

    /* return list of programs in calibration */
    public Vector<ProgramContainerNode> getListOfPrograms() {
        Vector<ProgramContainerNode> vec = new Vector<>();
        DefaultMutableTreeNode current;
        Enumeration<?> e = rootNode.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            current = (DefaultMutableTreeNode) e.nextElement();
            // Uses instanceof, so subclasses of ProgramContainerNode are included, in
            // breadth-first order.
            if (current instanceof ProgramContainerNode) {
                vec.add(((ProgramContainerNode) current));
            }
        }
        return vec;
    }

    /**
     * Collects only taught points and writes each one's 1-based breadth-first position into
     * indexNumber, so points at shallower depths get lower numbers; untaught points keep their
     * previous index.
     */
    public Vector<ProgramCorrespondencePointNode> getTestpoints() {
        number = 0;
        Vector<ProgramCorrespondencePointNode> vec = new Vector<>();
        DefaultMutableTreeNode current;

        Enumeration<?> e = rootNode.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            current = (DefaultMutableTreeNode) e.nextElement();
            if (current instanceof ProgramCorrespondencePointNode) {
                ProgramCorrespondencePointNode t = (ProgramCorrespondencePointNode) current;
                if (t.isTeached()) {
                    t.indexNumber = ++number;
                    vec.add(t);
                }
            }
        }
        return vec;
    }

    public Vector<BasicTreeNode> getAllInstanceOf(Class<?> type) {
        number = 0;
        Vector<BasicTreeNode> vec = new Vector<>();
        DefaultMutableTreeNode current;
        Enumeration<?> e = rootNode.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            current = (DefaultMutableTreeNode) e.nextElement();
            if (type.isInstance(current)) {
                // The cast requires type to be BasicTreeNode or a subtype; a type that also
                // matches the hidden DefaultMutableTreeNode root would make it throw.
                vec.add((BasicTreeNode) current);
            }
        }
        return vec;
    }

    public static void setInstance(CalibrationTreeContainer instance) {
        treeContainerInstance = instance;
        if (treeContainerInstance != null) {
            // Transient fields come back empty after deserialization, so the model and listener
            // list are rebuilt here; listeners registered on an earlier instance are not carried
            // over.
            treeContainerInstance.treeModel = new DefaultTreeModel(treeContainerInstance.rootNode);
            treeContainerInstance.listenerList = new EventListenerList();
        }
    }

    static void writeAsXML(CalibrationTreeContainer calibrationTreeContainer, Writer writer) {
        Serialization marshaller = SerializationFacade.createMarshaller();
        marshaller.fromClass(CalibrationTreeContainer.class);
        // Maps the element name gui.program.calibration.CalibrationTreeContainer to this class, so
        // written files carry that name and files that use it load into this class.
        marshaller.alias("gui.program.calibration.CalibrationTreeContainer", CalibrationTreeContainer.class);
        marshaller.toXML(calibrationTreeContainer, writer);
    }

    public void setName(File file) {
        if (file != null) {
            // For example, "/data/arm.calib" gives directory "/data" and name "arm" after the
            // suffix is stripped below.
            directory = file.getParentFile().getPath();
            name = file.getName();
        } else {
            // A null file falls back to the localized placeholder name and keeps the current
            // directory.
            setName(LanguagePack.getTextResource().placeholderUnnamed());
            return;
        }
        if (name.endsWith(".calib")) {
            name = name.substring(0, name.length() - 6); //".calib".length() == 6
        }
    }

    public static void actualLoad(File file) throws Exception {
        // Directories and missing paths are rejected before any stream is opened.
        if (!file.isFile() || !file.exists()) {
            throw new IOException("Missing calibration file");
        }
        Log.info("program: loading file \"" + file.getPath() + "\"");
        try (
                InputStream is = Files.newInputStream(file.toPath());
                GZIPInputStream gzipis = new GZIPInputStream(is);
                InputStreamReader inutf8 = new InputStreamReader(gzipis, StandardCharsets.UTF_8)
        ) {
            // If parsing throws, the exception propagates before setInstance, so the previous
            // instance stays current.
            CalibrationTreeContainer ctc = CalibrationTreeContainer.readFromXML(inutf8);
            setInstance(ctc);
            // The fresh instance starts unsaved, so this flips the flag, but its new listener list
            // is still empty when the event fires.
            treeContainerInstance.setSaved(true);
        }
    }

    static CalibrationTreeContainer readFromXML(Reader reader) {
        final Serialization unmarshaller = SerializationFacade.createUnmarshaller();
        unmarshaller.fromClass(CalibrationTreeContainer.class);
        unmarshaller.alias("gui.program.calibration.CalibrationTreeContainer", CalibrationTreeContainer.class);
        final CalibrationTreeContainer container = (CalibrationTreeContainer) unmarshaller.fromXML(reader);
        // Must run before the container is used, because model operations such as getPathToRoot in
        // removeNode follow parent links.
        bindChildToParent(container.rootNode);
        return container;
    }

    /*
     * Restores the parent links of the deserialized child nodes recursively.
     */
    private static void bindChildToParent(DefaultMutableTreeNode treeNode) {
        for (final TreeNode each : new IterableEnumerationWrapper<TreeNode>(treeNode.children())) {
            if(!(each instanceof DefaultMutableTreeNode)) {
                // Returns at the first child that is not a DefaultMutableTreeNode, so its later
                // siblings and their subtrees are not visited.
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) each;
            node.setParent(treeNode);
            bindChildToParent(node);
        }
    }

    public static void newInstance(BasicTreeNode root, String name) {
        final CalibrationTreeContainer newCalib = new CalibrationTreeContainer();
        // setRoot first makes the given node the model's root, then insertNodeInto attaches it
        // under the hidden rootNode; setInstance afterwards replaces this model with one rooted at
        // rootNode.
        newCalib.treeModel.setRoot(root);
        newCalib.treeModel.insertNodeInto(root, newCalib.rootNode, 0);
        // Resolves to the String overload, so the directory keeps its default.
        newCalib.setName(name);
        setInstance(newCalib);
    }

    /*
     *
     * event management section
     */
    /**
     * Register a listener for the CalibrationTreeEvent updates
     */
    public void addSomethingChangedListener(CalibrationTreeListener listener) {
        listenerList.add(CalibrationTreeListener.class, listener);
    }

    /**
     * Remove a listener
     */
    public void removedSomethingChangedListener(CalibrationTreeListener listener) {
        listenerList.remove(CalibrationTreeListener.class, listener);
    }

    void fireCalibrationTreeEvent(CalibrationTreeEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores class and listener pairs in one flat array, hence the step of 2
        // and the listener at i + 1.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == CalibrationTreeListener.class) {
                ((CalibrationTreeListener) listeners[i + 1]).somethingChanged(evt);
            }
        }
    }
}
