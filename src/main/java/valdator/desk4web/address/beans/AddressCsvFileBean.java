/*
 * A mutable serializable pair of strings with plain getters and setters; both start as null and
 * the setters accept any value, including null.
 */
package valdator.desk4web.address.beans;

import java.io.Serializable;

/**
 * One entry of the export message box: name and download URL of an exported file or mailing list.
 */
public class AddressCsvFileBean implements Serializable {
    private String name = null;
    private String url = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
