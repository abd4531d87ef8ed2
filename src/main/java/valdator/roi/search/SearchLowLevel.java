package valdator.roi.search;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.interfaces.home.SearchHome;
import valdator.roi.ejb.interfaces.remote.SearchRemote;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;

public class SearchLowLevel {
	

    /**
     * Whether the ACL tables and access conditions are added; computed by
     * setWithDeletorAndSetAccessSettings when a classname array is set, not at openSearch, and
     * part of the statement-cache key.
     */
    private boolean setAccessSettings=false;
    

 
      /**
       * Value of the search clause
       */
      public static final int NOT = 0;
	  /**
	   * Keywords placed between the two fragments that setSearchClause(SearchClassIntern, Vector)
	   * combines; each is padded with one space on both sides.
	   */
	  protected static final String NOT_STR = "NOT"; 

      /**
       * Value of the search clause
       */
      public static final int AND = 1;
 	  protected static final String AND_STR = "AND"; 

      /**
       * Value of the search clause
       */
      public static final int OR  = 2;
	  protected static final String OR_STR = "OR"; 

	  /**
	   * Value of the search clause (not set)
	   */
	  public static final int NOP = 3;
	  
	  /**
	   * Prefix of every table alias: the n-th classname gets this prefix plus n, so the first
	   * (master) table is always roi_0, which the deletor, count and access conditions name
	   * directly, and positional joins and attributes build their aliases from a position the same
	   * way.
	   */
	  private static final String ALIASE_NAME="roi_";

      /**
       * Sort specification
       */
      public static final int SORTORDER_DESCENDING         = 0;
      /**
       * Sort orders read by setSortSpecification; the two LOWER variants also wrap the column in
       * the text returned by DatabaseInterface.getLower, and any other value leaves the direction
       * empty.
       */
      public static final int SORTORDER_LOWER_DESCENDING   = 1;
      public static final int SORTORDER_ASCENDING          = 2;
      public static final int SORTORDER_LOWER_AESCENDING   = 3;

      /**
       * Qualification of the search clause
       */
      public static final int EQUAL                        = 0;
      /**
       * Qualifiers dispatched in setAttributeQualificationOnly: IS_NULL and IS_NOT_NULL bind no
       * value, IN and NOT_IN hand their value as a String to the DatabaseInterface instead of
       * binding it, and all others bind exactly one value.
       */
      public static final int LESS_THAN                    = 1;
      public static final int LESS_THAN_EQUAL              = 2;
      public static final int GREATER_THAN                 = 3;
      public static final int GREATER_THAN_EQUAL           = 4;
      public static final int NOT_EQUAL                    = 5;
      public static final int IS_NULL                      = 6;
      public static final int IS_NOT_NULL                  = 7;
      public static final int LIKE                         = 8;
      public static final int NOT_LIKE                     = 9;
      public static final int IN                           = 10;
      public static final int NOT_IN                       = 11;

      /**
       * Determine the comparision mode
       */
      public static final int DATE_COMP_YEAR               = 0;
      /**
       * Passed unchanged as the qualification int by the setAttributeDATE_COMP_* methods.
       */
      public static final int DATE_COMP_MONTH              = 1;
      public static final int DATE_COMP_DAY                = 2;
      public static final int DATE_COMP_HOUR               = 3;
      public static final int DATE_COMP_MIN                = 4;
      public static final int DATE_COMP_SEC                = 5;

      /**
       * Debug mode
       */
	  private boolean debug=false;


	  /**
	   * Result handle returned by the remote openSearch; the item readers go through it once
	   * checkOpenSearch finds searchRemote set.
	   */
	  private SearchResultSet searchResultSet = null;

	  /**
	   * With deletor
	   */
      private boolean withDeletor=true;

	  /**
	   * Object type
	   */
	  public static final int OBJECTTYPE_ATTRIBUTE = 1;
	  /**
	   * Record kinds stored in SearchClassIntern.objectType; setValdatorSearchObjectVector
	   * switches on them to decide which fields of a record it reads. The _POS kinds name a table
	   * by its index in the classname array instead of by name or alias.
	   */
	  public static final int OBJECTTYPE_CONTENT = 2;
	  public static final int OBJECTTYPE_SEARCHCLAUSE = 3;
	  public static final int OBJECTTYPE_CLASSNAME = 4;
	  public static final int OBJECTTYPE_JOIN = 5;
	  public static final int OBJECTTYPE_CONTEXT = 6;
	  public static final int OBJECTTYPE_SORTSPEZIFICATION = 7;
	  public static final int OBJECTTYPE_ADDCLASSNAME_ALIAS = 8;
	  public static final int OBJECTTYPE_DISTINCTSPEZIFICATION = 9;
	  
	  public static final int OBJECTTYPE_JOIN_POS = 10;
	  
	  public static final int OBJECTTYPE_SORTSPEZIFICATION_BYPOSITION = 11;
	  
	  public static final int OBJECTTYPE_ATTRIBUTE_POS = 12;


      /**
       * Defaults of a fresh SearchClassIntern, meaning the creating builder call did not set that
       * field.
       */
      public static final int OBJECTTYPE_NOTYPE = -1;
      public static int SEARCHCLAUSE_NOCLAUSE = -1;
	  public static int QUALIFICATION_NOQUALIFICATION = -1;

	  /**
	   * Stack of search specifications
	   */
	  private Vector stack = new Vector();

	  /**
	   * Stores the classname and the alias of the table
	   */
	  private String[] className = null;
	  /**
	   * Parallel arrays from the latest classname record: aliasClassName[x] is the alias of
	   * className[x]; getAttributeAlias maps an alias back to its class through them and
	   * getClassnameAt indexes className for positional records.
	   */
	  private String[] aliasClassName = null;
	  
	  /**
	   * Delete behavior
	   */
	  private boolean[] delBehavior = null;
	  
	  /**
	   * Recover behavior
	   */
	  private boolean[] recBehavior = null;

	  
	  private Vector bindValues =new Vector();
	  private boolean withBind = true;
	  

	  /**
	   * Store the search specifications in object
	   */
	  private Vector vSearch =new Vector();

	  /**
	   * Stores the contextclassbnames
	   */
	  private Vector vContextClassname = new Vector();

	  /**
	   * Counts all context occurrences
	   */
	  private int contextCount = 0;
	  
	  /**
	   * UNION level
	   */
	  private int unionlevel = 0;

	  
	  /**
	   * Store where clauses
	   */
	  private Vector whereStack = new Vector();
	  private Vector whereStack2 = new Vector();
	  
	  /**
	   * Store join clauses
	   */
	  private Vector joinStack = new Vector();

	  private Vector whatStack = new Vector();
	  /**
	   * Maps the upper-cased alias (the class name itself when no aliases were given) to the
	   * generated roi_N alias; rebuilt for every union level.
	   */
	  private Hashtable aliasHash = new Hashtable();
	  
	  /**
	   * Final bind list handed to the remote search, in placeholder order: the deletor value, then
	   * the where values, then the five access values.
	   */
	  private Vector bindAttributeValue =new Vector();
	  /**
	   * Where-clause bind values collected while fragments are built; each value is inserted at
	   * index 0, so the newest comes first, matching the way setSearchClause puts the newest
	   * fragment on the left.
	   */
	  private Vector bindAttributeValueFromSelect =new Vector();

	  /**
	   * Stores the masterTable classname
	   */
	  private String masterTable = null;

	  /**
	   * Stores the columns for the select statement
	   */
	  private Hashtable columnsHash = new Hashtable();

	  /**
	   * Columns of the attributes by upper-case attribute name, per upper-case classname
	   */
	  private Hashtable attributeColumns = new Hashtable();
	  
	  /**
	   * Statement under construction; after openSearch or specialSearch it holds the last
	   * generated SQL, which getSQL returns.
	   */
	  private StringBuffer select = new StringBuffer();
	  
	  /**
	   * Remote session bean created by openSearch or specialSearch; null is what checkOpenSearch
	   * treats as not opened.
	   */
	  private SearchRemote searchRemote = null;
	  
	  private SessionController sessionController = null;
	  
	  /**
	   * countOnly replaces the column list with count(roi_0.ID) and drops order by and group by;
	   * countOnlyNoAccess also turns off access checks, but is read only inside
	   * setWithDeletorAndSetAccessSettings.
	   */
	  private boolean countOnly = false;
	  private boolean countOnlyNoAccess = false;
	  
	  /**
	   * Drops order by and appends the database's limit clause for one row.
	   */
	  private boolean onlyOneElement = false;
	  
	  private InitialContext initial = null;
      /**
       * Static, so shared by all instances: maps searchName plus the two flags to the generated
       * StringBuffer; entries are never removed.
       */
      private static Hashtable selectStatmentCache = new Hashtable();
      
      /**
       * The single distinct record, kept outside vSearch; a second setDistinctSpezification call
       * replaces the first.
       */
      private SearchClassIntern distinctValues = null;
      private boolean isDistinct = false;
 
  /**
   *
   * Constructor
   * Creates an instance of the object
   *
   * @param		sessionController SessionController [Implicit parameter]
   */	
	public SearchLowLevel(SessionController sessionController) {
      // The controller supplies class metadata, the login user and role for bind values, and the
      // login and admin flags used for access settings; it is also passed to the remote bean.
      this.sessionController = sessionController;
	}

	/**
	 * adds a union to the search
	 *
	 */
	public void addUnion() {
	  // Every record created after this call carries the higher level and lands in a later select
	  // of the union. Levels are only ever raised, so vSearch stays ordered by level, which the
	  // grouping loop in setValdatorSearchObjectVector relies on.
	  unionlevel++;
	}
  /**
   *
   * Sets the BIND mode on
   *
   * @param	none
   * @return	void
   * @throws	none
   */

	public void setBindOn() {
	  withBind = true;
	}
	public void setCountOnly() {
		// Keeps access checks in effect for the count.
		setCountOnly(false);
	}
	  /**
	   * set the with deletor behaviour
	   * 
	   * @param withDeletor boolean
	   */
    public void setWithDeletor(boolean withDeletor){
    	this.withDeletor = withDeletor;
    }
  /**
   *
   * Places count(*) in the 'select', not the columns:
   *
   * @param		flag - true - only count(*) without access check, false - only count(*)
   * @return	void
   * @throws	none
   */

	public void setCountOnly(boolean flag) {

	  // Calling this after setClassname still switches to count(*) but leaves setAccessSettings as
	  // already computed, so the no-access variant must come before setClassname to matter.
	  countOnly=true;
	  countOnlyNoAccess = flag;
	}


	
	public void setOnlyOneElement() {
	  onlyOneElement=true;
	}
	


  /**
   *
   * Determines if the debug mode is on
   *
   * @param	b - debug on
   * @return	void
   * @throws	none
   */

	public void setDebug(boolean b) {

	   debug=b;

    }

  /**
   *
   * Sets the the sort spezification
   *
   * @param		sClassnames - Classnames
   * @param		sAttnames - Attributenames
   * @param		bOrders   - Sort orderts
   * @return	void
   * @throws	none
   */



	public void setSortSpezification(String[] sClassnames, String[] sAttnames, int[] bOrders) {

	  // The three arrays are parallel by index and the record is used only when all three are
	  // non-null. Only the sort of the last union level is appended, after the final select, so it
	  // orders the whole union.
	  SearchClassIntern sci = new SearchClassIntern(unionlevel);
	  sci.setSortClassnames(sClassnames);
	  sci.setSortAttnames(sAttnames);
	  sci.setSortOrders(bOrders);
	  sci.setObjectType(OBJECTTYPE_SORTSPEZIFICATION);
	  vSearch.addElement(sci);

	}
    /**
     * Sets the order specification by position
     * The positions are used as given in the order by clause
     * 
     * @param positions The positions
     * @param bOrders The sort orders
     */
	public void setSortSpezificationByPosition(String[] positions, int[] bOrders) {

	  // Positions are written verbatim into the order by clause, e.g. "2" for the second select
	  // column; the null sort classnames are what mark this record for the by-position branch.
	  SearchClassIntern sci = new SearchClassIntern(unionlevel);
	  sci.setSortClassnames(null);
	  sci.setSortAttnames(positions);
	  sci.setSortOrders(bOrders);
	  sci.setObjectType(OBJECTTYPE_SORTSPEZIFICATION_BYPOSITION);
	  vSearch.addElement(sci);

	}
	
	/**
	 * Sets the the distinct spezification
	 *
	 * @param		sDistinctClassnames - Classnames
	 * @param		sDistinctAttnames - Attributenames
	 * @return	void
	 * @throws	none
	 */
	public void setDistinctSpezification(String[] sDistinctClassnames, String[] sDistinctAttnames) {

	  // Not added to vSearch: the record is held in distinctValues and read by getColumns and
	  // openSearch, so its union level has no effect.
	  SearchClassIntern sci = new SearchClassIntern(unionlevel);
	  sci.setDistinctClassnames(sDistinctClassnames);
	  sci.setDistinctAttnames(sDistinctAttnames);
	  sci.setObjectType(OBJECTTYPE_DISTINCTSPEZIFICATION);

	  this.distinctValues = sci;
	  this.isDistinct = true;
	}
  /**
   *
   * Sets the the classname
   *
   * @param		s - Classname
   * @return	void
   * @throws	none
   */

	public void setClassname(String[] s){

	  // Aliases equal the class names, so later records refer to each table by its own name.
	  setClassname(s, s, null, null);
	}
	
	/**
	 * Sets the the classname
	 * @param		s 					- Classname
	 * @param		aliases				- aliases, length must be equal length of classnames
	 * @return      void
	 * @throws	    none
	 */
public void setClassname(String[] s, String[] aliases){

	  setClassname(s, aliases, null, null);
	}
	
	/**
	 * Sets the the classname
	 * @param		s 					- Classname
	 * @param		aliases				- aliases, length must be equal length of classnames
	 * @param		delBehavior			- the delete behavior
	 * @param recBehavior
	 * @return      void
	 * @throws	    none
	 */
	public void setClassname(String[] s, String[] aliases, boolean[] delBehavior, boolean[] recBehavior){

	  // The arrays are kept by reference and read only when openSearch runs; aliases must be at
	  // least as long as the classnames, because the FROM loop indexes both with the same x.
	  SearchClassIntern sci = new SearchClassIntern(unionlevel);
	  sci.setClassname(s);
	  sci.setAliasClassname(aliases);
	  sci.setDelBehavior(delBehavior);
	  sci.setRecBehavior(recBehavior);
	  sci.setObjectType(OBJECTTYPE_CLASSNAME);
	  // Evaluated now rather than at openSearch: the first classname becomes the provisional
	  // master table and decides setAccessSettings and withDeletor.
	  setWithDeletorAndSetAccessSettings(s);
	  vSearch.addElement(sci);

	}

   /**
    * Adds more classnames
    *
    * @param		classname - Classname
    * @param		alias - Alias
    * @return	void
    * @throws	none
    */
 	public void addClassname(String classname, String alias) {

	  SearchClassIntern sci = new SearchClassIntern(unionlevel);
	  sci.setAddClassname(classname);
	  sci.setAddClassnameAlias(alias);
	  sci.setObjectType(OBJECTTYPE_ADDCLASSNAME_ALIAS);
	  vSearch.addElement(sci);
 }

  /**
   *
   * Adds a search qualification
   * @param		searchClause - AND or OR
   * @return	void
   * @throws	none
   */


   public void setSearchClause(int searchClause) {

     // Only AND and OR create a record; any other value, NOT included, adds nothing.
     if (searchClause == AND) {
       setSearchClauseAND();
     } else if (searchClause == OR) {
	   setSearchClauseOR();
	 }


   }


   /**
    *
    * Adds a logical AND to the search statement
    * @return	void
    * @throws	none
    */
  public void setSearchClauseAND() {

	// The clause is applied when the record is replayed and folds the two fragments pushed just
	// before it. Example: EQUAL a, EQUAL b, AND, EQUAL c, OR yields "(c OR (b AND a))".
	SearchClassIntern sci = new SearchClassIntern(unionlevel);
	sci.setSearchClause(AND);
	sci.setObjectType(OBJECTTYPE_SEARCHCLAUSE);
	vSearch.addElement(sci);

  }


   /**
    *
    * Adds a logical OR to the search statement
    * @return	void
    * @throws	none
    */
  public void setSearchClauseOR() {

	// Same folding as setSearchClauseAND, with OR as the joiner.
	SearchClassIntern sci = new SearchClassIntern(unionlevel);
	sci.setSearchClause(OR);
	sci.setObjectType(OBJECTTYPE_SEARCHCLAUSE);
	vSearch.addElement(sci);


  }


   /**
    *
    * Adds a join
    * @param		rightClassname - RightClassname
    * @param		rightAttribteName - RightAttribteName
    * @param		leftClassname - LeftClassname
    * @param		leftAttribteName - LeftAttribteName
    * @return	void
    * @throws	none
    */


public void setJoin(String rightClassname, String rightAttribteName, String leftClassname, String leftAttribteName) {

	// A null classname side uses the master table alias and a null attribute name uses ID, so
	// setJoin(null, null, "B", "REF") yields "<alias of B>.<column of REF>=roi_0.ID". Like an
	// attribute, the fragment takes a slot on the where stack and needs a search clause to be
	// combined with the others.
	SearchClassIntern sci = new SearchClassIntern(unionlevel);
	sci.setRightAttributeClassname(rightClassname);
	sci.setRightAttributeName(rightAttribteName);
	sci.setLeftAttributeClassname(leftClassname);
	sci.setLeftAttributeName(leftAttribteName);
	sci.setObjectType(OBJECTTYPE_JOIN);
	vSearch.addElement(sci);

  }
  /**
   * Adds a join
   * @param		rightClassnamePos - RightClassname position
   * @param		rightAttribteName - RightAttribteName
   * @param		leftClassnamePos - LeftClassname position
   * @param		leftAttribteName - LeftAttribteName
   * @return	void
   */
  public void setJoin(int rightClassnamePos, String rightAttribteName, int leftClassnamePos, String leftAttribteName){

	// Positions become aliases directly, position 1 giving roi_1, so they must follow the order of
	// the classname array.
	SearchClassIntern sci = new SearchClassIntern(unionlevel);
	sci.setRightAttClassnamePos(new Integer(rightClassnamePos));
	sci.setRightAttributeName(rightAttribteName);
	sci.setLeftAttClassnamePos(new Integer(leftClassnamePos));
	sci.setLeftAttributeName(leftAttribteName);
	sci.setObjectType(OBJECTTYPE_JOIN_POS);
	vSearch.addElement(sci);

  }

  public void setAttribute(int attClassnamePos, String attName, Object attValue, boolean ignoreCase, int qualifier) {
	// LIKE and NOT_LIKE go through their own methods so the database-specific wildcard replacement
	// runs first; every other qualifier goes straight to setAttributeData.
	if (qualifier == LIKE) {
	  setAttributeLIKE(attClassnamePos, attName, attValue, ignoreCase);
	} else if (qualifier == NOT_LIKE) {
	  setAttributeNOT_LIKE(attClassnamePos, attName, attValue, ignoreCase);
	} else {
	  setAttributeData(attClassnamePos, attName, attValue, qualifier, ignoreCase);
	}
  }

   public void setAttribute(String attClassname, String attName, Object attValue, boolean ignoreCase, int qualifier) {
     // Same routing as the positional overload above.
     if (qualifier == LIKE) {
	   setAttributeLIKE(attClassname, attName, attValue, ignoreCase);
	 } else if (qualifier == NOT_LIKE) {
	   setAttributeNOT_LIKE(attClassname, attName, attValue, ignoreCase);
	 } else {
       setAttributeData(attClassname, attName, attValue, qualifier, ignoreCase);
     }
   }



   /**
    *
    * Adds a search qualification for class EQUAL
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */

   public void setAttributeEQUAL(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, EQUAL, ignoreCase);
   }



   /**
    *
    * Adds a search qualification for class NOT_EQUAL
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeNOT_EQUAL(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, NOT_EQUAL, ignoreCase);
   }


   /**
   *
   * Adds a search qualification for class NOT_IN
   * The attValue must be a string separatet with collon (',')
   *
   * @param		attClassname - ClassName
   * @param		attName - Attributes
   * @param		attValue - Value for attribute
   * @param		ignoreCase - Ignore Upper and Lowercase
   * @return	void
   * @throws	none
   */
  public void setAttributeNOT_IN(String attClassname, String attName, Object attValue, boolean ignoreCase) {
    // The comma-separated list is not bound: setAttributeQualificationOnly casts it to String and
    // hands it to getQualifierStatement, so any other type fails there with a ClassCastException.
    setAttributeData(attClassname, attName, attValue, NOT_IN, ignoreCase);
  }

  /**
  *
  * Adds a search qualification for class IN
  * The attValue must be a string separatet with collon (',')
  *
  * @param		attClassname - ClassName
  * @param		attName - Attributes
  * @param		attValue - Value for attribute
  * @param		ignoreCase - Ignore Upper and Lowercase
  * @return	void
  * @throws	none
  */
 public void setAttributeIN(String attClassname, String attName, Object attValue, boolean ignoreCase) {
   setAttributeData(attClassname, attName, attValue, IN, ignoreCase);
 }


   /**
    *
    * Adds a search qualification for class DATE_COMP_DAY
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_DAY(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, DATE_COMP_DAY, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_HOUR
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_HOUR(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, DATE_COMP_HOUR, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_MIN
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_MIN(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, DATE_COMP_MIN, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_MONTH
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_MONTH(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, DATE_COMP_MONTH, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_SEC
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_SEC(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, DATE_COMP_SEC, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_YEAR
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_YEAR(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, DATE_COMP_YEAR, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class GREATER_THAN
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeGREATER_THAN(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, GREATER_THAN, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class GREATER_THAN_EQUAL
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeGREATER_THAN_EQUAL(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, GREATER_THAN_EQUAL, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class IS_NOT_NULL
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeIS_NOT_NULL(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, IS_NOT_NULL, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class IS_NULL
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeIS_NULL(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, IS_NULL, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class LESS_THAN
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeLESS_THAN(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, LESS_THAN, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class LESS_THAN_EQUAL
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeLESS_THAN_EQUAL(String attClassname, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassname, attName, attValue, LESS_THAN_EQUAL, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class LIKE
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeLIKE(String attClassname, String attName, Object attValue, boolean ignoreCase) {

	// The value is translated before it is stored, so the cache-hit path, which only rebinds
	// stored values, binds the already translated string.
	attValue =replaceWildeCards(attValue);
	setAttributeData(attClassname, attName, attValue, LIKE, ignoreCase);

  }


   /**
    *
    * Adds a search qualification for class NOT_LIKE
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeNOT_LIKE(String attClassname, String attName, Object attValue, boolean ignoreCase) {

	attValue =replaceWildeCards(attValue);
	setAttributeData(attClassname, attName, attValue, NOT_LIKE, ignoreCase);

   }


   // ----------------------------


   /**
    *
    * Adds a search qualification for class EQUAL
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */

   public void setAttributeEQUAL(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, EQUAL, ignoreCase);
   }



   /**
    *
    * Adds a search qualification for class NOT_EQUAL
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeNOT_EQUAL(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, NOT_EQUAL, ignoreCase);
   }


   /**
   *
   * Adds a search qualification for class NOT_IN
   * The attValue must be a string separatet with collon (',')
   *
   * @param		attClassnamePos - ClassName position
   * @param		attName - Attributes
   * @param		attValue - Value for attribute
   * @param		ignoreCase - Ignore Upper and Lowercase
   * @return	void
   * @throws	none
   */
  public void setAttributeNOT_IN(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, NOT_IN, ignoreCase);
  }

  /**
  *
  * Adds a search qualification for class IN
  * The attValue must be a string separatet with collon (',')
  *
  * @param		attClassnamePos - ClassName position
  * @param		attName - Attributes
  * @param		attValue - Value for attribute
  * @param		ignoreCase - Ignore Upper and Lowercase
  * @return	void
  * @throws	none
  */
 public void setAttributeIN(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
   setAttributeData(attClassnamePos, attName, attValue, IN, ignoreCase);
 }


   /**
    *
    * Adds a search qualification for class DATE_COMP_DAY
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_DAY(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_DAY, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_HOUR
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_HOUR(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_HOUR, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_MIN
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_MIN(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_MIN, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_MONTH
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_MONTH(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_MONTH, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_SEC
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_SEC(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_SEC, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class DATE_COMP_YEAR
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeDATE_COMP_YEAR(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_YEAR, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class GREATER_THAN
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeGREATER_THAN(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, GREATER_THAN, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class GREATER_THAN_EQUAL
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeGREATER_THAN_EQUAL(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, GREATER_THAN_EQUAL, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class IS_NOT_NULL
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeIS_NOT_NULL(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, IS_NOT_NULL, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class IS_NULL
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeIS_NULL(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, IS_NULL, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class LESS_THAN
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeLESS_THAN(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, LESS_THAN, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class LESS_THAN_EQUAL
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeLESS_THAN_EQUAL(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {
     setAttributeData(attClassnamePos, attName, attValue, LESS_THAN_EQUAL, ignoreCase);
   }


   /**
    *
    * Adds a search qualification for class LIKE
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeLIKE(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {

     // Same translation as the named LIKE variant, done before the record is stored.
     attValue =replaceWildeCards(attValue);
     setAttributeData(attClassnamePos, attName, attValue, LIKE, ignoreCase);

  }


   /**
    *
    * Adds a search qualification for class NOT_LIKE
    * @param		attClassnamePos - ClassName position
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */
   public void setAttributeNOT_LIKE(int attClassnamePos, String attName, Object attValue, boolean ignoreCase) {

     attValue =replaceWildeCards(attValue);
     setAttributeData(attClassnamePos, attName, attValue, NOT_LIKE, ignoreCase);

   }



    private Object replaceWildeCards(Object attValue) {

      // Values that are not Strings, such as numbers or dates, pass through untouched; if the
      // DatabaseInterface cannot be obtained or the replacement throws, the original string is
      // kept.
      if (attValue instanceof String) {

		try {

          DatabaseUtils du = new DatabaseUtils();
		  DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
		  String s = (String) attValue;
		  s = dbi.replaceWildCards(s);
		  attValue = s;
		} catch (Exception e) {
		  // keep the value unchanged
		}
	  }

      return attValue;
	}


   /**
    *
    * Adds a search qualification for a simple attribute
    * @param		attClassname - ClassName
    * @param		attName - Attributes
    * @param		attValue - Value for attribute
    * @param		qual - Qualification
    * @param		ignoreCase - Ignore Upper and Lowercase
    * @return	void
    * @throws	none
    */

   public void setAttributeData(String attClassname, String attName, Object attValue, int qual, boolean ignoreCase) {

     // Values are stored as given; lower-casing for ignoreCase and wildcard escaping happen later,
     // when the record is replayed.
     SearchClassIntern sci = new SearchClassIntern(unionlevel);
     sci.setAttributeQualification(qual);
     sci.setAttributeName(attName);
     sci.setAttributeValue(attValue);
     sci.setIgnoreCase(ignoreCase);
     sci.setObjectType(OBJECTTYPE_ATTRIBUTE);
     sci.setAttributeClassname(attClassname);

     // attName must not be null here. Naming the deletor attribute in any condition, whatever the
     // qualifier, drops the automatic deletor filter for the whole search and so also changes the
     // cache key.
     if (attName.equalsIgnoreCase(GlobalObjectClientBean.DELETOR_ATTRIBUTE)) {
      //Remove all delete filter from the search
      withDeletor =false;
     }
     vSearch.addElement(sci);

   }
   public void setAttributeData(int attClassnamePos, String attName, Object attValue, int qual, boolean ignoreCase) {

       SearchClassIntern sci = new SearchClassIntern(unionlevel);
       sci.setAttributeQualification(qual);
       sci.setAttributeName(attName);
       sci.setAttributeValue(attValue);
       sci.setIgnoreCase(ignoreCase);
       // The position goes into the left-position slot that joins also use;
       // setAttributeQualificationPos reads it back to build roi_<pos>.
       sci.setObjectType(OBJECTTYPE_ATTRIBUTE_POS);
       sci.setLeftAttClassnamePos(new Integer(attClassnamePos));
       if (attName.equalsIgnoreCase(GlobalObjectClientBean.DELETOR_ATTRIBUTE)) {
        //Remove all delete filter from the search
        withDeletor =false;
       }
       vSearch.addElement(sci);
     }

   /**
    *
    * Adds a context qualification
    * @param		sWhere - Context Where clause
    * @param		contectClassname - contectClassname
    * @return	void
    * @throws	none
    */

   public void setContext(String sWhere, String contectClassname) {

     SearchClassIntern sci = new SearchClassIntern(unionlevel);
	 sci.setAttributeName(contectClassname);
     sci.setAttributeValue(sWhere);
	 sci.setObjectType(OBJECTTYPE_CONTEXT);
     vSearch.addElement(sci);

   }

 /**
  *
  * Generates the select statement from object
  *
  * @param		tableName with the table
  * @param		searchName name for the statement cache or null
  * @return	the select statement
  */

private String setValdatorSearchObjectVector(String tableName, String searchName) throws Exception {
   
  // Per-build state is reset first so an instance can be opened more than once; the column-name
  // cache attributeColumns and the classname arrays are kept.
  whereStack = new Vector();
  aliasHash = new Hashtable();
  columnsHash = new Hashtable();
  
  // Aliases are numbered from 0 again for each union level.
  int aliasCounter = 0;
  String aliasName = ALIASE_NAME;
  masterTable = null;
  StringBuffer from = new StringBuffer();
  String column="ID";
  String sort = null;
  
  bindAttributeValue =new Vector();
  bindAttributeValueFromSelect =new Vector();
  
  select = new StringBuffer();
  
  // The flags are appended because they change the SQL text: searchName "docs" with access on and
  // deletor off becomes the key "docs_true_false". Only these flags are added, so one searchName
  // must always be used with the same shape of records.
  if ( searchName != null){
  	  searchName = new StringBuffer().append(searchName).append("_").append(setAccessSettings).append("_").append(withDeletor).toString();
  }

  if (vSearch != null) {
  	

  	//check the cache
	if ( searchName!=null && selectStatmentCache.containsKey(searchName)){
	    // Cache hit: the cached StringBuffer instance becomes select unchanged, and the records
	    // are replayed only to rebuild the bind values in the same order as on the miss path;
	    // classname, join, sort and clause records are skipped because they contribute no values.
	    select =(StringBuffer)selectStatmentCache.get(searchName);
	    int len = vSearch.size();
		int iOff = 0;
		// Records are grouped by union level: the inner loop starts at iOff and stops at the first
		// record of another level, remembering its index for the next pass. With levels [0,0,1,1]
		// the passes cover indexes 0–1 and then 2–3.
		for (int iUnion=0;iUnion<=unionlevel;iUnion++) {
		  		  
	      for (int i = iOff; i < len; i++) {
	      	
	      	SearchClassIntern sci = (SearchClassIntern) vSearch.elementAt(i);
		    int myunionlevel = sci.getUnionlevel();
		    if ( myunionlevel != iUnion){
		    	iOff = i;
		    	break;
		    }
		    		    		    

		    // On a miss, setAttributeQualification lower-cases ignoreCase strings; that method
		    // does not run here, so the step is repeated to bind the same value.
		    if (sci.getIgnoreCase() && sci.getAttributeValue() instanceof String) {
		       sci.setAttributeValue(sci.getAttributeValue().toString().toLowerCase());
		    }
		    switch (sci.getObjectType()) {
		       case OBJECTTYPE_ATTRIBUTE:
		           setAttributeQualificationOnly(sci,null);
		           
		           break;
		       case OBJECTTYPE_ATTRIBUTE_POS:
		            setAttributeQualificationOnly(sci,null);
		            
		            break;
		     }
		     
	       }
		   // Binds are appended per union level, in the same sequence as the placeholders of each
		   // select.
		   setBindVariables(setAccessSettings,withDeletor);
		 }
	}else{
      int len = vSearch.size();
	  int iOff = 0;
	  for (int iUnion=0;iUnion<=unionlevel;iUnion++) {
	  	



		  for (int i = iOff; i < len; i++) {
				SearchClassIntern sci = (SearchClassIntern) vSearch.elementAt(i);
			  int myunionlevel = sci.getUnionlevel();
			  if ( myunionlevel != iUnion){
				  iOff = i;
				  break;
			  }
		  switch (sci.getObjectType()) {
			 // Read through distinctValues in getColumns.
			 case OBJECTTYPE_DISTINCTSPEZIFICATION:
			     //this TYPE is handled internal
			     break;
			case OBJECTTYPE_ATTRIBUTE:
				setAttributeQualification(sci);
				break;
			case OBJECTTYPE_SORTSPEZIFICATION:
			    // setSortSpecification looks up aliases and the master table, so the sort must be
			    // set after setClassname in the same union level.
			    if ( sci.getSortClassnames()!=null && sci.getSortAttnames()!=null && sci.getSortOrders()!=null){
				sort = setSortSpecification(sci);
				}
			    break;
			case OBJECTTYPE_CLASSNAME:
				// Every table gets the next roi_N alias in array order; only the first (master)
				// table has all of its attributes added to the select list, under their database
				// column names.
				className = sci.getClassname();
				aliasClassName = sci.getAliasClassname();
                if (className != null) {

					int lenT = className.length;
					String trenn = "";
					for (int x = 0; x < lenT; x++) {

						if ( x==0){
						// take the first table as master table
						masterTable = aliasClassName[x];
						
						// The result of getClassObject is used directly, so the first classname
						// must be known to the session controller.
						Long classId =sessionController.getClassObject(className[x]).getId();
						Hashtable myAttributes =sessionController.getAllAttributesFromClassId(classId);
						
						Enumeration enumeration = myAttributes.keys();
						while(enumeration.hasMoreElements()){
							setColumn(masterTable,enumeration.nextElement().toString());
						}
						
						}

					  // For classnames [A, B] with aliases [a, b] this gives aliasHash {A→roi_0,
					  // B→roi_1} and the FROM text "A roi_0,B roi_1".
					  aliasHash.put(aliasClassName[x].toUpperCase(), new StringBuffer().append(aliasName).append(aliasCounter++).toString());
					  from.append(trenn);
					  from.append(className[x]);
					  from.append(" ");
					  from.append(getAlias(aliasClassName[x].toUpperCase()));
					  
					  trenn = ",";
					}
				}
				delBehavior =sci.getDelBehavior();
				recBehavior =sci.getRecBehavior();
				if ( delBehavior !=null && recBehavior!=null){
					//TODO:export sessioncontroller 
				}
				break;
			case OBJECTTYPE_ADDCLASSNAME_ALIAS:
			    System.err.println("OBJECTTYPE_ADDCLASSNAME_ALIAS not implements");
				break;
			case OBJECTTYPE_SEARCHCLAUSE:
				setSearchClause(sci);
				break;
			case OBJECTTYPE_JOIN:
				setJoinQualification(sci);
				break;
			case OBJECTTYPE_JOIN_POS:
				setJoinQualificationPos(sci);
				break;
			case OBJECTTYPE_ATTRIBUTE_POS:
				setAttributeQualificationPos(sci);
				break;
			case OBJECTTYPE_CONTEXT:
				contextCount++;
				setContextQualification(sci);
				break;
			case OBJECTTYPE_SORTSPEZIFICATION_BYPOSITION:
			    // The by-position record is recognised by its null classname array.
			    if ( sci.getSortClassnames()== null && sci.getSortAttnames()!=null  && sci.getSortOrders()!=null ){
				sort = setSortSpecificationByPosition(sci);
				}
			    break;
			}
		   }
			// Each level after the first is joined with " union "; the whole union shares one
			// select buffer and one bind list.
			if ( iUnion>0){
		    	select.append(" union ");	
		    }
		  	select.append("select ");
		  
		  	// Counting is refused as soon as any union was added; the check runs per level after
		  	// the select keyword is written.
		  	if (countOnly && unionlevel>0){
		  		ExceptionUtils.handleException("count(*) and UNION not allowed","valdator.roi.remote.exception.CountAndUnionNotAllowed",78);			
		  	}
		  
		  	// count(roi_0.ID) counts rows of the master table alias.
		  	select.append(!countOnly?getColumns():" count(roi_0.ID) ");
		  	select.append(" from ");
		  
		  	select.append(from.toString());
		  	from = new StringBuffer();
		  
		  	// The sort is passed only for the last level, so the order by follows the final select
		  	// and sorts the entire union.
		  	setAccessToSelect(setAccessSettings,withDeletor,countOnly, this.isDistinct,iUnion==unionlevel?sort:null);
						
		  	setBindVariables(setAccessSettings,withDeletor);
			

		  	// Per-level state is cleared so the next level's classname record starts again at
		  	// roi_0 with a fresh column list.
		  	whereStack = new Vector();
		  	aliasHash = new Hashtable();
		  	columnsHash = new Hashtable();
		  	aliasCounter = 0;
		  	masterTable = null;
		  	from = new StringBuffer();
	  }
	
	  
		//cache if specified
		if ( searchName!=null){
			// First writer wins under the lock; a concurrent build of the same key keeps the
			// earlier buffer.
			synchronized (selectStatmentCache) {
			if ( !selectStatmentCache.containsKey(searchName))
			   selectStatmentCache.put(searchName,select);
			}	
		}
	
  	  }
  }

  // The same text stays in select, so getSQL returns it afterwards.
  return select.toString();
}

private void setAccessToSelect(boolean setAccessSettings, boolean withDeletor, boolean countOnly, boolean isDistinct, String sort) throws Exception{
	// The ACL tables are appended with a leading comma to the FROM list written just before, so
	// this must run right after the table list.
	select.append(setAccessSettings?", ACLUSERTABLE roi_au, ACLOBJECTTABLE roi_aot":"");
	String w = " where ";
	
     // The deletor condition always comes first; its placeholder receives the user id in
     // setBindVariables.
     if (withDeletor){
			
		
		 select.append(w);
		 select.append("(roi_0.DELETOR=0 or roi_0.DELETOR =?)");
		 w = " and ";
	 }
	  // Only the bottom entry of whereStack is written, so every fragment of a level must have
	  // been folded into one by search clauses to appear; the stack is cleared afterwards.
	  if (whereStack.size() > 0) {
		  select.append(w);
		  select.append("(");
		  select.append(whereStack.elementAt(0)); 
		  select.append(")");
		  w = " and ";
		  whereStack=new Vector();
	  }
	 // Access condition: rows of roi_0 are joined to the ACL tables by ACLID and object id, and
	 // its three alternatives use five placeholders that setBindVariables fills as user, user,
	 // role, user, role.
	 if (setAccessSettings) {
	 	
		select.append(w);
	 	select.append("(");
		
	 	select.append("roi_aot.ACLID=roi_au.ACLID");
		select.append(" and ");
	    select.append("roi_aot.OBJECTID = roi_0.ID");
		select.append(" and ");
		select.append(" (");
		select.append("(roi_0.OWNER=? and roi_au.USERID=0)");
		select.append(" or ");		
		select.append("(");
		select.append("roi_0.OWNER != ?");
		select.append(" and ");
		select.append("roi_au.USERID=999");
		select.append(" and ");
		select.append("(select count(ACLID) from acluserrevoke where ");
		select.append("ACLID=roi_aot.ACLID and USERID=?)=0");
		select.append(")");
		select.append(" or ");
		select.append("(");
		select.append("roi_0.OWNER != ?");
		select.append(" and ");
		select.append("(roi_au.USERID=?)");
		select.append(")");
	    select.append("))");
	
      // The grouping text from the DatabaseInterface is added only for full, non-distinct selects
      // with access checks; count and distinct selects go without it.
      DatabaseUtils du = new DatabaseUtils();
	  DatabaseInterface dbi = du.getDatabaseInterfaceImpl();	  
      String groupBy = dbi.getDistinctByGroupBy();
      select.append(!countOnly?(!isDistinct?groupBy:""):"");
      w = " and ";
	 }
	 // Order by is dropped for counts and for single-row selects.
	 if ( sort !=null){
	 	if ( !countOnly){
		  if (!onlyOneElement){		
	 		select.append(" order by ");
	 	    select.append(sort);
		  }
		}
	  }
	 //Limit the result to the first element
	 if (onlyOneElement){
	 	DatabaseUtils du = new DatabaseUtils();
		DatabaseInterface dbi = du.getDatabaseInterfaceImpl();	    
	 	select.append(new StringBuffer().append(" ").append(dbi.getLimit(1)).append(" ").toString());
	 }

	 
}

private void setBindVariables(boolean setAccessSettings, boolean withDeletor) throws Exception {
	// A missing role or user binds 0 in its place.
	DirectoryUserObjectClientBean role = sessionController.getRole();
    DirectoryUserObjectClientBean user = sessionController.getLoginUser();
                
    Long userId = user==null?new Long(0):user.getId();
    Long roleId = role==null?new Long(0):role.getId();
    
	if (withDeletor){
		
		//Bind value for the deletor condition
	    bindAttributeValue.add(userId);
	   
	}
	// Where binds are moved over after the deletor value and the source list is replaced, so the
	// next union level collects its own values.
	int lenBind = bindAttributeValueFromSelect.size(); 
	for (int iBind = 0; iBind < lenBind; iBind++) {
		bindAttributeValue.add(bindAttributeValueFromSelect.get(iBind)); 
  
    }
	bindAttributeValueFromSelect =new Vector();
		
	// Five values, in the order of the placeholders of the access condition in setAccessToSelect.
	if ( setAccessSettings) {
		bindAttributeValue.add(userId);
		bindAttributeValue.add(userId);
	    bindAttributeValue.add(roleId);	    
	    bindAttributeValue.add(userId);
		bindAttributeValue.add(roleId);

		
      }

}
private void setWithDeletorAndSetAccessSettings(String[] className){
	// A null array leaves both flags as they are.
	if (className != null) {
        //Set the first classname as masterTable
        masterTable = className[0];
      
        
        //No access settings while logging in or when admin mode is enabled
        setAccessSettings = !sessionController.getIsInLogin() && !sessionController.isAdminEnabled();
          
        //Only on master table (internal) will calculated the setAccessSettings
        setAccessSettings = setAccessSettings && masterTable.equalsIgnoreCase(GlobalObjectClientBean.CLASS_NAME);
        
       
        // Count-only without access checks, requested through setCountOnly(true) before this call.
        if ( countOnly && setAccessSettings && countOnlyNoAccess){
        	setAccessSettings=false;
        }
        // The deletor filter applies only when the master table is
        // GlobalObjectClientBean.CLASS_NAME; this step can switch it off but never back on.
        if ( withDeletor && !masterTable.equalsIgnoreCase(GlobalObjectClientBean.CLASS_NAME)){
        	withDeletor=false;
         }
      }
}


private String getAlias(String key) {

  // Keys are compared upper-cased; a name that no classname record registered makes get return
  // null and toString throw a NullPointerException.
  return aliasHash.get(key.toUpperCase()).toString();
}


	/**
	 *
	 * Builds the column list for the select statement
	 *
	 * @return	the columns
	 */
	private String getColumns() {

		StringBuffer columns = new StringBuffer();
		// Distinct branch: only the requested columns are selected, each as alias.column; the two
		// distinct arrays are parallel, and their classnames must be registered aliases.
		if (isDistinct && this.distinctValues != null){
			columns.append("distinct ");
			String[] distinctClassnames = this.distinctValues.getDistinctClassnames();
			String[] distinctAttnames = this.distinctValues.getDistinctAttnames();
			
			int len = distinctClassnames.length;
	    	String trenn="";
	    	for ( int i=0;i<len;i++){
	    		columns.append( trenn);
	    		columns.append( getAlias(distinctClassnames[i]));
 	    		columns.append( ".");
	    		columns.append( getAttributeAlias(distinctClassnames[i], distinctAttnames[i]));
	    		
	    		trenn = ",";
	    	}
			
		}else{
			// Otherwise the master id comes first, preceded by the database's optional distinct
			// keyword and followed by every collected column; a failure to obtain that keyword is
			// printed and the select goes on without it.
			try {
				DatabaseUtils du = new DatabaseUtils();
				DatabaseInterface dbi = du.getDatabaseInterfaceImpl();	
				String distinct = dbi.getDistinct();
				if (distinct!=null){
					columns.append( distinct);
				}
			}catch(Exception e){
				e.printStackTrace(System.err);
			}
			columns.append("");
			columns.append( getAlias(masterTable));
			columns.append(".");
			columns.append( "id");
		
			String trenn=",";
		
			// columnsHash maps each table to a column→table map, so a column appears once per
			// table; the column order follows Hashtable enumeration, not insertion order.
			Enumeration enumeration = columnsHash.elements();
			while (enumeration.hasMoreElements()) {
		          
		          Hashtable intern= (Hashtable) enumeration.nextElement();
		          Enumeration enumI = intern.keys();
		          while(enumI.hasMoreElements()){

		          	String column = enumI.nextElement().toString();
		          	String table = intern.get(column).toString();
		          	columns.append( trenn);
		  	    	columns.append( getAlias(table));
		  	    	columns.append( ".");
		  	    	columns.append( column);
					
		          		
		          }
		     
		     }
		}

		return columns.toString();
	}

	/**
	 *
	 * Builds the order by list
	 *
	 * @param		sci - sort specification
	 * @return	the sort string
	 */
	private String setSortSpecification(SearchClassIntern sci) {

	  String[] classname = sci.getSortClassnames();
	  String[] attributeName = sci.getSortAttnames();
	  int[] orders = sci.getSortOrders();
	  StringBuffer sort = new StringBuffer();

	  int len = classname.length;
	  String trenn="";
	  for ( int i=0;i<len;i++){
	  	
	  	// A null classname means the master table and a null attribute means ID, so the pair
	  	// (null, null) sorts by roi_0.ID.
	  	String cclass = classname[i]==null?masterTable:classname[i];
	    String column = attributeName[i]==null?"ID":getAttributeAlias(cclass, attributeName[i]);
	    
		String lower ="";
		String lower_end ="";
		String order="";

		// For the LOWER orders getLower returns the text to put before and after the column; if it
		// throws, the sort falls back to the plain column.
		if (orders[i] == this.SORTORDER_LOWER_AESCENDING || orders[i] == this.SORTORDER_LOWER_DESCENDING) {
		 	
		 DatabaseUtils du = new DatabaseUtils();
		 try {
		    DatabaseInterface dbi = du.getDatabaseInterfaceImpl();  
			String[] lowerArr =  dbi.getLower(cclass,column);

			lower=lowerArr[0];
			lower_end =lowerArr[1];
						
		 } catch (Exception e) {
		   // sort without lower
		 }
		 
		}


		// Any other order value leaves the direction empty, so the database default applies.
		switch (orders[i]) {
		  case SORTORDER_ASCENDING:
			order=" asc ";
			break;
		  case SORTORDER_DESCENDING:
			order=" desc ";
			break;
		  case SORTORDER_LOWER_AESCENDING:
			order=" asc ";
			break;
		  case SORTORDER_LOWER_DESCENDING:
			order=" desc ";
			break;
		}
				

		sort.append(trenn);
	    sort.append(lower);
	    sort.append(getAlias(cclass.toUpperCase()));
	    sort.append(".");
	    sort.append(column);
	    sort.append(lower_end);
	    sort.append(order);
	    
		//Add the sort column to the select list
		setColumn(cclass,column);
		trenn=",";
	  }

	 return sort.toString();
	}

	
	private String setSortSpecificationByPosition(SearchClassIntern sci) {

		String[] attributeName = sci.getSortAttnames();
		int[] orders = sci.getSortOrders();
		StringBuffer sort = new StringBuffer();
		String trenn="";
		int len = attributeName.length;
		for ( int i=0;i<len;i++){
			
			// The position string is written as is, without an alias, and getLower receives a null
			// class for it.
			String column = attributeName[i];
			String lower ="";
			String lower_end ="";
			String order="";

			if (orders[i] == this.SORTORDER_LOWER_AESCENDING || orders[i] == this.SORTORDER_LOWER_DESCENDING) {
			 	
			 DatabaseUtils du = new DatabaseUtils();
			 try {
			    DatabaseInterface dbi = du.getDatabaseInterfaceImpl();  
			    String[] lowerArr =  dbi.getLower(null,column);
			    lower=lowerArr[0];
			    lower_end =lowerArr[1];
							
			 } catch (Exception e) {
			   // sort without lower
			 }
			 
			}


			switch (orders[i]) {
			  case SORTORDER_ASCENDING:
				order=" asc ";
				break;
			  case SORTORDER_DESCENDING:
				order=" desc ";
				break;
			  case SORTORDER_LOWER_AESCENDING:
				order=" asc ";
				break;
			  case SORTORDER_LOWER_DESCENDING:
				order=" desc ";
				break;
			}
			

			sort.append(trenn);
		    sort.append(lower);
		    sort.append(column);
		    sort.append(lower_end);
		    sort.append(order);
			trenn=",";
		}
	
	 return sort.toString();
	}

	
private void setColumn(String classname, String column) {
	
	// Both keys are upper-cased and the attribute is mapped to its database column before storing,
	// so adding the same attribute twice leaves one entry.
	classname=classname.toUpperCase();
	column=getAttributeAlias(classname,column).toUpperCase();
	Hashtable intern=null;
	
	 if (columnsHash.containsKey(classname)){
      intern =(Hashtable)columnsHash.get(classname);
	 }else{
      intern =new Hashtable();
      columnsHash.put(classname,intern);
	 }
	 if (!intern.containsKey(column)){
       intern.put(column,classname);
	 }
		
	}


	/**
	 *
	 * set Search Clause
	 *
	 * @param		sci - search clause
	 * @return	void
	 */

	private void setSearchClause(SearchClassIntern sci) throws Exception{
	  
		// The fold is applied to both stacks so they stay in step.
		setSearchClause(sci,whereStack);
		setSearchClause(sci,whereStack2);
  	}

  	
  	/**
	 *
	 * Combines the two topmost elements of the stack with the search clause
	 *
	 * @param		sci - search clause
	 * @param		stack - where stack
	 * @return	void
	 */		
  	private void setSearchClause(SearchClassIntern sci, Vector stack) throws Exception{
  	  
  	  // With fewer than two entries nothing happens. Otherwise the top entry becomes the left
  	  // operand and the one below it the right, so the stack [x, y] with AND becomes ["(y AND
  	  // x)"].
  	  int len = stack.size() - 1;
	  if (len > 0) {

		String left = stack.elementAt(len).toString();
		stack.removeElementAt(len);
		len--;

		String right = stack.elementAt(len).toString();
		stack.removeElementAt(len);
		String clause = "";

		switch (sci.getSearchClause()) {
		  case NOT: clause = " "+NOT_STR+" "; break;
		  case AND: clause = " "+AND_STR+" "; break;
		  case OR: clause = " "+OR_STR+" "; break;
		}

		StringBuffer where = new StringBuffer();
		where.append("("); 
		where.append(left); 
		where.append(clause); 
		where.append(right); 
		where.append(")"); 
		stack.addElement(where.toString());
	  }


	}


 /**
  *
  * JoinMerker wird zusammengebaut und auf den whereStack gelegt
  * @param		sci - Structur wird abgearbeitet
  * @return	void
  */

  private void setJoinQualification(SearchClassIntern sci) throws Exception{
	 
	 StringBuffer join = new StringBuffer();
	
     // Left side first, then right; a null attribute name means ID, and the column is resolved
     // through getAttributeAlias with that side's classname, or the master table when it is null.
     join.append(sci.getLeftAttributeClassname()==null?getAlias(masterTable.toUpperCase()):getAlias(sci.getLeftAttributeClassname().toUpperCase())); //linke Seite Alias
	 join.append(".");
	 join.append(sci.getLeftAttributeName()==null?"ID":getAttributeAlias(sci.getLeftAttributeClassname(), sci.getLeftAttributeName()));
	 join.append("=");
	 join.append(sci.getRightAttributeClassname()==null?getAlias(masterTable.toUpperCase()):getAlias(sci.getRightAttributeClassname().toUpperCase())); //rechte Seite ALias
	 join.append(".");
	 join.append(sci.getRightAttributeName()==null?"ID":getAttributeAlias(sci.getRightAttributeClassname(), sci.getRightAttributeName()));

	 // Like an attribute fragment, the join takes one slot on whereStack and needs a search clause
	 // to be combined with the others.
	 whereStack.addElement(join.toString());
	 joinStack.addElement(join.toString());
	}

	private void setJoinQualificationPos(SearchClassIntern sci) throws Exception{
	 
	 StringBuffer join = new StringBuffer();
		
     // The position maps straight to roi_<pos>, a null position to roi_0; the column name is
     // looked up for className[pos].
     join.append(new StringBuffer().append(ALIASE_NAME).append(sci.getLeftAttClassnamePos()==null?"0":new StringBuffer().append("").append(sci.getLeftAttClassnamePos()).toString()).toString());
	 join.append(".");
	 join.append(sci.getLeftAttributeName()==null?"ID":getAttributeAlias(getClassnameAt(sci.getLeftAttClassnamePos()), sci.getLeftAttributeName()));
	 join.append("=");
	 join.append(new StringBuffer().append(ALIASE_NAME).append(sci.getRightAttClassnamePos()==null?"0":new StringBuffer().append("").append(sci.getRightAttClassnamePos()).toString()).toString());
	 join.append(".");
	 join.append(sci.getRightAttributeName()==null?"ID":getAttributeAlias(getClassnameAt(sci.getRightAttClassnamePos()), sci.getRightAttributeName()));

	 whereStack.addElement(join.toString());
	 joinStack.addElement(join.toString());
	}


  /**
   *
   * Context qualification, not supported
   * @param		sci - Structur wird abgearbeitet
   * @return	void
   */


  private void setContextQualification(SearchClassIntern sci) throws Exception{

  }


 /**
  *
  * Attributemerker wird zusammengebaut und auf den whereStack gelegt
  * @param		sci - Structur wird abgearbeitet
  * @return	void
  */

  private void setAttributeQualification(SearchClassIntern sci) throws Exception{

	// A record without a classname refers to the master table, the first classname.
	String table = sci.getAttributeClassname(); //Wenn Classname da ist, dann muss er auch fertig ersetzt werden
	if (table==null) {
	  table  = masterTable;
	}

    String alias = getAlias(table.toUpperCase());

	String startLower ="";
	String endLower ="";

	//Only strings are converted to lower
	Object attrValue = sci.getAttributeValue();
	// Case-insensitive comparison applies only to String values: the column is wrapped by the
	// database's lower function and the stored value is replaced by its lower-case form.
	if ( sci.getIgnoreCase() && attrValue instanceof String){
       	 
		 DatabaseUtils du = new DatabaseUtils();		
		 DatabaseInterface dbi = du.getDatabaseInterfaceImpl();	
		 String[] lower = dbi.getLower(table,sci.getAttributeName());	
	     startLower=lower[0];
	     endLower=lower[1];
	     
	   if (attrValue instanceof String){
	   	 attrValue = attrValue.toString().toLowerCase();
		 sci.setAttributeValue(attrValue);
	   }
	  
	}

	 // Fragment layout: lower-start, alias.column, lower-end, then the operator and placeholder
	 // from setAttributeQualificationOnly, e.g. roi_0.NAME followed by the EQUAL qualifier text.
	 StringBuffer where = new StringBuffer();
	 
	 where.append(startLower); 
     where.append(alias);
     where.append("."); 
     where.append(getAttributeAlias(table, sci.getAttributeName().toUpperCase()));
     where.append(endLower); 
     
     where =new StringBuffer( setAttributeQualificationOnly(sci,where.toString()));
     
     whereStack.addElement(where.toString());
     whereStack2.addElement(where.toString());
  }

  /**
   *
   * Attributemerker wird zusammengebaut und auf den whereStack gelegt
   * @param		sci - Structur wird abgearbeitet
   * @return	void
   */

   private void setAttributeQualificationPos(SearchClassIntern sci) throws Exception{

 	// Positional records carry no class name, so getLower receives null and isCIColumn later
 	// returns false for them.
 	String table = null;
 	String alias = new StringBuffer().append(ALIASE_NAME).append(sci.getLeftAttClassnamePos()==null?"0":new StringBuffer().append("").append(sci.getLeftAttClassnamePos().intValue()).toString()).toString();

 	String startLower ="";
 	String endLower ="";

 	//Only strings are converted to lower
 	Object attrValue = sci.getAttributeValue();
 	// Unlike the named variant, the column is wrapped even when the value is not a String; only
 	// String values are lower-cased.
 	if ( sci.getIgnoreCase()){
        	 
 		 DatabaseUtils du = new DatabaseUtils();		
 		 DatabaseInterface dbi = du.getDatabaseInterfaceImpl();	
 		 String[] lower = dbi.getLower(table,sci.getAttributeName());	
 	     startLower=lower[0];
 	     endLower=lower[1];
 	     
 	   if (attrValue instanceof String){
 	   	 attrValue = attrValue.toString().toLowerCase();
 	   	 sci.setAttributeValue(attrValue);
 	   }
 	  
 	}

 	 StringBuffer where = new StringBuffer();
 	 
 	 where.append(startLower); 
          where.append(alias);
          where.append("."); 
          where.append(getAttributeAlias(getClassnameAt(sci.getLeftAttClassnamePos()), sci.getAttributeName().toUpperCase()));
          where.append(endLower); 
          
          where =new StringBuffer( setAttributeQualificationOnly(sci,where.toString()));
          
          whereStack.addElement(where.toString());
          whereStack2.addElement(where.toString());
   }
   


  /**
   *
   * setAttributeQualificationOnly
   *
   * @param		sci - Structur wird abgearbeitet
   * @return		wherestring
   */
private String setAttributeQualificationOnly(SearchClassIntern sci) throws Exception {
   return setAttributeQualificationOnly(sci,null);
}
   /**
    *
    * Appends the qualifier to the where string and collects the bind values
    *
    * @param		sci - Structur wird abgearbeitet
    * @param		where - where string or null
    * @return		wherestring
    */
  private String setAttributeQualificationOnly(SearchClassIntern sci,String where) throws Exception{

	// Shared by the miss path, where where is non-null and gets the operator text, and the
	// cache-hit path, where it is null and only bind values are collected; both paths must push
	// the values in the same order.
	Object attrValue = sci.getAttributeValue();
	int gaq = sci.getAttributeQualification();
	String className = sci.getAttributeClassname();
	String attrName = sci.getAttributeName();
	// Whether the column's data type is CISTRING; the DatabaseInterface uses this for the operator
	// text and for escaping.
	boolean isCI = isCIColumn(className,attrName);
      
           DatabaseUtils du = new DatabaseUtils();		
		   DatabaseInterface dbi = du.getDatabaseInterfaceImpl();	
	if (gaq == EQUAL) { // "="


		if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(EQUAL,isCI)).toString();
		if (attrValue instanceof String){
		 // Only EQUAL and NOT_EQUAL escape wildcard characters in String values; LIKE and NOT_LIKE
		 // keep them, since replaceWildeCards already translated them at build time.
		 attrValue=dbi.escapeWildCards(((String)attrValue),EQUAL,isCI);
		}
		// Insert at index 0: two conditions a then b combined by AND give the list [b, a],
		// matching the SQL "(b AND a)".
		bindAttributeValueFromSelect.add(0,attrValue);

	} else if (gaq == LESS_THAN) { // "<"

		if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(LESS_THAN,isCI)).toString();
		bindAttributeValueFromSelect.add(0,attrValue);
			  
	} else if (gaq == LESS_THAN_EQUAL) { // "<="

		if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(LESS_THAN_EQUAL,isCI)).toString();
		bindAttributeValueFromSelect.add(0,attrValue);
	 }
	 if (gaq == GREATER_THAN) { // ">"
	 	
		if (where!=null) where= new StringBuffer().append(where).append(dbi.getQualifierStatement(GREATER_THAN,isCI)).toString();
		bindAttributeValueFromSelect.add(0,attrValue);
			
	 } else if (gaq == GREATER_THAN_EQUAL) { // ">="

		if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(GREATER_THAN_EQUAL,isCI)).toString();
		bindAttributeValueFromSelect.add(0,attrValue);

	 } else if (gaq == NOT_EQUAL) { // "<>"

		if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(NOT_EQUAL,isCI)).toString();
		if (attrValue instanceof String){
		 attrValue=dbi.escapeWildCards(((String)attrValue),NOT_EQUAL,isCI);
		}
		bindAttributeValueFromSelect.add(0,attrValue);

	 } else if (gaq == IS_NULL) {  // " is null"
	 	
		// The null tests bind no value.
		if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(IS_NULL,isCI)).toString();
			
	 } else if (gaq == IS_NOT_NULL) {  // " is not null"
		if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(IS_NOT_NULL,isCI)).toString();
	 } else if (gaq == LIKE) {  // " like "

		if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(LIKE,isCI)).toString();
		bindAttributeValueFromSelect.add(0,attrValue);

	 } else if (gaq == NOT_LIKE) {  // " not like "
	 	if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(NOT_LIKE,isCI)).toString();
		bindAttributeValueFromSelect.add(0,attrValue);
			  

	 } else if (gaq == IN) {  // " IN"
	 	
		// IN lists go to the DatabaseInterface as the raw comma-separated string and nothing is
		// bound; the value must be a String.
		if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(IN,isCI,(String)attrValue)).toString();

     } else if (gaq == NOT_IN) {
     	if (where!=null) where = new StringBuffer().append(where).append(dbi.getQualifierStatement(NOT_IN,isCI,(String)attrValue)).toString();

	 }
	 

     // Returns null when where was null, as on the cache-hit path.
     return where;


	}
      /**
       * Check if the attribute is a __CI Column in the database
       * 
       * @param attClassname The class name of the table or a null value
       * @param attName The attribute name
       * @return true if the column is a __CI Column
       */
	  private boolean isCIColumn(String attClassname, String attName) {
		try {
			boolean isCI =false;
				// ID and records without a class are never case-insensitive. The attribute is
				// looked up by the name exactly as given, and any failure, an unknown attribute
				// included, is printed and counted as not CI.
				if ( attClassname!=null &&  attName!=null && !attName.equalsIgnoreCase("id")){
				ClassObjectClientBean coAtt = sessionController.getClassObject(attClassname);
				Hashtable allAttr = sessionController
						.getAllAttributesFromClassId(coAtt.getId());
	
				AttributeObjectClientBean ao = (AttributeObjectClientBean) allAttr
						.get(attName);
	
				if (ao.getDataType().equals("CISTRING")) {
					isCI = true;
				}
			}
			return isCI;
		} catch (Exception e) {
			System.err.println("Error in isCIColumn: "+attClassname+"."+attName);
			e.printStackTrace(System.err);
			return false;
		}
	}

	/**
	 *
	 * Gets the field for the select statement: the column (DATABASEOBJECTNAME) of the attribute
	 * in the table of the class or alias, e.g. ACLID for the ACL attribute ""; names the
	 * metadata does not know (ID) stay as they are
	 *
	 * @param		classname - Classname or alias, null for the master table
	 * @param		column - Attribute name
	 * @return	the column
	 */
  private String getAttributeAlias(String classname, String column) {

	// Resolution runs in two steps: an alias is mapped to its class through the parallel arrays,
	// then the class's attribute-name→DataBaseObjectName map is consulted; that map is built once
	// per upper-cased class and kept in attributeColumns for the life of this instance.
	String cls = classname==null?masterTable:classname;
	// With className [A] and aliasClassName [a], cls "a" becomes "A"; a name that is not an alias
	// is kept as a class name.
	for (int x = 0; cls != null && className != null && aliasClassName != null && x < aliasClassName.length && x < className.length; x++) {
	  if (cls.equalsIgnoreCase(aliasClassName[x])) {
		cls = className[x];
		break;
	  }
	}
	try {
	  Hashtable columns = (Hashtable) attributeColumns.get(cls.toUpperCase());
	  if (columns == null) {
		columns = new Hashtable();
		ClassObjectClientBean co = sessionController.getClassObject(cls);
		// An unknown class yields an empty map, so every name stays unchanged.
		Hashtable allAttr = co==null?new Hashtable():sessionController.getAllAttributesFromClassId(co.getId());
		Enumeration enumeration = allAttr.keys();
		while (enumeration.hasMoreElements()) {
		  String name = enumeration.nextElement().toString();
		  String dbName = ((AttributeObjectClientBean) allAttr.get(name)).getDataBaseObjectName();
		  // Attributes without a database object name are left out and keep their own name.
		  if (dbName != null && dbName.length() > 0) {
			columns.put(name.toUpperCase(), dbName);
		  }
		}
		attributeColumns.put(cls.toUpperCase(), columns);
	  }
	  // The lookup is case-insensitive; names not found, such as ID, and any lookup failure return
	  // the name as passed.
	  if (columns.containsKey(column.toUpperCase())) {
		return columns.get(column.toUpperCase()).toString();
	  }
	} catch (Exception e) {
	  // keep the name
	}
	return column;
  }

  /**
   * The classname at the position of the classnames (0 if none is given)
   */
  private String getClassnameAt(Integer pos) {
	// A null position means the first classname; a position past the end of the array gives null,
	// which getAttributeAlias then treats as the master table.
	int p = pos==null?0:pos.intValue();
	return className!=null && p < className.length?className[p]:null;
  }

  /**
   *
   * Returns select string
   *
   * @param		none
   * @return	String
   * @throws	none
   */

  public String getSQL(){
	 // Empty before openSearch or specialSearch has run.
	 return select.toString();
  }

	/**
	   *
	   * Opens the search. The sql statement is generated from the methods, which collect the search
	   * 
	   * @param		tableName
	   * @return	void
	   */
	 public void openSearch(String tableName) throws Exception {
		 openSearch(tableName, null);
	  }
   /**
	* Opens the search
	*
	* @param tableName
	* @param searchName
	* @throws Exception
	*/
  public void openSearch(String tableName, String searchName) throws Exception {

  	  try {
		// Builds select and bindAttributeValue first; the remote bean receives the finished SQL,
		// the values and the flags it needs to build the result objects.
		setValdatorSearchObjectVector(tableName,searchName);		
	
		SearchHome home = (SearchHome) EJBHomeHolder.getHome("ejb/Search");
		searchRemote = home.create();
	
	    searchResultSet = searchRemote.openSearch(sessionController,tableName,
											   setAccessSettings,
											   countOnly,
											   select.toString(),
											   bindAttributeValue,
											   withDeletor,
											   isDistinct,
											   distinctValues!=null?distinctValues.getDistinctClassnames():null,
											   distinctValues!=null?distinctValues.getDistinctAttnames():null);
	
	
	  	} catch (Exception e) {
	  	  
	  	  	// For logging only, each ? is replaced in turn by the matching bind value; a value
	  	  	// that is not a String makes the cast throw, and the inner catch then skips the
	  	  	// printout.
	  	  	try{
				String sqlStr = select.toString();
				StringUtils su = new StringUtils();
				
				int len = bindAttributeValue.size();
				for ( int i = 0; i < len; i++) {
					sqlStr=su.strReplaceFirst(sqlStr,"?",(String)bindAttributeValue.get(i));
				}
	  	  		
	  	  	   System.err.println(new StringBuffer().append("Error-Select :\n").append(sqlStr).toString());
	  	  	} catch (Exception e1) {
	  	  	}
	  	    e.printStackTrace(System.err);
			ExceptionUtils.handleException(e);
		}
  }

    public ArrayList specialSearch(String selectAttributeString, String fromTableString, String whereString, String sort, String[] selectAttributeDataTypes, Vector bindAttributes, boolean distinct) throws Exception{
    	
    	ArrayList alRet = null;
    	
    	try {

    		// If the FROM text mentions the GlobalObjectClientBean class name anywhere, ignoring
    		// case, that class becomes the master for the access and deletor decisions; otherwise
    		// the classname array of an earlier setClassname call is used.
    		if (fromTableString.toUpperCase().indexOf(GlobalObjectClientBean.CLASS_NAME.toUpperCase()) >= 0){
    			this.className = new String[] { GlobalObjectClientBean.CLASS_NAME };
    		}
    		// The caller's FROM text must then give that table the alias roi_0, because the
    		// deletor and access conditions name roi_0.
    		setWithDeletorAndSetAccessSettings(this.className);

    		select = new StringBuffer();
    		select.append("select ");
    		select.append(selectAttributeString);
    		select.append(" from ");
			select.append(fromTableString);
			// The caller's where string becomes the single where entry, and its bind values are
			// taken as where binds, so they land between the deletor value and the access values.
			whereStack = new Vector();
			whereStack.add(whereString);
			whereStack2.add(whereString);
			
			// The caller's Vector is adopted as is and later replaced by a new one in
			// setBindVariables; the caller's Vector itself is not cleared.
			this.bindAttributeValueFromSelect = bindAttributes;
			bindAttributeValue = new Vector();
			// Passing distinct skips the grouping that access checks otherwise add; the sort text
			// is appended after setAccessToSelect, so after any grouping or limit text.
			setAccessToSelect(setAccessSettings, withDeletor, countOnly, distinct, null);
			setBindVariables(setAccessSettings, withDeletor);
			if (sort != null){
				select.append(new StringBuffer().append(" ").append(sort).toString());
			}
						
    		SearchHome home = (SearchHome) EJBHomeHolder.getHome("ejb/Search");
    		searchRemote = home.create();
			
			alRet = searchRemote.specialSearch(sessionController,
					select.toString(),
					selectAttributeDataTypes,
					bindAttributeValue,
					setAccessSettings, countOnly, withDeletor);
			
    	} catch (Exception e) {
    		try{
    			String sqlStr = select.toString();
		
    		   System.err.println(new StringBuffer().append("Error-Select :\n").append(sqlStr).toString());
    		} catch (Exception e1) {
    		}
    		e.printStackTrace(System.err);
    		ExceptionUtils.handleException(e);
    	}

    	// Stays null unless the remote call returned.
    	return alRet;
    }


	 /**
	   *
	   * Checks if the search has been opened
	   * @param		none
	   * @return	void
	   */


private void checkOpenSearch() throws Exception{

	// searchRemote is set only after setValdatorSearchObjectVector has succeeded in openSearch,
	// and closeSearch clears it.
	if ( searchRemote== null){
		ExceptionUtils.handleException("Search has not been opened, use openSearch()","valdator.roi.remote.exception.UseOpenSearch",54);
	}
}

/**
   *
   * Get the next item in the ResultSet
   * @param		none
   * @return	true if there is a next item
   */

  public boolean next() throws Exception{

	checkOpenSearch();

	// Cursor-style reading: next moves the result set forward before getItem reads the current
	// item.
	return searchResultSet.next();
  }

/**
   *
   * Get the selectCounter
   * @param		none
   * @return	int
   */

  public int getSelectCounter()  throws Exception{

	// Call only after openSearch: searchResultSet is null before it, and no checkOpenSearch guard
	// runs here.
	return searchResultSet.getSelectCounter();
  }

  /**
   *
   * Get the current item
   * @param		none
   * @return	the current item
   */
  public GlobalObjectClientBean getItem() throws Exception{
	  
	 	checkOpenSearch();
		return searchResultSet.getItem();
  }
  
  /**
  *
  * Get the all items
  * @param		none
  * @return	all items
  * @throws Exception 
  */
 public GlobalObjectClientBean[] getItems() throws Exception{
	 checkOpenSearch();
	 return searchResultSet.getItems();
 }

	/**
	 * Return items as internal objects
	 *
	 * @return
	 * @throws Exception
	 */
  public InternalObjectClientBean[] getItemsInternalObject() throws Exception{
	  checkOpenSearch();
	  return searchResultSet.getItemsInternalObject();
  }

	/**
	 * Return items as dataBase objects
	 *
	 * @return
	 * @throws Exception
	 */
  public DataBaseObjectClientBean[] getItemsDataBaseObject() throws Exception{
	  checkOpenSearch();
	  return searchResultSet.getItemsDataBaseObject();
  }

public ArrayList getDistinctList() throws Exception{
	checkOpenSearch();
	return searchResultSet.getDistinctList();
}
  /**
   *
   * Close the search
   * @param		none
   * @return	void
   */
  public void closeSearch() throws Exception{

	try {
	  // On an unopened search this reports the same error as the readers; afterwards the readers
	  // refuse until openSearch is called again.
	  checkOpenSearch();
	  searchRemote = null;

	}catch (Exception e) {
	  ExceptionUtils.handleException(e);
    }

  }

	/**
	 * One builder call becomes one record: objectType decides which fields are meaningful,
	 * unionlevel keeps the union level current at creation, and unused fields keep their null or
	 * -1 defaults.
	 */
	private class SearchClassIntern{

	  private Object attributeValue = null;
	  private String attributeName = null;
	  private String attributeClassname = null;
	  private int attributeQualification = QUALIFICATION_NOQUALIFICATION;
	  private int searchClause = SEARCHCLAUSE_NOCLAUSE;
	  private int objectType = OBJECTTYPE_NOTYPE;
	  private String[] className = null;
	  private String[] aliasClassName = null;
	  private boolean ignoreCase = false;
	  private String leftAttName = null;
	  private String leftAttClassname = null;
	  private String rightAttName = null;
	  private String rightAttClassname = null;
	  private String addClassname = null;
	  private String addClassnameAlias = null;
	  
	  /**
	   * Table positions for positional joins; positional attributes use the left slot only.
	   */
	  private Integer leftAttClassnamePos = null;
	  private Integer rightAttClassnamePos = null;
	  
	  
	  private String[] sortClassnames	  = null;
	  private String[] sortAttnames = null;
	  private String[] distinctClassnames	  = null;
	  private String[] distinctAttnames = null;
	  private int[] sortOrders = null;
	  private boolean[] delBehavior = null;
	  private boolean[] recBehavior = null;
	  private int unionlevel =0; 
	  
	  public SearchClassIntern(int unionlevel){
	  	this.unionlevel=unionlevel;
	  }
	  
	  public void setLeftAttributeName(String s) {
		leftAttName = s;
	  }

	  public void setLeftAttributeClassname(String s) {
		leftAttClassname = s;
	  }

	  public void setRightAttributeName(String s) {
		rightAttName = s;
	  }

	  public void setRightAttributeClassname(String s) {
		rightAttClassname = s;
	  }

	  public void setAttributeValue(Object o) {
		attributeValue = o;
	  }

	  public void setClassname(String[] s) {
		className = s;
	  }

	  public void setAliasClassname(String[] s) {
		aliasClassName = s;
	  }

      public void setAddClassname(String s) {
		addClassname = s;
	  }

      public void setAddClassnameAlias(String s) {
		addClassnameAlias = s;
	  }

	  public void setAttributeName(String s) {
		attributeName = s;
	  }

	  public void setAttributeQualification(int i) {
		attributeQualification = i;
	  }

	  public void setSearchClause(int i) {
		searchClause = i;
	  }

	  public void setObjectType(int i) {
		objectType = i;
	  }

	  public void setIgnoreCase(boolean b) {
		ignoreCase = b;
	  }

      public void setAttributeClassname(String s) {
		attributeClassname = s;
	  }

      public void setSortClassnames(String[] s) {
		sortClassnames= s;
	  }

      public void setSortAttnames(String[] s) {
		sortAttnames= s;
	  }

      public void setSortOrders(int[] b) {
		sortOrders= b;
	  }

	  public void setDelBehavior(boolean[] b) {
		delBehavior= b;
	  }

	  public void setRecBehavior(boolean[] b) {
		recBehavior= b;
	  }

	  public String getAddClassname(){
		return addClassname;
	  }

	  public String getAddClassnameAlias(){
		return addClassnameAlias;
	  }

	  public Object getAttributeValue() {
		return attributeValue;
	  }

	  public String getAttributeName() {
		return attributeName;
	  }

	  public int getAttributeQualification() {
		return attributeQualification;
	  }

	  public int getSearchClause() {
		return searchClause;
	  }

	  public int getObjectType() {
		return objectType;
	  }

	  public String[] getClassname() {
		return className;
	  }

	  public String[] getAliasClassname() {
		return aliasClassName;
	  }


	  public boolean getIgnoreCase() {
		return ignoreCase;
	  }

	  public String getLeftAttributeName() {
		return leftAttName;
	  }

	  public String getLeftAttributeClassname() {
		return leftAttClassname;
	  }

	  public String getRightAttributeName() {
		return rightAttName;
	  }

	  public String getRightAttributeClassname() {
		return rightAttClassname;
	  }

      public String getAttributeClassname() {
		return attributeClassname;
	  }

      public String[] getSortClassnames() {
		return sortClassnames;
	  }

      public String[] getSortAttnames() {
		return sortAttnames;
	  }

      public int[] getSortOrders() {
		return sortOrders;
	  }
	  public boolean[] getDelBehavior() {
		return delBehavior;
	  }

	  public boolean[] getRecBehavior() {
		return recBehavior;
	  }

	public String[] getDistinctClassnames() {
		return distinctClassnames;
	}

	public void setDistinctClassnames(String[] distinctClassnames) {
		this.distinctClassnames = distinctClassnames;
	}

	public String[] getDistinctAttnames() {
		return distinctAttnames;
	}

	public void setDistinctAttnames(String[] distinctAttnames) {
		this.distinctAttnames = distinctAttnames;
	}
	/**
	 * @return Returns the leftAttClassnamePos.
	 */
	public Integer getLeftAttClassnamePos() {
		return leftAttClassnamePos;
	}
	/**
	 * @param leftAttClassnamePos The leftAttClassnamePos to set.
	 */
	public void setLeftAttClassnamePos(Integer leftAttClassnamePos) {
		this.leftAttClassnamePos = leftAttClassnamePos;
	}
	/**
	 * @return Returns the rightAttClassnamePos.
	 */
	public Integer getRightAttClassnamePos() {
		return rightAttClassnamePos;
	}
	/**
	 * @param rightAttClassnamePos The rightAttClassnamePos to set.
	 */
	public void setRightAttClassnamePos(Integer rightAttClassnamePos) {
		this.rightAttClassnamePos = rightAttClassnamePos;
	}
	/**
	 * @return Returns the unionlevel.
	 */
	public int getUnionlevel() {
		return unionlevel;
	}
	/**
	 * @param unionlevel The unionlevel to set.
	 */
	public void setUnionlevel(int unionlevel) {
		this.unionlevel = unionlevel;
	}
	}
}
