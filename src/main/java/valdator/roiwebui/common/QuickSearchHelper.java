/*
 * Builds the list of quick search entries for the current request. Each configured
 * QuickSearchControlBean is cloned, every ${classfilter:...} placeholder in its search option is
 * replaced by a classid OR clause built from the MetaDb search class filters for that path, and
 * the clone is kept only if all its parameter access identifiers hold for the request. The kept
 * clones are sorted by their sort order before being returned.
 */
package valdator.roiwebui.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.MetaDbSearchClassFilterBean;
import valdator.roi.util.MetaDbSearchClassFilterUtility;
import valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.QuickSearchControllerConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class QuickSearchHelper
{
    public ArrayList getQuickSearchItems(HttpServletRequest request, SessionController sessionController) throws Exception
    {
        QuickSearchControllerConfigurator config = new QuickSearchControllerConfigurator(request);
        MetaDbSearchClassFilterUtility metaDbSearchClassFilterUtility = null;
        
        metaDbSearchClassFilterUtility = new MetaDbSearchClassFilterUtility(sessionController);

        Hashtable allBeans = config.getQuickSearchControlBeans();
        ArrayList resultQuickSearch = new ArrayList();
        
        // The access identifier helper is obtained once per request and reused for every bean.
        ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);
        
        // With no configured beans the method returns an empty list.
        if (allBeans != null)
        {
            Enumeration enumer = allBeans.elements();

            while (enumer.hasMoreElements())
            {
                QuickSearchControlBean controlBean = (QuickSearchControlBean) enumer.nextElement();
                // wir nehmen das ValueObject als Basis
                // weil wir diese Objekte evtl. nicht zurueckgeben
                QuickSearchControlBean controlBeanClone = (QuickSearchControlBean)controlBean.clone();
                // searchOption is rewritten as a local string and written back to the clone only
                // once all placeholders are handled.
                String searchOption = controlBeanClone.getSearchOption();

                // Evtl. ${classfilter:xxx} wegmachen
                StringUtils su = new StringUtils();
                // ${classfilter:ROI_Korrespondenz_Eingang}
                String metaDbPath = "";
                // Loop
                int pos1 = 0;
                // The loop runs as long as the helper still returns a path, replacing each
                // placeholder it returns; pos1 advances by one per round.
                while ((metaDbPath = su.getStringFrommTrenner(searchOption, "${classfilter:", "}", pos1)) != null)
                {
                    //${classfilter:ROI_Korrespondenz_Eingang}
                    String replaceString = "${classfilter:" + metaDbPath + "}";
                    // liefert ArrayList mit allen Suchklassen-Filtern zum MetaDb-Pfad
                    ArrayList searchClasses = metaDbSearchClassFilterUtility.getMetaDbSearchClassFilters(metaDbPath);
                    int size = searchClasses.size();
                    //OR Verknüpfung
                    String classID = "";
                    // Example: filters with class ids 5 and 7 give classid:(5 OR 7), a single id 5
                    // gives classid:(5), and no filters leave classID empty, so the placeholder is
                    // replaced by an empty string.
                    if (size > 0)
                    {
                        classID = "classid:(";
                        // The loop stops one short so the last id can be closed with the bracket
                        // instead of a trailing OR.
                        for (int i = 0; i < size - 1; i++)
                        {
                            MetaDbSearchClassFilterBean mdbSearchClassFilterBean = (MetaDbSearchClassFilterBean) searchClasses.get(i);
                            classID = classID + mdbSearchClassFilterBean.getClassId() + " OR ";
                        }
                        MetaDbSearchClassFilterBean mdbSearchClassFilterBean = (MetaDbSearchClassFilterBean) searchClasses.get(size - 1);
                        classID = classID + mdbSearchClassFilterBean.getClassId() + ")";
                    }
                    searchOption = su.strReplace(searchOption, replaceString, classID);
                    pos1++;
                }
                
                controlBeanClone.setSearchOption(searchOption);
                //-----------------------------------------------------------------------------------------------
                //------------------------------------- Parameter-Access-Identifier ausserten -------------------
                //-----------------------------------------------------------------------------------------------
                //
                // ab hier nur weiter, wenn alle Identifier "true" haben
                //
                // wenn mind. ein Identifier false ist bedeutet es, dass der Link nicht ausgeloest werden darf
                //
                String paramAccessIdent = controlBean.getParameterAccessIdentifier();
                // The identifiers are read from the configured bean, not the clone; a null value
                // means the entry is always kept.
                if(paramAccessIdent != null)
                {
                    boolean hasIdent = true; // wir nehmen true an
                    // Identifiers are comma separated and blank tokens are skipped, so an
                    // all-blank list such as "," keeps the entry because hasIdent stays true.
                    StringTokenizer stt = new StringTokenizer(paramAccessIdent, ",");
                    while (stt.hasMoreElements())
                    {
                        String pai = (String)stt.nextElement();
                        if(pai.trim().length() > 0){
                            hasIdent = accessIdentHelper.getHasIdentifier(pai);               
                            
                            if(hasIdent == false){ // sobald der erste Identifier false ist, abbrechen und dann den Link nicht ausloesen
                                break;
                            }
                        }
                    }

                    if(hasIdent == true)
                    {
                        resultQuickSearch.add(controlBeanClone);
                    }
                }
                else
                {
                    resultQuickSearch.add(controlBeanClone);
                }
            }
        }
        // Sortieren
        CustomSortComparator comp = new CustomSortComparator();
        // Sorting uses the comparator below; entries whose order cannot be compared count as
        // equal.
        Collections.sort(resultQuickSearch, comp);
        
        return resultQuickSearch;
    }

    private class CustomSortComparator implements Comparator
    {
        public CustomSortComparator()
        {
        }

        /**
         * Compares the Integer sort orders; if either is null the NullPointerException is printed
         * and 0 returned, so such an entry ties with every other entry.
         */
        public int compare(Object o1, Object o2)
        {
            int iRet = 0;
            Integer i1 = ((QuickSearchControlBean)o1).getSortOrder();
            Integer i2 = ((QuickSearchControlBean)o2).getSortOrder();

            try
            {
                iRet = i1.compareTo(i2);
            } catch (Exception e)
            {
                e.printStackTrace(System.err);
            }
            return iRet;
        }
    }
}
