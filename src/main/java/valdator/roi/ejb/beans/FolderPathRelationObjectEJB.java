package valdator.roi.ejb.beans;

/**
 * This is the bean class for the folder relation enterprise beans that keep the path index.
 */
public class FolderPathRelationObjectEJB extends RelationObjectEJB {
}
