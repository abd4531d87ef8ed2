/*
 * Turns search values into query strings made of field:value terms, bracketed [from TO to] ranges
 * and parenthesised OR/AND groups. getAllANDQuerys walks a table of search definitions, builds one
 * clause per row with buildQuery or buildToQuery, and joins the clauses with AND. Both builders
 * render each value through getValueFromDataType, which pads numbers with AttributeValue templates
 * and formats dates as digit strings. makeQuery instead loads ExtendedSearchInterface classes by
 * name and ORs their queries together. No state is kept between calls.
 */
package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class ExtendedSearchUtils {

  public static final String DATATYPE_DATEDATE = "DATEDATE";
  public static final String DATATYPE_DATETIME = "DATETIME";
  
  /**
   * Each non-null name is loaded and created through its no-arg constructor, and any load, create
   * or cast failure propagates. The results are folded left with buildORQuery, so queries A then B
   * give "(((A)) OR (B))". It returns null when no class yields a non-empty query.
   */
  public String makeQuery(String sc[], Hashtable ht,SessionController sctrl) throws Exception{
    String retString = null;
    
    if (sc != null && sc.length > 0){
      int len = sc.length;
      for (int i = 0;i < len;i++){
        if (sc[i] != null){
          Class searchClass = Class.forName(sc[i]);
          ExtendedSearchInterface esi = (ExtendedSearchInterface)searchClass.newInstance();
          String queryString = esi.getQuery(ht,sctrl);
          retString = buildORQuery(retString,queryString);
        }
      }
    }
    return retString;
  }
  
  /**
   * A scalar becomes "(v)". Array elements that render non-empty are quoted and ORed, so {"a","b"}
   * with field "Name" gives name:("a" OR "b"). The result is null if value is null or nothing
   * renders. Field names of one character are not prefixed.
   */
  public String buildQuery(Object value,String fieldname, String datatype) throws Exception{
    //array values are quoted and joined with OR
    String retString = null;
    if (value != null){
      if (!value.getClass().isArray()){
        String valstr = getValueFromDataType(value,datatype,0);
        if (valstr != null && valstr.length() != 0){
          retString = "(" + valstr + ")";
        }
      }else{
        String andstr = "";
        int len = Array.getLength(value);
        for (int i = 0;i < len;i++){
          String valstr = getValueFromDataType(Array.get(value, i),datatype,0);
          if (valstr != null && valstr.length() != 0){
            if (retString == null) retString = "(";
            retString += andstr + "\"" + valstr + "\"";
            andstr = " OR ";
          }
        }
        if (retString != null) retString += ")";
      }
      if (retString != null && fieldname != null && fieldname.length() > 1){
        retString = fieldname.toLowerCase() + ":"+ retString;
      }
    }
    return retString;
  }
  /**
   * A null bound is replaced by the datatype's minimum (-1) or maximum (1). For example, DATEDATE
   * from null to "20201231" gives "[00010101 TO 20201231]".
   */
  public String buildToQuery(Object valuefrom,Object valueto,String fieldname, String datatype) throws Exception{
    String retString = null;
    if (valuefrom != null || valueto != null){
      String valuefromstr = getValueFromDataType(valuefrom,datatype,-1);
      String valuetostr = getValueFromDataType(valueto,datatype,1);
      retString = "";
      if (fieldname != null && fieldname.length() > 1){
        retString = fieldname.toLowerCase() + ":";
      }
      retString += "["+ valuefromstr + " TO " + valuetostr + "]";
    }
    return retString;
  }

  /**
   * returnvalueMaxMin is 0 for an exact value, -1 for a lower bound and 1 for an upper bound, and
   * it only matters when value is null. An unrecognised datatype returns null, and a null datatype
   * throws.
   */
  private String getValueFromDataType(Object value, String datatype,int  returnvalueMaxMin ){
    String retValue = null;
    if (datatype.equals("STRING")){
      retValue = (String) value;
    }else if (datatype.equals(DATATYPE_DATEDATE)){
      if (value == null && returnvalueMaxMin!=0){
        if (returnvalueMaxMin == -1){
          retValue = "00010101";
        }else if (returnvalueMaxMin == 1){
          retValue = "99991231";
        }
      }else if (value instanceof String){
        retValue = (String) value;
      }else{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        retValue = sdf.format(value);
      }
    }else if (datatype.equals(DATATYPE_DATETIME)){
      if (value == null && returnvalueMaxMin != 0){
        if (returnvalueMaxMin == -1){
          retValue = "00010101000000";
        }else if (returnvalueMaxMin == 1){
          retValue = "99991231235959";
        }
      }else if (value instanceof String){
        retValue = (String) value;
      }else{
        // Minutes are kept, but seconds are always written as 00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm00");
        retValue = sdf.format(value);
      }
    }else if (datatype.equals("INTEGER")){
      if (value instanceof String){
        // Strings are parsed before the null check, so non-numeric text throws
        // NumberFormatException here.
        value = new Integer((String)value);      
      }
      if (value == null){
        if (returnvalueMaxMin == -1){
          value = new Integer(0);
        }else if (returnvalueMaxMin == 1){
          value = new Integer(Integer.MAX_VALUE);
        }
      }
      if (value != null || returnvalueMaxMin==0){
        retValue = AttributeValue.setIntegerValue("0000000000",(Integer)value);
      }
    }else if (datatype.equals("DOUBLE")){
      if (value instanceof String){
        value = new Double((String)value);
      }
      if (value == null){
        if (returnvalueMaxMin == -1){
          value = new Double(0);
        }else if (returnvalueMaxMin == 1){
          value = new Double(999999999999999.0);
        }
      }
      if (value != null || returnvalueMaxMin==0){
        retValue = AttributeValue.setDoubleValue("000000000000000.0000000000",'.',(Double)value);
      }
    }
    return retValue;
  }

  /**
   * Null and empty strings are treated alike. A single non-empty side is just wrapped in
   * parentheses, and the result is null when both sides are empty.
   */
  public String buildORQuery(String q1,String q2)throws Exception{
    String ret = null;
    if (q1 != null && q1.length() > 0 && q2 != null && q2.length() > 0){
      ret = "((" + q1 + ") OR (" + q2 + "))";
    }else if (q1 != null && q1.length() > 0){
      ret = "(" + q1 + ")";
    }else if (q2 != null && q2.length() > 0){
      ret = "(" + q2+ ")";
    }
    return ret;
  }
  /**
   * Follows the same rules as buildORQuery, joined with AND.
   */
  public String buildANDQuery(String q1,String q2)throws Exception{
    String ret = null;
    if (q1 != null && q1.length() > 0 && q2 != null && q2.length() > 0){
      ret = "((" + q1 + ") AND (" + q2 + "))";
    }else if (q1 != null && q1.length() > 0){
      ret = "(" + q1 + ")";
    }else if (q2 != null && q2.length() > 0){
      ret = "(" + q2+ ")";
    }
    return ret;
  }
  
  public String getAllANDQuerys(String searchdefs[][],Hashtable attr)throws Exception{
    //attr contains the values for the search
    //searchdefs contains the search definitions
    //index 0 for searchdefs means the from fieldname
    //index 1 for searchdefs means the to fieldname
    //index 2 for searchdefs means the search index"fieldname"
    //index 3 for searchdefs means the ancestor, if this are equal to null, no ancestor query is made
    //index 4 for searchdefs means the HITDirectives, for example "~0.5" 
    //index 5 for searchdefs means the Datatype
    String retString = "";
    // The ancestor clause is added at most once, taken from the first row that yields a clause and
    // has index 3 set.
    String ancestorstring = null;
    if (searchdefs != null && attr != null){
      int len = searchdefs.length;
      if (len > 0){
        String hdstr = "";
        for (int i = 0;i < len;i++){
          String andquery = null;
          // A row whose to-field is null is a single-value lookup. Otherwise it becomes a range
          // when either key is present, and the missing bound is filled by buildToQuery.
          // Hashtable.containsKey throws on a null key, so index 0 must be set.
          if (searchdefs[i][1] == null){
            if (attr.containsKey(searchdefs[i][0])){
              andquery = buildQuery(attr.get(searchdefs[i][0]),searchdefs[i][2],searchdefs[i][5]);
            }
          }else{
            if(attr.containsKey(searchdefs[i][0]) || attr.containsKey(searchdefs[i][1])){
              Object val1 = null;
              if (attr.containsKey(searchdefs[i][0]))val1 = attr.get(searchdefs[i][0]);
              Object val2 = null;
              if (attr.containsKey(searchdefs[i][1]))val2 = attr.get(searchdefs[i][1]);
              andquery = buildToQuery(val1,val2,searchdefs[i][2],searchdefs[i][5]);
            }
          }
          if (andquery != null){
            if (ancestorstring == null && searchdefs[i][3] != null){
              retString ="ancestors:"+ searchdefs[i][3];
              ancestorstring = retString;
              hdstr = " AND ";
            }
            // For example, the row {"t",null,"Title",null,"~0.5","STRING"} with t="abc" appends
            // "(title:(abc)~0.5)". When no row matches, the method returns "" rather than null.
            retString = retString + hdstr +"(" + andquery + (searchdefs[i][4] != null?searchdefs[i][4]:"") + ")";
            hdstr = " AND ";
          }
        }
      }
    }
    return retString;
  }
  
}
