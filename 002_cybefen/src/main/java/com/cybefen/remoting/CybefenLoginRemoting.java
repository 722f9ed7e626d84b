/*
 * Runs sign-in for a host through an external authorization bind. request returns the URL a client
 * is sent to, and cybefenLogin exchanges the returned token code or service ticket for a local
 * user and session. userLogout and ssoLogout end sessions locally and, for ticket-based sessions,
 * at the remote server. Each public method fills a fresh Result with a numeric code and localized
 * messages, where 0 means success, and most checks return at the first failure. cybefenLogin
 * passes through authorize, then registerUser to find, bind or create the local user, then
 * userLogin to open the session, with shared state held in the host and its credentials.
 */
package com.cybefen.remoting;

import java.util.Vector;

import net.tekinfo.application.ApplicationDevice;
import net.tekinfo.bind.BindFactory;
import net.tekinfo.bind.CASBind;
import net.tekinfo.bind.OAuthBind;
import net.tekinfo.object.ObjectRecord;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.LoginRemoting;
import net.tekinfo.remoting.MyInfo;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.TokenResult;
import net.tekinfo.system.Authority;
import net.tekinfo.system.Client;
import net.tekinfo.system.Credentials;
import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.TekInfo;
import net.tekinfo.system.TemporaryToken;
import net.tekinfo.system.Token;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class CybefenLoginRemoting extends LoginRemoting{
	
	/**
	 * Returns code 0 with the redirect URL from the bind's getRequest. It returns 901 with the
	 * local login URL when the host's database is not initialised, and 403 when the system client
	 * is missing or not a normal client.
	 */
	@SuppressWarnings("rawtypes")
	public Result request(String host,String clientIp,String rootURL,boolean isRegister){
		Result result=new Result();
		HostManager hostManager=getHostManager();
		if(hostManager==null){
			result.setCode(500);
			result.appendln("HostManager is null!");
			
			return result;
		}
		TekInfo tekInfo=hostManager.getTekInfo();
		if(tekInfo==null){
			result.setCode(500);
			result.appendln(hostManager.getLocaleString("message.error.tekinfoIsNull"));
			
			return result;
		}
		if(rootURL==null || rootURL.isEmpty()){
			result.setCode(419);
			result.appendln(hostManager.getLocaleString("message.servlet.error.rootURLIsNull"));
		
			return result;
		}
		// Host lookup takes the client IP as a number, so the checked address string is converted
		// before getHost.
		clientIp=checkClientIp(clientIp);
		long clientIpValue=DataUtility.IpToLong(clientIp);
		Host myHost=hostManager.getHost(host, clientIpValue,result);
		if(myHost==null){
			result.setCode(417);
			result.appendln(hostManager.getLocaleString("message.error.hostIsNull"));
			
			return result;
		}
		if(!myHost.isDBInitialled()){
			result.setCode(901);
			result.setValue(tekInfo.getLocalLoginURL());
			result.appendln(hostManager.getLocaleString("message.resultMessage.error.notinit"));
			
			return result;
		}
		// Eligibility is judged on Client.GetSystemClient, but the bind request below is made with
		// myHost.getClient().
		Client systemClient= Client.GetSystemClient(myHost);
		if(systemClient!=null && systemClient.isNormalClient()){
			OAuthBind bind= BindFactory.GetOAuthBind("tekinfo-auth");
			if(bind==null){
				result.setCode(417);
				result.appendln(hostManager.getLocaleString("message.error.authServerIsFail"));
			
				return result;
			}
			StringHash params=new StringHash();
			params.put("root-url", rootURL);
			// A user already logged on the host forces auth to true, so the bind gets an
			// authorization request even when the caller passed false.
			if(!isRegister){
				User user=myHost.getUser();
				if(user!=null){
					isRegister=true;
				}
			}
			params.put("auth", isRegister);
			StringHash rtn=bind.getRequest(myHost, myHost.getClient(), params);
			String url=null,message=null;
			if(rtn!=null){
				url=rtn.get("url");
				message=rtn.get("message");
			}
			// A null response or an empty url gives 417, carrying the bind's message (null when
			// there was no response), the host's foreground message and a generic request error.
			if(url==null || url.isEmpty()){
				result.setCode(417);
				result.appendln(message);
				result.appendln(myHost.getForegroundMessage(true));
				result.appendln(hostManager.getLocaleString("message.servlet.error.request"));
			}else{
				result.setCode(0);
				result.setValue(url);
			}
		}else{
			result.setCode(403);
			result.appendln(hostManager.getLocaleString("message.resultMessage.error.noRight"));
		}
		
		return result;
	}
	
	/**
	 * On a host whose database is not initialised, only a supervisor already logged on may
	 * proceed, and authorize then just binds the token: isLogin is false and autoLogin is 0, so no
	 * session is opened. A non-supervisor gets 417, and with no logged user the result keeps
	 * whatever code getHost left.
	 */
	@SuppressWarnings("rawtypes")
	public TokenResult cybefenLogin(String host,String tokenCode,String st,String language,String clientOS,String clientIp,int clientType,long autoLogin,String applicationToken,String rootURL){
		TokenResult result=new TokenResult();
		HostManager hostManager=getHostManager();
		if(hostManager==null){
			result.setCode(500);
			result.appendln(getLocaleString("message.error.hostManager is null!"));
			
			return result;
		}
		if(rootURL==null || rootURL.isEmpty()){
			result.setCode(419);
			result.appendln(hostManager.getLocaleString("message.servlet.error.rootURLIsNull"));
		
			return result;
		}
		clientIp=checkClientIp(clientIp);
		long ip=DataUtility.IpToLong(clientIp);		
		Host myHost=hostManager.getHost(host,ip, result);
		if(myHost!=null){
			if(!myHost.isDBInitialled()){
				User user=myHost.getUser();
				if(user!=null){
					if(user.isSupervisor(myHost)){
						User userObject=authorize(hostManager,myHost,tokenCode,st,language,clientOS,ip,clientType,0L,applicationToken,rootURL,result,false);
						if(userObject!=null){
							result.setCode(0);
						}
					}else{
						result.setCode(417);
						result.appendln(hostManager.getLocaleString("message.error.hasLogin"));
					}
				}
			}else{
				// A service ticket with no auto-login period gets one day, 1000 * 60 * 60 * 24 =
				// 86,400,000 ms. userLogin only uses this period when the access response returns
				// no st, because a returned st becomes the auto-login token itself.
				if(autoLogin<=0 && st!=null && !st.isEmpty()){
					autoLogin=1000l*60*60*24;
				}
				User userObject=authorize(hostManager,myHost,tokenCode,st,language,clientOS,ip,clientType,autoLogin,applicationToken,rootURL,result,true);
				if(userObject!=null){
					result.setCode(0);
				}
			}
		}else{
			result.setCode(417);
			result.appendln(hostManager.getLocaleString("message.error.hostIsNull"));
		}
		
		return result;
	}
	
	/**
	 * Needs a token code, a service ticket, or both, and returns the local user or null with the
	 * failure written into result. The bind's getAccess gets token-code, root-url and st, plus
	 * auth=1 when a user is logged on the host. The response's values then replace the caller's
	 * tokenCode and st.
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	private User authorize(HostManager hostManager,Host myHost,String tokenCode,String st,String language,String clientOS,long clientIp,int clientType,long autoLogin,String applicationToken,String rootURL,TokenResult result,boolean isLogin){
		if((tokenCode==null || tokenCode.isEmpty()) && (st==null || st.isEmpty())){
			result.setCode(419);
			result.appendln(hostManager.getLocaleString("message.resultMessage.error.param"));
			
			return null;
		}
		Client systemClient=myHost.getClient();
		if(systemClient==null || !systemClient.isNormalClient()){
			result.setCode(417);
			result.appendln(hostManager.getLocaleString("message.error.systemClientIsInvalid"));
			
			return null;
		}
		
		OAuthBind bind= BindFactory.GetOAuthBind("tekinfo-auth");
		if(bind==null){
			result.setCode(417);
			result.appendln(hostManager.getLocaleString("message.error.authServerIsFail"));
		
			return null;
		}
		StringHash params=new StringHash();
		params.put("token-code", tokenCode);
		params.put("root-url", rootURL);
		params.put("st", st);
		User u=myHost.getUser();
		if(u!=null)
			params.put("auth", 1);
		StringHash rtn=bind.getAccess(myHost,myHost.getClient(), params);
		if(rtn==null || rtn.isEmpty()){
			result.setCode(417);
			result.appendln(hostManager.getLocaleString("message.servlet.error.access"));
			result.append(myHost.getForegroundMessage(true));
			
			return null;
		}
		tokenCode=rtn.get("token-code");
		String tokenUserName=rtn.get("user-name");
		// user-operate is split on ';' into the operation list; a missing value becomes an empty
		// vector, so updateUser never receives null.
		Vector<String> tokenOperates=DataUtility.StringToVector(rtn.get("user-operate"), ";");
		if(tokenOperates==null)
			tokenOperates=new Vector<String>();			
		st=rtn.get("st");
		ApplicationDevice applicationDevice=null;
		// The application token is wrapped once here and the same device object goes to both
		// registerUser and userLogin.
		if(applicationToken!=null && !applicationToken.isEmpty()){
			applicationDevice=new ApplicationDevice();
			applicationDevice.setTokenCode(applicationToken);
		}
		User userObject=null;
		// Both a token code and a user name from the server are required; otherwise the result is
		// 419 with the server's message, and null is returned.
		if(tokenCode!=null && !tokenCode.isEmpty() && tokenUserName!=null && !tokenUserName.isEmpty()){
			userObject=registerUser(myHost,systemClient,tokenCode,tokenUserName,tokenOperates,language,clientOS,clientIp,clientType,applicationDevice,result);
			if(userObject!=null){
				bind.updateUser(myHost, systemClient, userObject, tokenOperates, result);
			}
		}else{
			result.setCode(419);
			result.appendln(rtn.get("message"));
		}
		// The st from the response becomes a TemporaryToken holding only its code, so userLogin
		// reuses it instead of creating a new auto-login token.
		if(userObject!=null && isLogin){
			TemporaryToken autoLoginToken=null;
			if(st!=null && !st.isEmpty()){
				autoLoginToken=new TemporaryToken();
				autoLoginToken.setTokenCode(st);
			}
			userLogin(myHost,systemClient,userObject,language,clientOS,clientIp,clientType,autoLogin,applicationDevice,autoLoginToken,result);
		}
		// This sets the auto-login code on the bind-only path as well, where userLogin is not
		// called.
		if(result.getCode()==0 && st!=null && !st.isEmpty())
			result.setAutoLoginCode(st);
		
		return userObject;
	}
	/**
	 * Finds the user bound to this token code under the system client. With a user logged on the
	 * host, a token owned by another user yields null with tokenHasBind, and a token owned by that
	 * same user returns them without setting a code. An unowned token is written into the logged
	 * user's user_tokenSecret field. With no logged user, an existing user is returned unless
	 * stopped (then null, with no message); otherwise a new user is added.
	 */
	private User registerUser(Host myHost,Client systemClient,String tokenCode,String tokenUserName,Vector<String> tokenOperates,String language,String clientOS,long clientIp,int clientType,ApplicationDevice applicationDevice,TokenResult result){
		User userObject=null;
		if(tokenCode==null || tokenCode.isEmpty())
			return userObject;
		userObject=User.GetUser(myHost,systemClient.getId(), tokenCode);
		User myUser=myHost.getUser();
		if(myUser!=null){
			if(userObject!=null){
				if(myUser.getId()!=userObject.getId()){
					userObject=null;
					result.appendln(getLocaleString("message.error.tokenHasBind"));
				}
			}else{
				TObject object=myHost.getObject(myUser.getObjectName());
				if(object!=null){
					StringHash record=new StringHash();
					record.put("user_tokenSecret", tokenCode);
					// Only a successful write marks the bind as done with code 0 and returns the
					// token secret; a failed write leaves userObject null.
					boolean flag=myHost.setInfo(object, myUser.getId(), record, true);
					if(flag){
						userObject=myUser;
						result.setCode(0);
						result.setTokenSecret(tokenCode);
					}else
						result.appendln(getLocaleString("message.error.bindUser"));
				}else{
					StringBuilder msg=new StringBuilder();
					msg.append(myUser.getObjectName()).append(": ").append(getLocaleString("message.error.objectNotFound"));
					result.appendln(msg.toString());
				}
			}
		}else{
			if(userObject!=null){
				if(userObject.isStopUser(myHost))
					userObject=null;
			}else{
				// The new user takes the server's user name, an empty second argument and the
				// token code. Its record then gets defaults user_sex -1 and user_birthday 0. Code
				// 0 is set whether or not that default write succeeds.
				userObject= User.AddUser(myHost, tokenUserName,"", tokenCode, systemClient.getId(), result);
				if(userObject!=null){
					TObject object=myHost.getObject(userObject.getObjectName());
					if(object!=null){
						StringHash record=new StringHash();
						record.put("user_sex", -1);
						record.put("user_birthday", 0);
						myHost.setInfo(object, userObject.getId(), record, true);
					}
					result.setCode(0);
					result.setTokenSecret(tokenCode);
				}
			}
		}
		
		return userObject;
	}
	
	/**
	 * Opens the session through hostManager.userLogin and fills the result with MyInfo and the
	 * access token. When no auto-login token is supplied and autoLogin is positive, one is created
	 * for that period. The token is stored in the credentials, and its code, secret and end time
	 * are copied into the result. A null host gives 417.
	 */
	protected void userLogin(Host myHost,Client systemClient,User loginUser,String language, String clientOS, long clientIp, int clientType,long autoLogin,ApplicationDevice applicationDevice,TemporaryToken autoLoginToken,TokenResult result){
		HostManager hostManager = getHostManager();
		if (hostManager == null) {
			result.setCode(500);
			result.appendln(getLocaleString("message.error.hostManager is null!"));

			return;
		}
		Host host = hostManager.userLogin(myHost, systemClient, loginUser, language, clientOS, clientIp, clientType, applicationDevice, result);
		if (host != null) {
			Credentials myCredentials = host.getCredentials();
			if (myCredentials != null) {
				// MyInfo is set on the result even when BuildMyInfo returns null; initial runs
				// only on a non-null instance.
				MyInfo myInfo = MyInfo.BuildMyInfo();
				if (myInfo != null)
					myInfo.initial(host);
				result.setMy(myInfo);
				result.setToken(myCredentials.getAccessToken());
				if(autoLoginToken==null && autoLogin>0){
					Authority authorize = CreateAutoLoginToken(host, systemClient, loginUser, applicationDevice, null, autoLogin, 10,result);
					if(authorize!=null)
						autoLoginToken=new TemporaryToken(authorize);
				}
				if(autoLoginToken!=null){
					myCredentials.setAutoLoginToken(autoLoginToken);	
					if(result instanceof TokenResult){
						result.setAutoLoginCode(autoLoginToken.getTokenCode());
						result.setAutoLoginSecret(autoLoginToken.getTokenSecret());
						result.setAutoLoginTime(autoLoginToken.getEndTime());
					}
				}
			} else {
				result.setCode(500);
				result.appendln(getLocaleString("message.error.credentialsIsNull"));
			}
		} else
			result.setCode(417);
	}
	
	/**
	 * Before running the inherited four-argument logout, this ends the remote ticket. When the
	 * session's auto-login token has a code but no secret (as with the st-only token built in
	 * authorize), it calls the CAS bind's logout with that code as st. Lookup failures past the
	 * root-URL check don't stop the local logout.
	 */
	@SuppressWarnings("rawtypes")
	public Result userLogout(String host,String token,String language,String clientIp,String rootURL){
		Result result=new Result();
		HostManager hostManager = HostManager.getInstance();
		if (hostManager == null) {
			result.setCode(500);
			result.appendln("HostManager is null!");
		
			return result;
		}
		TekInfo tekInfo=hostManager.getTekInfo();
		if(tekInfo==null){
			result.setCode(500);
			result.appendln(hostManager.getLocaleString("message.error.tekinfoIsNull"));
			
			return result;
		}
		if(rootURL==null || rootURL.isEmpty()){
			result.setCode(419);
			result.appendln(hostManager.getLocaleString("message.servlet.error.rootURLIsNull"));
		
			return result;
		}
		long clientIpValue=DataUtility.IpToLong(checkClientIp(clientIp));
		Host myHost=hostManager.getLoginHost(token, clientIpValue,result);
		if(myHost!=null && myHost.isDBInitialled()){
			Credentials myCredentials=myHost.getCredentials();
			if(myCredentials!=null){
				Token autoLoginToken=myCredentials.getAutoLoginToken();
				if(autoLoginToken!=null){
					String authToken=autoLoginToken.getTokenCode();
					String authTokenSecret =autoLoginToken.getTokenSecret();
					if(authToken!=null && !authToken.isEmpty() && (authTokenSecret==null || authTokenSecret.isEmpty())){
						CASBind bind=BindFactory.GetCASBind("tekinfo-auth");
						if(bind!=null){
							StringHash params=new StringHash();
							params.put("root-url", rootURL);
							params.put("st", authToken);
							bind.logout(myHost, myHost.getClient(), params);
						}
					}
				}
			}
		}
		
		// The local logout runs whether or not a remote logout was attempted or succeeded.
		return userLogout(host, token, language, clientIp);
	}
	/**
	 * The first argument must match the auth client's token code.
	 */
	@SuppressWarnings("rawtypes")
	public Result ssoLogout(String host,String token,String language,String clientIp){
		Result result=new Result();
		HostManager hostManager = HostManager.getInstance();
		if (hostManager == null) {
			result.setCode(500);
			result.appendln("HostManager is null!");
			// When the host manager is missing, the message also goes to the TekInfo singleton's
			// message log if that instance exists.
			TekInfo tekInfo=TekInfo.getInstance();
			if(tekInfo!=null)
				tekInfo.appendMessage(4, "HostManager is null!", 0);
			
			return result;
		}
		TekInfo tekInfo=hostManager.getTekInfo();
		if(tekInfo==null){
			result.setCode(500);
			result.appendln(hostManager.getLocaleString("message.error.tekinfoIsNull"));
			
			return result;
		}
		// A null host argument fails the same way as a mismatch, with 419, before any session
		// lookup.
		if(host==null || !host.equals(tekInfo.getAuthClientProperty("tokenCode", false))){
			result.setCode(419);
			result.appendln(hostManager.getLocaleObjectString("Authority", "message.resultMessage.error.param"));
			
			return result;
		}
		// Unlike userLogout, the session is found by token alone, without the client IP.
		Host myHost=hostManager.getLoginHost(token, result);
		if(myHost==null){
			//Not any local logged host match this CAS session.
			result.setCode(0);
			
			return result;
		}
		Credentials myCredentials=myHost.getCredentials();
		if(myCredentials==null){
			result.setCode(500);
			result.appendln(hostManager.getLocaleString("message.error.credentialsIsNull"));
			
			return result;
		}
		
		// The auto-login token is removed first so the session cannot be resumed through it once
		// logged out.
		removeAutoLoginToken(myHost, result);
		
		// The user is read before logout so the audit record below still has its id.
		User user=myHost.getUser();
		long clientIpValue=DataUtility.IpToLong(checkClientIp(clientIp));
		boolean flag=hostManager.logout(myCredentials.getAccessTokenCode(),language,clientIpValue,result);
		// On success a logout record is written for the User type, with the user's id when known
		// and the same localized text as name and remark; a failed logout gives 417 with no
		// record.
		if(flag){
			StringHash recordHash=new StringHash();
			recordHash.put("record_name",myHost.getLocaleString("message.system.user.ssoLogout"));
			recordHash.put("record_remark", myHost.getLocaleString("message.system.user.ssoLogout"));
			recordHash.put("record_object",User.class.getSimpleName());
			if(user!=null)
				recordHash.put("record_objectid", user.getId());
			recordHash.put("record_command", "logout");
			ObjectRecord.AddRecord(myHost, recordHash);
			result.setCode(0);
			result.appendln(hostManager.getLocaleString("message.resultMessage.ok"));
		}else
			result.setCode(417);

		return result;
	}
}
