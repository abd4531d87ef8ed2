/*
 * Struts form bean for a login request. Besides the credentials it carries a single-sign-on
 * session id, a web UI flag, a global mandator, module info, a login ident and a content page.
 * Every string starts as null and the flag starts as false, so any parameter absent from the
 * request keeps that default. Each value is only stored and returned, with no checks.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Um die Eingabeparameter des Users (Name und Passwort) in die Instanz dieser
 * Klasse reinzumappen.
 */
public class LoginActionForm extends ActionForm
{

  private String userName = null;
  private String passWord = null;
  /**
   * Null unless the request supplies a single-sign-on session id.
   */
  private String ssoSessionId = null;
  private boolean isWebUI = false;
  private String globalMandator = null;
  private String moduleInfo = null;
  private String loginIdent = null;
  private String contentPage = null;

  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getContentPage() {
  	return contentPage;
  }

  public void setContentPage( String contentPage ) {
  	this.contentPage = contentPage;
  }

  
  
  public String getPassWord()
  {
    return passWord;
  }

  public void setPassWord(String passWord)
  {
    this.passWord = passWord;
  }

  public String getSsoSessionId()
  {
    return ssoSessionId;
  }

  public void setSsoSessionId(String ssoSessionId)
  {
    this.ssoSessionId = ssoSessionId;
  }

	/**
	 * The getter is named getIsWebUI rather than isWebUI, so Struts and JSP tags address this
	 * property as isWebUI.
	 */
	public boolean getIsWebUI()
	{
		return this.isWebUI;
	}	
	
	public void setIsWebUI(boolean isWebUI)
	{
		this.isWebUI = isWebUI;
	}
  
	public String getGlobalMandator()
  {
    return globalMandator;
  }
	
	public void setGlobalMandator(String globalMandator)
	{
		this.globalMandator = globalMandator;
	}

	/**
	 * @return Returns the moduleInfo.
	 */
	public String getModuleInfo() {
		return moduleInfo;
	}
	
	/**
	 * @param moduleInfo The moduleInfo to set.
	 */
	public void setModuleInfo(String moduleInfo) {
		this.moduleInfo = moduleInfo;
	}
	
	public String getLoginIdent()
	{
		return loginIdent;
	}
	
	public void setLoginIdent(String loginIdent)
	{
		this.loginIdent = loginIdent;
	}
}
