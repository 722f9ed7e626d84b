/*
 * Starts an embedded Apache FtpServer on execute and stops it on close. It uses one listener whose
 * port, and optional implicit-SSL keystore, come from service parameters. The server field is the
 * running flag: execute builds nothing while it is set. A failed start and close both reset it to
 * null, so a later execute builds a fresh server.
 */
package com.cybefen.ftpserver.service;

import com.cybefen.ftpserver.usermanager.TekInfoUserManagerFactory;

import java.io.File;

import net.tekinfo.service.IpsayService;
import net.tekinfo.system.Host;
import net.tekinfo.system.TekInfo;
import net.tekinfo.util.DataUtility;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;

public class FtpService extends IpsayService {

	FtpServer server;

	protected void execute()
	{
		if(this.server == null)
		{
			FtpServerFactory serverFactory = new FtpServerFactory();
			ListenerFactory factory        = new ListenerFactory();
			
			// A parameter that converts to zero or less, e.g. "0" or "-5", falls back to port 21.
			int port = DataUtility.StringToInt(this.getParameter("ftp_port"));
			if(port <= 0)
			{
				port = 21;
			}
			Host host = this.getHost();
			// Without a host nothing is built, so server stays null and the next execute tries
			// again.
			if(host != null)
			{
				TekInfo tekinfo = host.getTekInfo();
				host.backgroundMessage(2, "FTPServer: set port=" + port, 1);
				
				factory.setPort(port);
				
				String sslfile     = this.getParameter("ssl_file");
				String sslpass     = this.getParameter("ssl_password");
				// SSL is set up only when both parameters are present and the file name is at
				// least two characters long; otherwise the listener is plain.
				if(sslfile != null && sslpass != null && sslfile.length() > 1)
				{
					File file;
					// A colon as second character marks a drive-letter path such as
					// "C:\keys\ftp.jks", used as given; a name like "conf/ftp.jks" is resolved
					// under the root path.
					if(sslfile.indexOf(":") != 1)
					{
						file = new File(tekinfo.getPathRoot(), sslfile);
					}
					else
					{
						file = new File(sslfile);
					}
					SslConfigurationFactory ssl = new SslConfigurationFactory();
					ssl.setKeystoreType("JKS");
					ssl.setKeystoreAlgorithm("SunX509");
					ssl.setKeystoreFile(file);
					ssl.setKeystorePassword(sslpass);
					host.backgroundMessage(2, "FTPServer: ssl file=" + file.getAbsolutePath(), 1);
					
					factory.setSslConfiguration(ssl.createSslConfiguration());
					factory.setImplicitSsl(true);
				}
				
				serverFactory.addListener("default", factory.createListener());
				
				TekInfoUserManagerFactory userManagerFactory = new TekInfoUserManagerFactory();
				userManagerFactory.setHost(host);
				serverFactory.setUserManager(userManagerFactory.createUserManager());
				this.server = serverFactory.createServer();
				try
				{
					this.server.start();
					host.backgroundMessage(2, "FTPServer: start!", 1);
				}
				catch(FtpException | RuntimeException e)
				{
					e.printStackTrace();
					// Clearing the field keeps execute from skipping the rebuild after a failed
					// start.
					this.server = null;
					host.backgroundMessage(2, "FTPServer: start failed: " + e.getMessage(), 1);
				}
			}
		}
		return;
	}
	
	protected void close()
	{
		if(this.server != null)
		{
			this.server.stop();
			
			Host host = this.getHost();
			if(host != null)
			{
				host.backgroundMessage(2, "FTPServer: stop!", 1);
			}
			
			// Cleared after stop so the next execute creates a new server instead of reusing the
			// stopped one.
			this.server = null;
		}
	}
}
