/*
 * Renders HTML option elements from up to two sources merged into one list. The first source is
 * value/text pairs from the page attributes "listValues" and "listTexts"; the second is a named
 * MetaDb option list loaded through OptionListHelper. Selected values come from a bean property or
 * page attribute. For a MetaDb list with no selection given, the helper's default value is used.
 * The merged list is sorted by OptionListSortHelper using sortMethod and sortDirection. Each
 * option's text is then translated through WebResourcesProperties for the request locale before it
 * is written. Errors are printed and stop further output.
 */
package valdator.roiwebui.taglibs;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ListInfoBean;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.taglibs.common.OptionListSortHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

public class OptionListTag extends TagSupport {
	private String name = null;

	private String defaultValue = null;

	private String defaultValueBean = null;

	private String defaultValueProperty = null;

	/**
	 * These defaults, "intern" and direction 0, go to the sort helper unchanged unless the page
	 * sets them.
	 */
	private String sortMethod = "intern";

	private int sortDirection = 0;

	public OptionListTag() {
		super();
	}

	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		try {
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			WebContext webContext = WebContext.getInstance(request);
			SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);

			ArrayList optionList = new ArrayList();

			Object listTexts = pageContext.getAttribute("listTexts");
			Object listValues = pageContext.getAttribute("listValues");
			// Both attributes must be present. They are used either as two ArrayLists or as two
			// pipe-separated strings.
			if (listValues != null && listTexts != null) {
				ArrayList listValuesArr = null;
				ArrayList listTextsArr = null;
				if (listValues instanceof ArrayList) {
					listValuesArr = (ArrayList) listValues;
					// listTexts is cast to ArrayList whenever listValues is one. Any other type
					// throws ClassCastException, which the outer catch handles.
					listTextsArr = (ArrayList) listTexts;
				} else if (listValues instanceof String) {
					listValuesArr = new ArrayList();
					listTextsArr = new ArrayList();
					// The pipe is escaped because split takes a regular expression. "a|b" with
					// "A|B" gives the pairs (a,A) and (b,B). Trailing empty parts are dropped, so
					// "a|b|" yields two values.
					String[] valList = ((String) listValues).split("\\|");
					String[] txtList = ((String) listTexts).split("\\|");
					int len = valList.length;
					// The loop count comes from the values, so the texts need at least as many
					// parts.
					for (int i = 0; i < len; i++) {
						listValuesArr.add(valList[i]);
						listTextsArr.add(txtList[i]);
					}
				}
				if (listValuesArr != null && listTextsArr != null) {
					int len = listValuesArr.size();
					for (int i = 0; i < len; i++) {
						ListInfoBean infoBean = new ListInfoBean();
						infoBean.setValue((String) listValuesArr.get(i));
						infoBean.setText((String) listTextsArr.get(i));
						optionList.add(infoBean);
					}
				}
			}

			OptionListHelper optionListHelper = new OptionListHelper(sessionController);

			boolean isMetaDb = false;
			String listName = name;
			// A blank name falls back to the page attribute "MetaDbKey". The catch covers an
			// attribute that is not a String.
			if (listName == null || listName.trim().length() == 0) {
				try {
					listName = (String) pageContext.getAttribute("MetaDbKey");
				} catch (Exception e) {
				}
			}
			// isMetaDb records that a MetaDb list was loaded; it turns on the default-value
			// fallback below. MetaDb options are appended after the page-attribute options and
			// before sorting.
			if (listName != null && listName.trim().length() > 0) {
				isMetaDb = true;
				optionListHelper.setOptionListName(listName);
				optionList.addAll(optionListHelper.getOptionList());
			}

			Hashtable defVal = null;
			// Lookup order is request, session, page, then a plain page attribute named
			// defaultValueProperty. Application scope is not searched here.
			if (defaultValueProperty != null) {
				Object value = null;
				try {
					value = RequestUtils.lookup(pageContext, defaultValueBean, defaultValueProperty, "request");
				} catch (Exception e) {
				}
				try {
					if (value == null) {
						value = RequestUtils.lookup(pageContext, defaultValueBean, defaultValueProperty, "session");
					}
				} catch (Exception e) {
				}
				try {
					if (value == null) {
						value = RequestUtils.lookup(pageContext, defaultValueBean, defaultValueProperty, "page");
					}
				} catch (Exception e) {
				}
				try {
					if (value == null) {
						value = pageContext.getAttribute(defaultValueProperty);
					}
				} catch (Exception e) {
				}
				if (value != null) {
					// defVal is used as a set: its keys are the selected values and every mapped
					// value is an empty string.
					defVal = new Hashtable();
					// A list or array selects each element's toString. For example, an int[] {1,2}
					// selects "1" and "2".
					if (value instanceof ArrayList) {
						ArrayList valArrayList = (ArrayList) value;
						int len = valArrayList.size();
						for (int i = 0; i < len; i++) {
							defVal.put(valArrayList.get(i).toString(), "");
						}
					} else if (value.getClass().isArray()) {
						int len = Array.getLength(value);
						for (int i = 0; i < len; i++) {
							defVal.put(Array.get(value, i).toString(), "");
						}
					} else if (value instanceof String && ((String) value).indexOf("$//$") != -1) {
						String[] valArray = ((String) value).split("\\$//\\$");
						int len = valArray.length;
						for (int i = 0; i < len; i++) {
							defVal.put(valArray[i], "");
						}
					} else if (value instanceof String && ((String) value).indexOf("$//$") != -1) {
						String[] valArray = ((String) value).split("\\$//\\$");
						int len = valArray.length;
						for (int i = 0; i < len; i++) {
							defVal.put(valArray[i], "");
						}
					} else {
						try {
							defVal.put(value.toString(), "");
						} catch (Exception e) {
						}
					}
				}
			}
			// This applies only when no selection was resolved. An explicit selection suppresses
			// the helper's default even when it matches no option.
			if (defVal == null && isMetaDb) {
				defVal = new Hashtable();
				defVal.put(optionListHelper.getDefaultValue(), "");
			}

			OptionListSortHelper sortHelper = new OptionListSortHelper(webContext);
			// Sorting runs after merging, so options from both sources are ordered together.
			sortHelper.performSort(optionList, sortMethod, sortDirection);

			JspWriter out = pageContext.getOut();
			int len = optionList.size();
			String value = null;
			String text = null;
			for (int i = 0; i < len; i++) {
				value = ((ListInfoBean) optionList.get(i)).getValue();
				text = ((ListInfoBean) optionList.get(i)).getText();
				char quoteChar = 34;
				if (value.indexOf('"') != -1) {
					quoteChar = 39;
				}
				out.print(new StringBuffer().append("<option value=").append(quoteChar).append(value).append(quoteChar).toString());
				// Selection is an exact string match on the raw value, made before any translation
				// of the text.
				if (defVal != null && defVal.containsKey(value)) {
					out.print(" selected=\"selected\"");
				}
				out.print(">\n");
				// The stored text is used as a resource key. Its translation for the request
				// locale is what appears inside the option.
				out.print(new StringBuffer().append(wrp.getText(webContext.getLocale(), text)).append("\n").toString());
				out.print("</option>\n");
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return SKIP_BODY;
	}

	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultValueBean() {
		return defaultValueBean;
	}

	public void setDefaultValueBean(String defaultValueBean) {
		this.defaultValueBean = defaultValueBean;
	}

	public String getDefaultValueProperty() {
		return defaultValueProperty;
	}

	public void setDefaultValueProperty(String defaultValueProperty) {
		this.defaultValueProperty = defaultValueProperty;
	}

	public String getSortMethod() {
		return sortMethod;
	}

	public void setSortMethod(String sortMethod) {
		this.sortMethod = sortMethod;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}
}
