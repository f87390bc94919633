/*
 * Holds one wallet credential as char arrays for user, password and connect string, filled in
 * piece by piece through setProperty as wallet aliases are read. toString renders
 * "user/pass@connect", and toStringNoPass leaves the password out.
 */
package oracle.dbtools.os.wallet;

import oracle.dbtools.os.model.parameters.ConnectionParameter;

public class StoreEntity {
	private char [] user;
	private char [] pass;
	private char [] connectStr;
	
	public char[] getUser() {
		return user;
	}
	public char[] getPass() {
		return pass;
	}
	public char[] getConnectStr() {
		return connectStr;
	}
	
	public void setUser(char[] user) {
		this.user = user;
	}
	public void setPass(char[] pass) {
		this.pass = pass;
	}
	public void setConnectStr(char[] connectStr) {
		this.connectStr = connectStr;
	}
	
	/**
	 * Copies the characters one by one into a String, so value must be non-null.
	 */
	private String toStr(char[] value) {
		StringBuilder result = new StringBuilder();
		for(int i=0;i<value.length;i++) {
			result.append(value[i]);
		}
		return result.toString();
	}
	
	/**
	 * Routes the value by alias prefix, so an alias starting with the username prefix sets the
	 * user. A null alias is ignored, as is one matching none of the three prefixes.
	 */
	public void setProperty(String alias, char[] value) {
		if(alias == null) {
			return;
		}
		if(alias.startsWith(ConnectionParameter.USERNAME_ALIAS_PREFIX)) {
			this.setUser(value);
		}
		if(alias.startsWith(ConnectionParameter.PASSWORD_ALIAS_PREFIX)) {
			this.setPass(value);
		}
		if(alias.startsWith(ConnectionParameter.CONNECT_ALIAS_PREFIX)) {
			this.setConnectStr(value);
		}
	}
	
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(toStr(user));
		result.append("/");
		result.append(toStr(pass));
		result.append("@");
		result.append(toStr(connectStr));
		return result.toString();
	}
	
	public String toStringNoPass() {
		StringBuilder result = new StringBuilder();
		result.append(toStr(user));
		result.append("/");
		result.append("@");
		result.append(toStr(connectStr));
		return result.toString();
	}
}
