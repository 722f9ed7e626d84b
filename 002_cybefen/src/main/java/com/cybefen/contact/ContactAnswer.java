/*
 * Answers an incoming mobile text command that asks for a contact's telephone numbers, e-mail
 * addresses or instance addresses. The public reply finds the sending user and strips the answer
 * key from the text. It splits the remaining words into name parts and an optional trailing type
 * or filter token, then passes them to the private reply. That method picks the sender's mobile
 * account, searches contacts by name and owner, and sends one reply message. The reply holds the
 * details of a single match, up to five names when several match, or a usage hint when no name was
 * given. Three helpers format the detail rows for the chosen type.
 */
package com.cybefen.contact;

import java.util.Vector;

import net.tekinfo.database.Condition;
import net.tekinfo.message.Message;
import net.tekinfo.message.MessageAnswer;
import net.tekinfo.message.mobile.MobileAccount;
import net.tekinfo.message.mobile.MobileAnswer;
import net.tekinfo.object.EnumValue;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ContactAnswer implements MessageAnswer {
	/**
	 * The three detail types a request may end with; the incoming word is compared to these
	 * ignoring case.
	 */
	private static final String TYPE_TEL = "TEL" ; //$NON-NLS-1$
	private static final String TYPE_EMAIL = "EMAIL" ; //$NON-NLS-1$
	private static final String TYPE_INST = "INST" ; //$NON-NLS-1$

	public ContactAnswer() {

	}

	/**
	 * Nothing is done after a message has been sent; all the work happens when a reply arrives.
	 */
	@Override
	public void sent(Host host, Message message, String receiver, int sent, MessageListener listener) {

	}

	/**
	 * Returns false for null input or an unusable sender, otherwise whatever the private reply
	 * returns, which is false when nothing could be sent.
	 */
	@Override
	public boolean reply(Host host, Message message, MobileAnswer answer, MessageListener listener) {
		if(host==null || message==null || answer==null)
			return false;
		
		//get current user.
		User user= getUser(host, message, listener) ;
		// An unknown sender, or one that is not a normal user, gets a localized error on the
		// listener if there is one, otherwise as a foreground message, and no reply is sent.
		if(user==null || !user.isNormalUser(host)) {
			String error= host.getLocaleObjectString("Contact", "message.error.invalidUser"); //$NON-NLS-1$ //$NON-NLS-2$
			if(listener!=null)
				listener.appendln(error);
			else
				host.foregroundMessage(error);
			return false;
		}
		
		String contacts[]=null ;
		String filter=null ;
		String type=null ;
		
		String msg= message.getMessage() ;
		if(msg!=null && !msg.isEmpty()) {
			// Line breaks become spaces so the whole text can be split on single spaces below.
			msg=msg.replaceAll("\r\n", " ").replaceAll("\r", " ").trim() ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The key is searched as given, then in lower case, then in upper case. The key and
			// the one character after it are cut off, so "Q Smith TEL" with key "Q" leaves "Smith
			// TEL". If nothing follows the key, the text becomes empty.
			String key= answer.getAnswerKey() ;
			if(!key.isEmpty()) {
				int loc= msg.indexOf(key) ;
				if(loc<0)
					loc= msg.indexOf(key.toLowerCase()) ;
				if(loc<0)
					loc= msg.indexOf(key.toUpperCase()) ;
				if(loc>=0) {
					if(msg.length()>loc+key.length()+1)
						msg=msg.substring(loc+key.length()+1).trim() ;
					else
						msg="" ; //$NON-NLS-1$
				}
			}
			
			String array[]= DataUtility.StringToArray(msg, " ") ; //$NON-NLS-1$
			if(array!=null && array.length>0) {
				int length=array.length ;
				// With two or more words the last word decides the type. An explicit type word is
				// removed from the names. A number becomes a TEL filter, and a word with '@' after
				// its first character becomes an EMAIL filter. Any other word stays a name and the
				// type defaults to TEL. For example, "Smith John EMAIL" gives names [Smith, John]
				// and type EMAIL, while "Smith 139" gives names [Smith], filter 139 and type TEL.
				if(length>1) {
					if(array[length-1].equalsIgnoreCase(TYPE_TEL)
						|| array[length-1].equalsIgnoreCase(TYPE_EMAIL)
						|| array[length-1].equalsIgnoreCase(TYPE_INST)) {
						type=array[length-1] ;
						length-- ;
					} else if(DataUtility.IsNumber(array[length-1])) {
						type=TYPE_TEL ;
						filter = array[length-1] ;
						length-- ;
					} else if(array[length-1].indexOf("@")>0) { //$NON-NLS-1$
						type=TYPE_EMAIL ;
						filter = array[length-1] ;
						length-- ;
					} else { //default: TEL
						type=TYPE_TEL ;
					}
					if(length>0) {
						contacts=new String[length] ;
						System.arraycopy(array, 0, contacts, 0, length);
					}
				} else if(array[0]!=null && !array[0].isEmpty()) {
					if(array[0].equalsIgnoreCase(TYPE_TEL)
						|| array[0].equalsIgnoreCase(TYPE_EMAIL)
						|| array[0].equalsIgnoreCase(TYPE_INST))
					type=array[0] ;
					else {
						type=TYPE_TEL ;
						contacts=array ;
					}
				}
			}
		}
		// Contacts stay null for empty text or text holding only the key, so the reply becomes the
		// usage hint.
		return reply(host, message, answer, user, contacts, filter, type, listener);
	}

	/**
	 * For a mobile message the user is the owner of the mobile account whose number sent it. For
	 * any other account it is the first user whose user_security equals 16. Returns null when the
	 * message has no account, the User object is missing or the search finds nothing.
	 */
	private User getUser(Host host, Message message, MessageListener listener) {
		String account=message.getAccount() ;
		if(account==null || account.isEmpty())
			return null ;
		
		TObject tobject= host.getObject("User"); //$NON-NLS-1$
		if(tobject==null)
			return null ;
		
		Condition condition= new Condition() ;
		if(account.equals("MobileAccount")) { //$NON-NLS-1$
			//the user whose mobile number sent the message.
			Vector<String> values=new Vector<String>() ;
			values.add(message.getSendAddr()) ;
			condition.addCommand("user_id IN (SELECT mobile_account_user FROM mobile_account WHERE mobile_account_number=?)", values) ; //$NON-NLS-1$
		} else {
			condition.add("user_security", 16L) ; //$NON-NLS-1$
		}
		// Only the first matching user is needed.
		condition.setCount(1) ;
		User user=null ;
		Object []obs= host.search(tobject, condition) ;
		if(obs!=null && obs.length>0 && obs[0]!=null) {
			user= User.GetUser(host, (StringHash)obs[0]) ;
		}
		return user ;
	}
	
	/**
	 * A reply is only sent through the sender's valid mobile account. For any other account kind
	 * accountId stays 0 and the method returns false without sending.
	 */
	private boolean reply(Host host, Message message, MobileAnswer answer, User user, String[] contacts, String filter, String type, MessageListener listener) {
		Message reply=new Message() ;
		StringBuilder messageName= new StringBuilder() ;
		messageName.append(host.getLocaleObjectString("Contact", "message.reply")) ; //$NON-NLS-1$ //$NON-NLS-2$
		messageName.append(":") ; //$NON-NLS-1$
		messageName.append(message.getName()) ;
		reply.setName(messageName.toString());
		String account=message.getAccount() ;
		reply.setAccount(account);
		long accountId=0 ;
		if(account!=null && !account.isEmpty()) {
			if(account.equals("MobileAccount")) { //$NON-NLS-1$
				// User is non-null here because the public reply returns early otherwise.
				MobileAccount mobileAccount = MobileAccount.GetUserMobileAccount(host, user.getId()) ;
				if(mobileAccount!=null && mobileAccount.isValid()) {
					accountId= mobileAccount.getId() ;
				} else if(listener!=null)
					listener.appendln(host.getLocaleObjectString("MobileAccount", "message.error.noInvalidAccount")) ; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		//no usable account: nothing can be sent.
		if(accountId<=0)
			return false ;
		reply.setAccountId(accountId);
		reply.setSender(user.getId());
		// Sender and receiver addresses are swapped so the answer goes back to the number that
		// asked.
		reply.setSendAddr(message.getRecvAddr());
		reply.setReceiver(user.getName());
		reply.setRecvAddr(message.getSendAddr());
		reply.setTime(host.currentTimeMillis());
		reply.setObject("Contact"); //$NON-NLS-1$
		
		StringBuilder replyMsg=new StringBuilder() ;
		// The header echoes the parsed request. Names [Smith], filter 139 and type TEL give
		// "(Smith,139,TEL): ". The shared delim flag puts commas only between the parts that are
		// present.
		replyMsg.append(host.getLocaleObjectString("Contact", "message.search.result")) ; //$NON-NLS-1$ //$NON-NLS-2$
		if(contacts!=null && contacts.length>0) {
			replyMsg.append("(") ; //$NON-NLS-1$
			boolean delim=false ;
			for(int i=0; i<contacts.length; i++) {
				if(contacts[i]!=null && !contacts[i].isEmpty()) {
					if(delim)
						replyMsg.append(",") ; //$NON-NLS-1$
					else
						delim=true ;
					replyMsg.append(contacts[i]) ;
				}
			}
			// The filter is only echoed here; it does not narrow the contact search or the detail
			// rows.
			if(filter!=null && !filter.isEmpty()) {
				if(delim)
					replyMsg.append(",") ; //$NON-NLS-1$
				else
					delim=true ;
				replyMsg.append(filter) ;
			}
			if(type!=null && !type.isEmpty()) {
				if(delim)
					replyMsg.append(",") ; //$NON-NLS-1$
				else
					delim=true ;
				replyMsg.append(type) ;
			}
			replyMsg.append(")").append(": \r\n") ; //$NON-NLS-1$ //$NON-NLS-2$
			// One LIKE '%word%' command is added per non-empty name word, after the word passes
			// through GetLikeValue.
			Condition condition=new Condition() ;
			for(int i=0; i<contacts.length; i++) {
				if(contacts[i]!=null && !contacts[i].isEmpty()) {
					StringBuilder sql=new StringBuilder() ;
					String like=Condition.GetLikeValue(contacts[i], host);
					sql.append("contact_name").append(" LIKE ").append('\'').append("%").append(like).append("%").append('\'') ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					condition.addCommand(sql.toString());
				}
			}
			Object obs[]=null ;
			StringBuilder userSQL=new StringBuilder() ;
			// Owner 0 marks system contacts; together with the user's id, only those two kinds of
			// owner qualify.
			userSQL.append("contact_owner").append("=0") ; //system //$NON-NLS-1$ //$NON-NLS-2$
			userSQL.append(" OR ") ; //or //$NON-NLS-1$
			userSQL.append("contact_owner").append("=").append(user.getId()) ; //$NON-NLS-1$ //$NON-NLS-2$
			condition.addCommand(userSQL.toString()) ;
			// At most five rows are fetched, which matches the five-name cap in the
			// several-matches branch.
			condition.setCount(5) ;
			TObject tobject=host.getObject("Contact") ; //$NON-NLS-1$
			obs=host.search(tobject, condition) ;
			if(obs!=null && obs.length>0) {
				// Exactly one hit shows its details, unless that row is null, which is reported as
				// not found. A contact with an empty name adds nothing.
				if(obs.length==1) {
					if(obs[0]!=null) {
						Contact contact=new Contact((StringHash)obs[0]) ;
						String name=contact.getName() ;
						if(name!=null && !name.isEmpty()) {
							replyMsg.append(name) ;
							replyMsg.append(":") ; //$NON-NLS-1$
							String result=null ;
							// Details need list or read right on the contact; otherwise a
							// localized no-right text replaces them.
							int right=contact._getRight(host, user) ;
							if(!Right.IsCanList(right)
								&& !Right.IsCanRead(right)) {
								replyMsg.append(host.getLocaleObjectString("Contact", "message.error.noRight")) ; //$NON-NLS-1$ //$NON-NLS-2$
							} else if(type.equals(TYPE_TEL)) {
								result=getTelephoneMsg(host, contact, listener) ;
							} else if(type.equals(TYPE_EMAIL)) {
								result=getEmailMsg(host, contact, listener) ;
							} else {
								result=getInstanceMsg(host, contact, listener) ;
							}
							// A helper returns null when its detail object is not registered on
							// the host, and then nothing is appended.
							if(result!=null)
								replyMsg.append(result) ;
						}
					} else {
						replyMsg.append(host.getLocaleObjectString("Contact", "message.search.notFound")) ; //$NON-NLS-1$ //$NON-NLS-2$
						replyMsg.append("\r\n") ; //$NON-NLS-1$
					}
				} else {
					// Several hits list up to five non-empty names, followed by "..." and a
					// request for more information.
					delim=false ;
					for(int i=0; i<5 && i<obs.length; i++) {
						if(obs[i]!=null) {
							Contact contact=new Contact((StringHash)obs[i]) ;
							String name=contact.getName() ;
							if(name!=null && !name.isEmpty()) {
								if(delim)
									replyMsg.append(",") ; //$NON-NLS-1$
								else
									delim=true ;
								replyMsg.append(name) ;
							}
						}
					}
					replyMsg.append("...\r\n") ; //$NON-NLS-1$
					replyMsg.append(host.getLocaleObjectString("Contact", "message.error.inputMoreInfomation")) ; //$NON-NLS-1$ //$NON-NLS-2$
					replyMsg.append("\r\n") ; //$NON-NLS-1$
				}
			} else {
				replyMsg.append(host.getLocaleObjectString("Contact", "message.search.notFound")) ; //$NON-NLS-1$ //$NON-NLS-2$
				replyMsg.append("\r\n") ; //$NON-NLS-1$
			}
		} else {
			// Without any name the user is told the expected format. With key "Q" this reads
			// format text, ":Q+", blank text, "+", then format.str.
			replyMsg.append(host.getLocaleObjectString("Contact", "message.answer.format")) ; //$NON-NLS-1$ //$NON-NLS-2$
			replyMsg.append(":") ; //$NON-NLS-1$
			replyMsg.append(answer.getAnswerKey()) ;
			replyMsg.append("+") ; //$NON-NLS-1$
			replyMsg.append(host.getLocaleObjectString("Contact", "message.answer.blank")) ; //$NON-NLS-1$ //$NON-NLS-2$
			replyMsg.append("+") ; //$NON-NLS-1$
			replyMsg.append(host.getLocaleObjectString("Contact", "message.answer.format.str")) ; //$NON-NLS-1$ //$NON-NLS-2$
			replyMsg.append("\r\n") ; //$NON-NLS-1$
		}
		reply.setMessage(replyMsg.toString());
		// The overall result is whether the reply message could be sent.
		return reply.send(host) ;
	}
	
	private String getEmailMsg(Host host, Contact contact, MessageListener listener) {
		TObject tobject=host.getObject(ContactEmail.OBJECT) ;
		if(tobject==null)
			return null ;
		StringBuilder msg=new StringBuilder() ;
		ContactEmail email[] = ContactEmail.GetEmail(host, contact.getId(), 0, 0) ;
		if(email!=null && email.length>0) {
			boolean delim=false ;
			for(int i=0; i<email.length; i++) {
				if(email[i]!=null) {
					String mailbox= email[i].getMailaddress() ;
					if(mailbox!=null && !mailbox.isEmpty()) {
						if(delim)
							msg.append(",") ; //$NON-NLS-1$
						else
							delim=true ;
						msg.append(mailbox) ;
						String name = email[i].getName() ;
						if(name!=null && !name.isEmpty()) {
							msg.append("(") ; //$NON-NLS-1$
							msg.append(name) ;
							msg.append(")") ; //$NON-NLS-1$
						}
					}
				}
			}
		} else {
			msg.append(host.getLocaleObjectString("Contact", "message.error.noMessageBox")) ; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return msg.toString();
	}

	/**
	 * Each row is written as international code in parentheses, then area code and dash, then
	 * number and name, as in "(86)10-5550123(Home)". Unlike the e-mail list, any non-null row is
	 * written even with an empty number. Returns null when ContactTelephone is not registered.
	 */
	private String getTelephoneMsg(Host host, Contact contact, MessageListener listener) {
		TObject tobject=host.getObject("ContactTelephone") ; //$NON-NLS-1$
		if(tobject==null)
			return null ;
		StringBuilder msg=new StringBuilder() ;
		ContactTelephone tels[] = ContactTelephone.GetTelephone(host, contact.getId(), 0, 0) ;
		if(tels!=null && tels.length>0) {
			boolean delim=false ;
			for(int i=0; i<tels.length; i++) {
				if(tels[i]!=null) {
					if(delim)
						msg.append(",") ; //$NON-NLS-1$
					else
						delim=true ;
					// The comma is written before the parts are checked, so every non-null row
					// counts as an entry.
					String interCode = tels[i].getInterCode() ;
					if(interCode!=null && !interCode.isEmpty()) {
						msg.append("(") ; //$NON-NLS-1$
						msg.append(interCode) ;
						msg.append(")") ; //$NON-NLS-1$
					}
					String areaCode=tels[i].getAreaCode() ;
					if(areaCode!=null && !areaCode.isEmpty()) {
						msg.append(areaCode) ;
						msg.append("-") ; //$NON-NLS-1$
					}
					msg.append(tels[i].getNumber()) ;
					String name = tels[i].getName() ;
					if(name!=null && !name.isEmpty()) {
						msg.append("(") ; //$NON-NLS-1$
						msg.append(name) ;
						msg.append(")") ; //$NON-NLS-1$
					}
				}
			}
		} else {
			msg.append(host.getLocaleObjectString("Contact", "message.error.noTelephone")) ; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return msg.toString();
	}

	/**
	 * Lists each non-empty instance address followed by its type in parentheses. Returns null when
	 * ContactInstance is not registered. With no rows it returns the same no-mailbox text as the
	 * e-mail list.
	 */
	private String getInstanceMsg(Host host, Contact contact, MessageListener listener) {
		TObject tobject=host.getObject(ContactInstance.OBJECT) ;
		if(tobject==null)
			return null ;
		StringBuilder msg=new StringBuilder() ;
		ContactInstance insts[] = ContactInstance.GetInstance(host, contact.getId(), 0, 0) ;
		if(insts!=null && insts.length>0) {
			EnumValue []enums=null ;
			// The type property's enum values translate stored type codes into localized display
			// text.
			Property property=tobject.getProperty(ContactInstance.FIELD_TYPE) ;
			if(property!=null)
				enums=property.getEnums() ;
			boolean delim=false ;
			for(int i=0; i<insts.length; i++) {
				if(insts[i]!=null) {
					String address=insts[i].getAddress() ;
					if(address!=null && !address.isEmpty()) {
						if(delim)
							msg.append(",") ; //$NON-NLS-1$
						else
							delim=true ;
						msg.append(address) ;
						String type= insts[i].getType() ;
						if(type!=null && !type.isEmpty()) {
							if(enums!=null && enums.length>0) {
								for(EnumValue ev: enums) {
									if(ev==null)
										continue ;
									// The first enum whose value equals the stored type supplies
									// the display text; with no match the raw type is shown.
									if(type.equals(ev.getValue())) {
										type=ev.getDisplayValue(host.getLocaleManager()) ;
										break ;
									}
								}
							}
							msg.append("(") ; //$NON-NLS-1$
							msg.append(type) ;
							msg.append(")") ; //$NON-NLS-1$
						}
					}
				}
			}
		} else {
			msg.append(host.getLocaleObjectString("Contact", "message.error.noMessageBox")) ; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return msg.toString();
	}
}
