/*
 * Runs a text index search and shows its hits as a paged list. execute checks the session and
 * delegates to loadList, which subclasses override to supply a different list while reusing
 * newInfoBean, showList and createListHeader. loadList settles the query in the session form,
 * turns the hits into ids and wraps them in a SearchListArrayList. showList then fills that list,
 * sets the header, paging and menus, and exposes the form as a request attribute.
 */
package valdator.roiwebui.list.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.QuickSearchHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.SearchListActionForm;
import valdator.roiwebui.list.actionforms.SearchListHolderActionForm;
import valdator.roiwebui.list.common.BaseOpenListArrayList;
import valdator.roiwebui.list.common.BaseOpenListInfoBean;
import valdator.roiwebui.list.common.ListControllerHelper;
import valdator.roiwebui.list.common.SearchListArrayList;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * searchListLoadAction.do: the hits of a text index query as a list (SearchListArrayList). The
 * query is the parameter query (extended search, folder history; quotes, backslashes and dollars
 * masked as the extended search passes them) or the searchText of a quick search joined with the
 * SearchOption of the quick search quickSearchName; without either, the page navigateStartPos of
 * the last search. Forwards to "showSearchList".
 */
public class SearchListLoadAction extends BaseListLoadAction {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            // A timed-out session returns its forward before any form is touched.
            if (actionForward != null) {
                return actionForward;
            }
            SessionController sessionController = login.getSessionController();
            // loadList is the override point; EventAssistanceListLoadAction replaces it and keeps
            // this session check.
            return loadList(mapping, request, form, sessionController);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    /** Loads the list of this action into its session form and shows it. */
    protected ActionForward loadList(ActionMapping mapping, HttpServletRequest request, ActionForm form, SessionController sessionController)
            throws Exception {
        SearchListHolderActionForm holderForm = (SearchListHolderActionForm) form;
        BaseListLoadHelper listHelper = new BaseListLoadHelper(WebContext.getInstance(request), request);
        SearchListActionForm listForm = (SearchListActionForm) listHelper.getSessionActionForm(request, new SearchListActionForm(), form);
        // A query parameter takes priority, and searchText is used only without one; without
        // either, the session form keeps its previous query.
        if (holderForm.getQuery() != null) {
            StringUtils su = new StringUtils();
            // For example, XXXhokoXXXabcXXXhokoXXX becomes "abc" in double quotes.
            String query = su.strReplace(holderForm.getQuery(), "XXXhokoXXX", "\"");
            query = su.strReplace(query, "XXXbackslashXXX", "\\");
            listForm.setQuery(su.strReplace(query, "XXXdollarXXX", "$"));
        } else if (holderForm.getSearchText() != null) {
            listForm.setQuery(getQuickSearchQuery(request, sessionController, holderForm));
        }
        ArrayList ids = new ArrayList();
        // A null or blank query skips the index call, leaving ids empty and so the list empty.
        if (listForm.getQuery() != null && listForm.getQuery().trim().length() > 0) {
            Vector hits = sessionController.indexSearch(listForm.getQuery(), 0);
            // A null result counts as no hits. Each hit's toString must parse as a long; otherwise
            // new Long throws and the request ends in the catch of execute.
            for (int i = 0; hits != null && i < hits.size(); i++) {
                ids.add(new Long(hits.elementAt(i).toString()));
            }
        }
        // The ids keep the order in which the index returned the hits.
        SearchListArrayList itemList = new SearchListArrayList(WebContext.getInstance(request), ids, newInfoBean(request, sessionController, listForm));
        itemList.setConfigurator(new AreaNameControllerConfigurator(request));
        // "Search" is the area used to choose the menus.
        return showList(mapping, request, holderForm, listForm, itemList, "Search", "searchListLoadAction");
    }

    /** The text of the quick search, with " AND " and the SearchOption of the one named, if it has one. */
    private String getQuickSearchQuery(HttpServletRequest request, SessionController sessionController, SearchListHolderActionForm holderForm)
            throws Exception {
        String query = holderForm.getSearchText();
        ArrayList quickSearches = new QuickSearchHelper().getQuickSearchItems(request, sessionController);
        // Every quick search with the given name and a non-blank option wraps the query again; an
        // unknown or null name leaves the text unchanged.
        for (int i = 0; i < quickSearches.size(); i++) {
            QuickSearchControlBean quickSearch = (QuickSearchControlBean) quickSearches.get(i);
            if (quickSearch.getName().equals(holderForm.getQuickSearchName()) && quickSearch.getSearchOption() != null
                    && quickSearch.getSearchOption().trim().length() > 0) {
                // For searchText "report" and option "type:pdf", this yields "(report) AND
                // type:pdf".
                query = "(" + query + ") AND " + quickSearch.getSearchOption();
            }
        }
        return query;
    }

    /**
     * Built fresh for each load. The display identifier is taken from the form at this moment, so
     * later changes to the form's value don't reach this bean.
     */
    protected BaseOpenListInfoBean newInfoBean(HttpServletRequest request, SessionController sessionController, BaseListActionForm listForm) {
        BaseOpenListInfoBean infoBean = new BaseOpenListInfoBean();
        infoBean.setSessionController(sessionController);
        infoBean.setDisplayIdentifier(listForm.getDisplayIdentifier());
        // The controller helper captures the XmlController and the locale variant of this request.
        infoBean.setControllerHelper(new ListControllerHelper(request));
        return infoBean;
    }

    /**
     * Puts the open list with its header, page navigation and menus of the area into the list
     * form (request attribute listActionForm) and forwards to "showSearchList".
     */
    protected ActionForward showList(ActionMapping mapping, HttpServletRequest request, BaseListHolderActionForm holderForm,
            BaseListActionForm listForm, BaseOpenListArrayList itemList, String areaName, String loadAction) throws Exception {
        BaseListLoadHelper listHelper = new BaseListLoadHelper(WebContext.getInstance(request), request);
        // A missing navigateStartPos means position 0.
        int startPos = holderForm.getNavigateStartPos() == null ? 0 : Integer.parseInt(holderForm.getNavigateStartPos());
        // fill() must run before size() is read, so the navigation counts the filled list.
        itemList.fill();
        listForm.setItemList(itemList);
        listForm.setListHeader(createListHeader(listForm));
        listHelper.createListNavigation(startPos, itemList.size(), listForm);
        // These lists pass null in place of a folder.
        listHelper.createPullDownMenu(request, listForm, areaName, null);
        listHelper.createToolbarMenu(request, listForm, areaName, null);
        listForm.setLoadAction(loadAction);
        // Exposed as a request attribute in addition to being the session form.
        request.setAttribute("listActionForm", listForm);
        return mapping.findForward("showSearchList");
    }

    /** Columns: name, the folder paths, the change date and, for administrators, the ACL of a hit. */
    protected ListHeaderBean createListHeader(BaseListActionForm listForm) {
        ListHeaderBean headerBean = new ListHeaderBean();
        ArrayList titles = new ArrayList();
        // Widths of 40/40/20 fill the row; any admin columns are appended after date.
        titles.add(new ListHeaderTitleBean(headerBean, "name", "valdator.roiwebui.list.header.Name", false, "40%", "left", false));
        titles.add(new ListHeaderTitleBean(headerBean, "path", "valdator.roiwebui.list.header.Path", false, "40%", "left", false));
        titles.add(new ListHeaderTitleBean(headerBean, "date", "valdator.roiwebui.list.header.Date", false, "20%", "left", false));
        // the ACL of a hit (SearchListEntryController fills it); an event's entry has none
        if (listForm instanceof SearchListActionForm) {
            BaseListLoadHelper.createAdminListRows(listForm, titles, headerBean);
        }
        headerBean.setHeaderTitleBeans(titles);
        return headerBean;
    }
}
