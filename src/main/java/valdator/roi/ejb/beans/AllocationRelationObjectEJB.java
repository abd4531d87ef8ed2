package valdator.roi.ejb.beans;

/**
 * This is the bean class for the AllocationRelationObject enterprise bean.
 */
public class AllocationRelationObjectEJB extends RelationObjectEJB {
}
