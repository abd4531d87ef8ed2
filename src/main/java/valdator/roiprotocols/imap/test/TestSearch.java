/*
 * Builds one join over six object tables in two ways and prints the outcome. search describes the
 * joins and a folder-id filter through SearchClass calls, then prints the SQL that SearchClass
 * generates between openSearch and closeSearch. search2 writes the same joins as raw select, from,
 * where and order-by fragments and passes them, with one bound folder id, to specialSearch. It
 * then prints the first column of each row. Both methods use the session held in the single field.
 * main only connects a session, builds an instance and prints two lines.
 */
package valdator.roiprotocols.imap.test;

import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class TestSearch
{
    /**
     * Set once by the constructor and handed to every SearchClass created here.
     */
    private SessionController sessionController = null;

    public TestSearch(SessionController sessionController)
    {
        this.sessionController = sessionController;
    }

    public void search(Long mailboxId) throws Exception
    {
        SearchClass searchClass = new SearchClass(this.sessionController);

        searchClass.setBindOn();

        // All six classes joined below are listed here. The setJoin calls pair folder id with
        // relation left object, mail id with relation right object, global id with folder-document
        // id and with mail id, and internal id with relation id, just as the where clause of
        // search2 does.
        searchClass.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME,
                RelationObjectClientBean.CLASS_NAME, GlobalObjectClientBean.CLASS_NAME,
                FolderDocumentObjectClientBean.CLASS_NAME, MailObjectClientBean.CLASS_NAME,
                FolderObjectClientBean.CLASS_NAME });

        searchClass.setJoin(FolderObjectClientBean.CLASS_NAME,
                            FolderObjectClientBean.ID_ATTRIBUTE,
                            RelationObjectClientBean.CLASS_NAME,
                            RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
        searchClass.setJoin(MailObjectClientBean.CLASS_NAME,
                            MailObjectClientBean.ID_ATTRIBUTE,
                            RelationObjectClientBean.CLASS_NAME,
                            RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
        searchClass.setSearchClauseAND();
        searchClass.setJoin(GlobalObjectClientBean.CLASS_NAME,
                            GlobalObjectClientBean.ID_ATTRIBUTE,
                            FolderDocumentObjectClientBean.CLASS_NAME,
                            FolderDocumentObjectClientBean.ID_ATTRIBUTE);
        searchClass.setSearchClauseAND();
        // search2 binds only mailboxId, but here two equality conditions on the folder id are
        // added, one with mailboxId and one with the constant 123, before the OR clause call.
        searchClass.setAttributeEQUAL(FolderObjectClientBean.CLASS_NAME,
                                      FolderObjectClientBean.ID_ATTRIBUTE,
                                      mailboxId, false);
        
        searchClass.setAttributeEQUAL(FolderObjectClientBean.CLASS_NAME,
                                      FolderObjectClientBean.ID_ATTRIBUTE,
                                      new Long(123), false);
        

 searchClass.setSearchClauseOR();


        searchClass.setSearchClauseAND();
        searchClass.setJoin(GlobalObjectClientBean.CLASS_NAME,
                            GlobalObjectClientBean.ID_ATTRIBUTE,
                            MailObjectClientBean.CLASS_NAME,
                            MailObjectClientBean.ID_ATTRIBUTE);

       searchClass.setSearchClauseAND();

       searchClass.setJoin(InternalObjectClientBean.CLASS_NAME,
                InternalObjectClientBean.ID_ATTRIBUTE,
                RelationObjectClientBean.CLASS_NAME,
                RelationObjectClientBean.ID_ATTRIBUTE);

        searchClass.setSearchClauseAND();

        // Sorts on the relation id with code 2, whereas search2 orders by the internal object id
        // ascending.
        searchClass.setSortSpezification(new String[] { RelationObjectClientBean.CLASS_NAME },
                new String[] { RelationObjectClientBean.ID_ATTRIBUTE }, new int[] { 2 });
        searchClass.openSearch(InternalObjectClientBean.CLASS_NAME);

        // The SQL is read after openSearch and before closeSearch.
        System.out.println("SQL: " + searchClass.getSQL());

        searchClass.closeSearch();
    }

    public void search2(Long mailboxId) throws Exception
    {
        DatabaseUtils du = new DatabaseUtils();
        du.getDatabaseInterfaceImpl();

        Vector bindAttributes = new Vector();
        StringBuffer selectAttributes = new StringBuffer();
        StringBuffer selectFromTables = new StringBuffer();
        StringBuffer selectWhere = new StringBuffer();
        StringBuffer selectSort = new StringBuffer();

        // Only the relation id is selected, so each result row holds one column, which is read
        // back below at index 0.
        selectAttributes.append("ro." + RelationObjectClientBean.ID_ATTRIBUTE);
        selectSort.append("order by ");
        selectSort.append("io." + InternalObjectClientBean.ID_ATTRIBUTE + " asc");

        // Each table gets a short alias (io, ro, go, fdo, mo, fo) that the where and order-by
        // fragments refer to.
        selectFromTables.append(InternalObjectClientBean.CLASS_NAME + " io");
        selectFromTables.append(", ");
        selectFromTables.append(RelationObjectClientBean.CLASS_NAME + " ro");
        selectFromTables.append(", ");
        selectFromTables.append(GlobalObjectClientBean.CLASS_NAME + " go");
        selectFromTables.append(", ");
        selectFromTables.append(FolderDocumentObjectClientBean.CLASS_NAME + " fdo");
        selectFromTables.append(", ");
        selectFromTables.append(MailObjectClientBean.CLASS_NAME + " mo");
        selectFromTables.append(", ");
        selectFromTables.append(FolderObjectClientBean.CLASS_NAME + " fo");
        selectFromTables.append(" ");

        // The where clause is three parenthesized groups joined by AND: the folder, relation and
        // mail links; the global, folder-document, mail and internal links; and the folder id
        // filter.
        selectWhere.append("(");
        selectWhere.append("fo." + FolderObjectClientBean.ID_ATTRIBUTE + " = ro." + RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
        selectWhere.append(" AND ");
        selectWhere.append("mo." + MailObjectClientBean.ID_ATTRIBUTE + " = ro." + RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
        selectWhere.append(")");
        selectWhere.append(" AND ");
        selectWhere.append("(");
        selectWhere.append("go." + GlobalObjectClientBean.ID_ATTRIBUTE + " = fdo." + FolderDocumentObjectClientBean.ID_ATTRIBUTE);
        selectWhere.append(" AND ");
        selectWhere.append("go." + GlobalObjectClientBean.ID_ATTRIBUTE + " = mo." + MailObjectClientBean.ID_ATTRIBUTE);
        selectWhere.append(" AND ");
        selectWhere.append("io." + InternalObjectClientBean.ID_ATTRIBUTE + " = ro." + RelationObjectClientBean.ID_ATTRIBUTE);
        selectWhere.append(")");
        selectWhere.append(" AND ");
        selectWhere.append("(");
        // The single placeholder is filled from bindAttributes, which holds only mailboxId, and
        // the matching type list { "LONG" } is passed to specialSearch.
        selectWhere.append("fo." + FolderObjectClientBean.ID_ATTRIBUTE + " = ?");
        selectWhere.append(")");

        SearchClass searchClass = new SearchClass(this.sessionController);
        searchClass.setWithDeletor(false);
        bindAttributes.add(mailboxId);
        ArrayList ids = searchClass.specialSearch(selectAttributes.toString(),
                                          selectFromTables.toString(),
                                          selectWhere.toString(), selectSort.toString(),
                                          new String[] { "LONG" },
                                          bindAttributes, true);

        // A null result prints nothing. Otherwise the ids are printed on one line, each followed
        // by a space, with no final newline.
        if (ids != null)
        {
            int len = ids.size();
            for ( int i = 0; i < len; i++ )
            {
                // Each row is itself a list of AttributeValue objects, one per selected column,
                // and the casts rely on that shape.
                ArrayList cols = (ArrayList)ids.get(i);
                AttributeValue av = (AttributeValue)cols.get(0);
                System.out.print(av.getLong() + " ");
            }
        }
    }

    public static void main(String[] args)
    {

        try
        {
            CredentialObject co = new CredentialObject();
            co.setUserName("imaptest");
            co.setPassWord("imaptest");
            co.setModulInfo("TestSearchCommand");

            SessionController sessionController = SessionController.connect(co);

            TestSearch tu = new TestSearch(sessionController);

            System.out.println("Finished...");

            System.out.println(new Date(1174777200000l));
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

}
