/*
 * Builds tab helpers by reflection: each factory loads the class named in its public static field
 * and instantiates it through the no-argument constructor, so callers see only the interface
 * types.
 */
package valdator.roiwebui.ejb.designedattributestab;

public class DesignedAttributesTabGateway {

  public static String designedAttributesTabClass = "valdator.roiwebui.editmasks.designedattributestab.DesignedAttributesTabHelper";
  
  public static String extendedAttributesTabClass =  "valdator.roiwebui.viewmasks.extendedattributes.helper.ExtendedAttributesTabHelper";
  
  public static DesignedAttributesTabInterface getDesignedAttributesTabInstance() throws Exception {
    
    DesignedAttributesTabInterface utils = null;
    // A null class name yields a null result rather than an exception.
    if (designedAttributesTabClass != null) {
      // Load or construction failures propagate; a class not implementing the interface fails the
      // cast.
      utils = (DesignedAttributesTabInterface) Class.forName(designedAttributesTabClass).newInstance();
    }
    return utils;
  }
  
  
  public static ExtendedAttributesTabInterface getExtendedAttributesTabInstance() throws Exception {

    ExtendedAttributesTabInterface utils = null;
    if (extendedAttributesTabClass != null) {
      utils = (ExtendedAttributesTabInterface) Class.forName(extendedAttributesTabClass).newInstance();
    }
    return utils;
  }

}
