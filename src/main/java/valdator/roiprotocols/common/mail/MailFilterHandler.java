/*
 * Runs a user's mail filters against one incoming mail file and tells the caller whether it must
 * still parse the mail itself. When filters are given, the mail is parsed and stored once, then
 * each active filter that matches acts on it. Forwards and auto answers go out at once through the
 * EmlParser. Moves and workflow starts are collected and handed to MailFilterUtils after the loop.
 * A delete filter, or a forward-without-store that succeeds, deletes the stored mail instead.
 */
package valdator.roiprotocols.common.mail;

import valdator.commons.string.StringUtils;
import valdator.roi.common.StartWorkflowInterface;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.MailFilterBean;
import valdator.roi.ejb.common.MailFilterUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.mail.EmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class separates the filter actions of the mail-filter from EmlParser.
 */
public class MailFilterHandler {
	
	public MailFilterHandler() {
		
	}
	
	/**
	 * This is performing all filter actions of the given filters
	 * and delegates to perform the move and workflow actions
	 * 
	 * @param sessionController
	 * @param emlParser
	 * @param tempFile
	 * @param user
	 * @param mailFilterObjects
	 * @return true if no filters were given and the mail still has to be parsed
	 * @throws Exception
	 */
	public boolean performFilterAction(SessionController sessionController, EmlParser emlParser, File tempFile, 
			DirectoryUserObjectClientBean user, MailFilterObjectClientBean[] mailFilterObjects) throws Exception {
		
		// Stays true only when the filter array is null. Any non-null array, even an empty one,
		// parses and stores the mail below, and the method then returns false.
		boolean parseTheMail = true;
		// Set by a delete filter or by a forward-without-store that succeeds. It is checked only
		// after the loop, and only when no move or workflow is pending.
		boolean doDelete = false;
		
		if (mailFilterObjects != null) {
			
			// definition for move and workflow actions
			MailFilterBean moveAction = null;
			// Holds one MailFilterBean for each matching workflow filter. It stays null while none
			// has matched, and the final null check relies on that.
			ArrayList workflowActions = null;	
	
		    emlParser.setInputFile(tempFile);
		    emlParser.setMailStatus("inbox");
		    // The mail is parsed and stored before any filter runs, so every later action,
		    // including delete, works on this stored object.
		    MailObjectClientBean mailObject = emlParser.doParse();
		    
		    // default not parse (delete, move)
		    parseTheMail = false;
		    
			// check every filter
			for (int k=0, lenK=mailFilterObjects.length; k<lenK; k++) {
				
					MailFilterObjectClientBean mailFilter = mailFilterObjects[k];
					boolean proceed = true;
					
					// only active filters
					if (mailFilter != null && mailFilter.getActive()) {	
						boolean isValid = false;
						// A filter set to take all incoming mail matches without its search
						// attributes being checked against the file.
						if (mailFilter.getAllIncoming()) {
							isValid = true;
						} else if (emlParser.checkMailFilter(tempFile, mailFilter.getMailFilterSearchAttributes(), mailFilter.getMailFilterSearchValues())) {
							isValid = true;
						}
						if (isValid) {
							System.err.println("Got Mail-Filters");
							if (mailFilter.getAction() == MailFilterObjectClientBean.MAILFILTERACTION_FORWARD_WITHSTORE) {
								// forward to addresses
								String toAddress = mailFilter.getActionParameter("forwardToAddresses");
								System.err.println("Filter action forward to: " + toAddress);
								try {
									emlParser.forwardMailTo(tempFile, toAddress);
								} catch (Exception e) {
									// if forwarding fails, log and ignore error and go on...
									System.err.println("Error forwarding mail to: " + toAddress);
									e.printStackTrace(System.err);
								}
							} else if (mailFilter.getAction() == MailFilterObjectClientBean.MAILFILTERACTION_SENDANSWER) {
								// send auto responder
								String fromAddress = user.getEmailUserProfiles()[0].getEmailAddress();
								if (emlParser.checkAutoResponseFilter(tempFile, fromAddress)) {     // supress AutoResponse
									String subject = mailFilter.getActionParameter("subject");
									System.err.println("Filter send answer: " + subject);
									
									StringUtils stringUtils = new StringUtils();
									String body = stringUtils.streamToString(mailFilter.getContentStream());
									String toAddress = null;
									try {
										// Any error while reading the FROM header leaves toAddress
										// null. That case is logged below instead of ending the
										// whole filter run.
										toAddress = emlParser.getMessageAttribute(tempFile, "FROM")[0];
									} catch (Exception e) {
									}
									
									if (toAddress != null) {
										// mark the answer to avoid mail loops
										Hashtable headers = new Hashtable();
										headers.put("X-Loop", fromAddress);
										headers.put("Precedence", "junk");
										
										emlParser.sendSimpleMail(body, subject, toAddress, fromAddress, headers);
									} else {	
										System.err.println("Got no From-Adress!!");								
									}
								}
							} else if (mailFilter.getAction() == MailFilterObjectClientBean.MAILFILTERACTION_STARTWORKFLOW) {
								// start workflow
								if (StartWorkflowInterface.hasWorkflow()) {
									String wfName = mailFilter.getActionParameter("workflowName");
									String wfDescription = mailFilter.getActionParameter("workflowDescription");
									
									if (workflowActions == null) {
										workflowActions = new ArrayList();
									}
									
									MailFilterBean mfb = new MailFilterBean();
									mfb.wfName = wfName;
									mfb.wfDescription = wfDescription;
									// Workflows accumulate, so every matching workflow filter
									// starts one, while for moves only the last one is kept.
									workflowActions.add(mfb);
								}
							} else if ( mailFilter.getAction() == MailFilterObjectClientBean.MAILFILTERACTION_MOVE) {
									// move
									System.err.println("Filter action move to: " + mailFilter.getActionParameter("destinationFolder"));
									// The folder id parameter is parsed as a Long, so a missing or
									// non-numeric value throws out of the whole method. A later
									// matching move filter replaces this move action, so only the
									// last one takes effect.
									FolderObjectClientBean destFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(mailFilter.getActionParameter("destinationFolder")));								
									moveAction = new MailFilterBean();
									moveAction.destFolder = destFolder;
									// When the ACL id of the destination folder equals 12000, the
									// folder's owner is passed along as the new owner of the mail.
									if (destFolder.getAcl().getId().longValue() == 12000) {
										moveAction.newOwner = destFolder.getOwner();
									}
									
									boolean linkBack = false;
									try {
										// Boolean parsing gives true only for the text true in any
										// letter case. Null or any other text gives false, so
										// "yes" does not turn the link back on.
										linkBack =new Boolean(mailFilter.getActionParameter("linkBack")).booleanValue();
									} catch (Exception e) {
									}
									if (linkBack) {
										// The link back uses the original destination folder held
										// by the parser.
										FolderObjectClientBean folder = emlParser.getDestinationFolderOrg();
										moveAction.linkBackFolder = folder;
										moveAction.linkBack = true;
									}
									
									parseTheMail = false;
							} else if (mailFilter.getAction() == MailFilterObjectClientBean.MAILFILTERACTION_DELETE) {
									// delete mail, dont perform anything afterwards...
									System.err.println("Filter action delete");
									parseTheMail = false;
									doDelete = true;
									
									// Clearing the pending move and workflows sends the final step
									// into the delete branch, and the break skips every later
									// filter.
									moveAction     = null;
									workflowActions = null;
									break;
							} else if (mailFilter.getAction() == MailFilterObjectClientBean.MAILFILTERACTION_FORWARD_WITHOUTSTORE) {
									// forward and delete mail, dont perform anything afterwards...
									String toAddress = mailFilter.getActionParameter("forwardToAddresses");
									System.err.println("Filter action forward to: " + toAddress);
									// The mail is stored already: a failed forward keeps it
									// (no delete) and is only logged.
									try {
										emlParser.forwardMailTo(tempFile, toAddress);
										doDelete = true;
									} catch (Exception e) {
										System.err.println("Error forwarding mail to: " + toAddress);
										e.printStackTrace(System.err);
									}
									parseTheMail = false;
									
									// As with delete, pending actions are dropped. Afterwards only
									// the deletion happens, or nothing at all if forwarding
									// failed.
									moveAction     = null;
									workflowActions = null;
									break;
							}
							
							// The stop flag ends filtering after this filter's action, but only
							// when this filter matched.
							if (mailFilter.getStopFilter()) {
								break;
							}
						}
					}
			}
			
			// perform moves and workflows
		    MailFilterUtils utils = new MailFilterUtils();
		    // A pending move or workflow takes priority. doDelete is never true together with
		    // them, because both delete paths clear them first.
		    if (moveAction != null || workflowActions != null) {
		    	utils.performFilterActions(moveAction, workflowActions, mailObject);
		    } else {
		    	if (doDelete) {
					SuperObjectClientBeanDefinition def = mailObject.getDefinition(sessionController);
					// The definition passed to delete carries the SetExpirationDateInsteadOfDelete
					// system option with an empty value.
					def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
					mailObject.delete(def);
		    	}
		    }
		}
		return parseTheMail;
	}
}
