/*
 * Reads an option list stored in the MetaDb under a base name and turns it into UI entries, a
 * default value, text lookups and membership tests. The constructor fetches the MetaDb from the
 * session controller once; each lookup method then reads the properties name/ListValues,
 * name/ListTexts and name/ListDefault afresh, where name is the value given to setOptionListName.
 * That setter must be called before any lookup, otherwise string concatenation builds keys such as
 * "null/ListValues". Values and texts are paired by array index.
 */
package valdator.roiwebui.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

public class OptionListHelper
{
    private SessionController sessionController = null;

    private MetaDb metaDb = null;

    private String optionListName = null;

    public OptionListHelper(SessionController sessionController)
    {
        this.sessionController = sessionController;
        // If fetching the MetaDb fails, the exception is only printed and metaDb stays null.
        try
        {
            metaDb = sessionController.getMetaDbInstance();
        } catch (MetaDbException e)
        {
            e.printStackTrace(System.err);
        }
    }

    public ArrayList getOptionList()
    {
        ArrayList optionList = null;
        try
        {
            String[] listValues = metaDb.getSimplePropertyValue(optionListName
                    + "/ListValues");
            String[] listTexts = metaDb.getSimplePropertyValue(optionListName
                    + "/ListTexts");
            // Only the first ListDefault entry counts as the default.
            String listDefault = metaDb.getSimplePropertyValue(optionListName
                    + "/ListDefault")[0];

            // The list is created after all three reads, so a MetaDbException from any of them
            // makes the method return null, not an empty list.
            optionList = new ArrayList();

            int len = listValues.length;
            for (int i = 0; i < len; i++)
            {
                ListInfoBean infoBean = new ListInfoBean();
                infoBean.setValue(listValues[i]);
                infoBean.setText(listTexts[i]);
                // Every entry whose value equals the default is marked, e.g. values {"A","B"} with
                // default "B" mark only the second entry; selected is set as the String "true",
                // not a boolean.
                if (listValues[i].equals(listDefault))
                {
                    infoBean.setSelected("true");
                }
                optionList.add(infoBean);
            }

        } catch (MetaDbException e)
        {
            e.printStackTrace(System.err);
        }
        return optionList;
    }

    public String getDefaultValue()
    {
        String defaultVal = null;
        try
        {
            defaultVal = metaDb.getSimplePropertyValue(optionListName
                    + "/ListDefault")[0];
        } catch (MetaDbException e)
        {
            e.printStackTrace(System.err);
        }
        return defaultVal;
    }

    public String getTextByValue(String value)
    {
        String text = null;
        try
        {
            String[] listValues = metaDb.getSimplePropertyValue(optionListName
                    + "/ListValues");
            String[] listTexts = metaDb.getSimplePropertyValue(optionListName
                    + "/ListTexts");
            int len = listValues.length;
            // The first matching value wins; with no match or on a MetaDbException the method
            // returns null.
            for (int i = 0; i < len; i++)
            {
                if (listValues[i].equals(value))
                {
                    return listTexts[i];
                }
            }
        } catch (MetaDbException e)
        {
            e.printStackTrace(System.err);
        }
        return text;
    }

    public ArrayList getAllValues()
    {
        ArrayList allValues = null;
        try
        {
            String[] listValues = metaDb.getSimplePropertyValue(optionListName
                    + "/ListValues");
            allValues = new ArrayList();
            int len = listValues.length;
            for (int i = 0; i < len; i++)
            {
                allValues.add(listValues[i]);
            }
        } catch (MetaDbException e)
        {
            e.printStackTrace(System.err);
        }

        return allValues;
    }

    public boolean containsValue(String key)
    {
        try
        {
            String[] listValues = metaDb.getSimplePropertyValue(optionListName
                    + "/ListValues");
            int len = listValues.length;
            for (int i = 0; i < len; i++)
            {
                if (listValues[i].equals(key))
                {
                    return true;
                }
            }
        } catch (MetaDbException e)
        {
            e.printStackTrace(System.err);
        }
        // Reached both when the key is absent and when the MetaDb read failed, so false does not
        // tell the two apart.
        return false;
    }

    public String getOptionListName()
    {
        return optionListName;
    }

    public void setOptionListName(String optionListName)
    {
        this.optionListName = optionListName;
    }
}
