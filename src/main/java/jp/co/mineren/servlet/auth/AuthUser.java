/*
 * Holds one user's name, password and group, and answers whether a given name or group equals the
 * stored one. It is Serializable, and the login servlet stores it as a session attribute.
 */
package jp.co.mineren.servlet.auth;

public class AuthUser implements java.io.Serializable {

	String username;
	String password;
	String groupname;

	/*-----------------------<コンストラクタ>-----------------------*/
	public AuthUser() {

	}

	public AuthUser(String username, String password) {
		// Users built without a group fall into the group "default".
		this(username, password, "default");
	}

	public AuthUser(String username, String password, String groupname) {
		setUsername(username);
		setPassword(password);
		setGroupname(groupname);
	}

	/*-----------------------<For Auth>-----------------------*/
	public boolean isValidUsername(String u) {
		// username が有効か調べる。
		try {
			// A null argument throws inside the try and yields false, and a null stored name with
			// a non-null argument also gives false.
			if (!u.equals(getUsername())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isValidGroupname(String g) {
		// groupname が有効か調べる。
		try {
			if (!g.equals(getGroupname())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/*-----------------------<get/set>-----------------------*/
	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGroupname() {
		return groupname;
	}
}
