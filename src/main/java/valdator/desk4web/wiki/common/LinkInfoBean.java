package valdator.desk4web.wiki.common;

import java.io.Serializable;

/**
 * Parsed form of a wiki link or image reference, built by WikiUtils.buildLinkInfoBean and turned
 * into a URL by WikiUtils.buildUrlFromLinkInfoBean.
 */
public class LinkInfoBean implements Serializable {
}
