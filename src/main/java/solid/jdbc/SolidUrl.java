/*
 * Splits a JDBC URL into host, port, user and password, falling back to a solid.ini connect entry
 * when neither host nor port is found. Credentials in the URL replace those passed in, and both
 * are upper-cased afterwards.
 */
package solid.jdbc;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

final class SolidUrl { 
	
	String url;
	int port;
	String host;
	String uid;
	String pwd;
	Properties info;
	static final String SLASH = "/";

	SolidUrl(String url, String uid, String pwd, Properties info) throws Exception {

		this.url = url;
		port = 0;
		host = null;
		this.uid = uid;
		this.pwd = pwd;
		this.info = info;
		parse();
		if (this.uid != null)
			this.uid = this.uid.toUpperCase();
		if (this.pwd != null)
			this.pwd = this.pwd.toUpperCase();

    }

	/**
	 * Compares only the URL text, and overloads rather than overrides equals(Object).
	 */
	boolean equals(SolidUrl url) {
		return this.url.equals(url.url);
	}

	private void parse() throws Exception {
		String s = url;
		int startServerIndex = 10;
		int startHostPos = url.indexOf(":" + SLASH + SLASH, startServerIndex);
		if (startHostPos >= 0 ) {
			s = url.substring(startHostPos+3);
			int colonPos = s.indexOf(":", 1);
			if (colonPos >= 0 )
				host = s.substring(0, colonPos);
			s = s.substring(colonPos);
		}
		int slashPos = s.indexOf(SLASH, 1);
		if (slashPos >= 0) {
			try {
				port = Integer.parseInt(s.substring(1, slashPos));
			} 
			catch (Exception e) {
			}
			s = s.substring(slashPos + 1);
			slashPos = s.indexOf(SLASH, 1);
			if (slashPos >= 0) {
				uid = s.substring(0, slashPos);
				pwd = s.substring(slashPos + 1);
			} 
			else
				uid = s.substring(0);
		} 
		else
			port = Integer.parseInt(s.substring(1));
		
		// Example: a connect entry "tcp db1 1313" gives host db1 and port 1313, while "tcp 1313"
		// gives port 1313 on localhost.
		if (host == null && port == 0) {
			String dir = info.getProperty("soliddir");
			if (dir != null) {
				String name = dir+File.separator + "solid.ini";
				SolidIni ini= new  SolidIni(name);
				String connection =ini.getString("com", "connect");
				StringTokenizer st = new StringTokenizer(connection);
				String t =st.nextToken();
				if (t.equalsIgnoreCase("tcp") ) {
					host = st.nextToken();
					if (st.hasMoreTokens())
						port = Integer.parseInt(st.nextToken());
					else {
					    port = Integer.parseInt(host);
					    host="localhost";
					}
				}
			}
		}
	}

}
