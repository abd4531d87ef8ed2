/*
 * A mutable holder of one image path. imageUrl stays null until setImageUrl is called.
 */
package valdator.webcomponents.tree.common;

/**
 * Icon of a tree node, as a path below the image servlet.
 */
public class TreeIcon {

    private String imageUrl = null;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
