/*
 * Finds update description files and turns each of their Update elements into an UpdateBean.
 * getUpdateXMLs collects files of a given name from a directory tree, and parseUpdates reads them
 * in list order. That order matters only until a caller sorts the beans, for example with
 * UpdateComparator.
 */
package valdator.autoupdate.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Finds and reads the update descriptions of the modules. An AutoUpdateApplication.xml reads:
 * <pre>
 * &lt;AutoUpdateApplication module="royimodule"&gt;
 *     &lt;Update version="4.7.0" updateToVersion="4.7.1" updateClass="a.b.UpdateClass" description="..."/&gt;
 * &lt;/AutoUpdateApplication&gt;
 * </pre>
 */
public class UpdateXmlTools {

    /** The *.xml files of a directory, sorted by name; null if the directory does not exist. */
    public ArrayList getAllXMLs(String directory) {
        File dir = new File(directory);
        // listFiles returns null when the path is not a directory or cannot be read; that case is
        // passed on to the caller as a null result.
        File[] files = dir.listFiles();
        if (files == null)
            return null;
        // Sorting Files orders them by pathname, so the returned list has a stable order.
        Arrays.sort(files);
        ArrayList result = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            // The extension test ignores case, so "A.XML" is included; subdirectories are skipped.
            if (files[i].isFile() && files[i].getName().toLowerCase().endsWith(".xml"))
                result.add(files[i]);
        }
        return result;
    }

    /** The files of that name in a directory and all its subdirectories. */
    public ArrayList getUpdateXMLs(String directory, String fileName) {
        ArrayList result = new ArrayList();
        // The search starts with an empty list that findFiles fills; a missing directory gives an
        // empty list, not null.
        findFiles(new File(directory), fileName, result);
        return result;
    }

    /**
     * Walks the tree depth first. Each directory's files are sorted, and a subdirectory's matches
     * are inserted where that directory falls in the sorted order.
     */
    private void findFiles(File dir, String fileName, ArrayList result) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory())
                findFiles(files[i], fileName, result);
            else if (files[i].getName().equals(fileName))
                result.add(files[i]);
        }
    }

    /** Reads the UpdateBeans of all files, in file order. */
    public Vector parseUpdates(ArrayList files) throws Exception {
        Vector result = new Vector();
        // One factory is shared, but a new DocumentBuilder is made for each file. If any file
        // fails to parse, the whole call throws and returns no beans.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        int len = files.size();
        for (int i = 0; i < len; i++) {
            Document doc = factory.newDocumentBuilder().parse((File) files.get(i));
            Element root = doc.getDocumentElement();
            // Finds Update elements at any depth below the root, in document order.
            NodeList updates = root.getElementsByTagName("Update");
            for (int j = 0; j < updates.getLength(); j++) {
                Element update = (Element) updates.item(j);
                UpdateBean bean = new UpdateBean();
                // Every update in a file takes its module from that file's root element.
                bean.setModule(root.getAttribute("module"));
                bean.setVersion(update.getAttribute("version"));
                bean.setUpdateToVersion(update.getAttribute("updateToVersion"));
                bean.setUpdateClass(update.getAttribute("updateClass"));
                bean.setDescription(update.getAttribute("description"));
                result.add(bean);
            }
        }
        return result;
    }
}
