/*
 * Value for one message box line, fixed at construction since there are no setters; the
 * one-argument constructor leaves icon and link null, so the page must allow for both being
 * absent.
 */
package valdator.roiwebui.msgbox.beans;

/**
 * One line of a message box: icon, text and an optional JavaScript link (buttons use all three,
 * object lists icon and name, plain lines only the name).
 */
public class MsgBoxListBean {

	private String icon = null;
	private String name = null;
	private String link = null;

	public MsgBoxListBean(String name) {
		this.name = name;
	}

	public MsgBoxListBean(String icon, String name, String link) {
		this.icon = icon;
		this.name = name;
		this.link = link;
	}

	public String getIcon() { return icon; }
	public String getName() { return name; }
	public String getLink() { return link; }

}
