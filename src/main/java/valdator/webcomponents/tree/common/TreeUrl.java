/*
 * Two independent mutable strings, both null until set. Nothing checks that url and target are set
 * together.
 */
package valdator.webcomponents.tree.common;

/**
 * Link of a tree node: the URL and the target frame it opens in.
 */
public class TreeUrl {

    private String url = null;
    private String target = null;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
